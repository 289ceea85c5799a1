/*
 * Keeps the login token and last known device location in static fields shared by all callers.
 */
package com.rentelin.domain;

public class LoginUser {
	
/**
 * Stays null until setLocation is called, which makes both getters use their fallback values.
 */
private static android.location.Location location;

public static String getToken() {
	return token;
}

public static void setToken(String token) {
	LoginUser.token = token;
}

private static String token;

	public static double getLongitude() {
		if (location!=null) {
			return location.getLongitude();
		}
		// Without a stored location each getter returns a fixed fallback coordinate instead of
		// failing.
		return 108.971172;
	}


	public static double getLatitude() {
		if (location!=null) {
			return location.getLatitude();
		}
		return 34.242652;
	}
	
	public static void setLocation(android.location.Location loc){
		location=loc;
	}


	
}

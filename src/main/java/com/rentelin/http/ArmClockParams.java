/*
 * Holds a device address and builds the GET URL that asks that device for its armclock value; the
 * armClock field is only read and written through its accessors and never enters the URL.
 */
package com.rentelin.http;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class ArmClockParams {
	private static final String TAG = ArmClockParams.class.getSimpleName();
	public static final String GET_ARMCLOCK = "armclock";
	private String deviceIp;
	private String armClock;
	
	public ArmClockParams(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getArmClock() {
		return armClock;
	}

	public void setArmClock(String armClock) {
		this.armClock = armClock;
	}

	public URL getGetRequestURL() {
        StringBuffer requestURL = new StringBuffer();
        requestURL.append("http://");
        requestURL.append(getDeviceIp());
        requestURL.append("/vb.htm?");
        requestURL.append(GET_ARMCLOCK);
		try {
		    return new URL(requestURL.toString());
		} catch (MalformedURLException e){
		    Log.e (TAG, requestURL.toString() + " could not be parsed as a URL.");
		    return null;
		}
	}
}

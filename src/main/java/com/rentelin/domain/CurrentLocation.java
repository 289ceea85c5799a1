/*
 * Shares one latitude, longitude and time through static fields.
 */
package com.rentelin.domain;

public class CurrentLocation {
	public static double latitude;//纬度
	public static double longitude;//经度
	public static long locTime;
}

/*
 * Pairs a device ID with its display name and prints both through toString.
 */
package com.rentelin.domain;

public class MediaDevice {
	public String deviceId;
	
	public String deviceName;

	@Override
	public String toString() {
		return "MediaDevice [deviceId=" + deviceId + ", deviceName="
				+ deviceName + "]";
	}
	
}

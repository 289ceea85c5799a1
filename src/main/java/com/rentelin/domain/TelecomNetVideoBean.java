/*
 * Result holder with an int result code, two video URL strings and a message, all printed by
 * toString; this class assigns no meaning to the result codes.
 */
package com.rentelin.domain;

public class TelecomNetVideoBean {

	public int result;
	public String videoUrl;
	public String videoRtmpUrl;
	public String msg;
	@Override
	public String toString() {
		return "TelecomNetVideoBean [result=" + result + ", videoUrl="
				+ videoUrl + ", videoRtmpUrl=" + videoRtmpUrl + ", msg=" + msg
				+ "]";
	}
	
}

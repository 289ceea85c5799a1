/*
 * Public-field holder for picture metadata strings, plus a cloudCopy flag that defaults to false.
 */
package com.rentelin.domain;

public class PicInfo {
	public String deviceName;
	public String picIntro;
	public String picName;
	public String picFrom;
	public String picLocal;
	public String picTime;
	public boolean cloudCopy;
}

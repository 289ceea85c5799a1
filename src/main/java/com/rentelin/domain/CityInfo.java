/*
 * Describes one city entry by name, ID, type and size, with a download flag drawn from the two
 * constants.
 */
package com.rentelin.domain;

public class CityInfo {
	public static final int UNDOWNLOADED = 0;
	public static final int DOWNLOADED = 1;
	public String cityName;
	public int cityID;
	public int cityType;
	public int size;
	/**
	 * As an int field this starts at 0, which reads as UNDOWNLOADED.
	 */
	public int isDownLoad;
		
	@Override
	public String toString() {
		return "CityInfo [cityName=" + cityName + ", cityID=" + cityID
				+ ", cityType=" + cityType + ", size=" + size + ", isDownLoad="
				+ isDownLoad + "]";
	}  
	
}

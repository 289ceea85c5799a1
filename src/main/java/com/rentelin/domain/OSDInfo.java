/*
 * Public-field holder with no behaviour; osd1_str starts as an empty string and every int field
 * starts at zero.
 */
package com.rentelin.domain;

public class OSDInfo {
	public String osd1_str = "";
	public int osd1_x1;
	public int osd1_y1;
	public int osd1_show;
	public int time_x0;
	public int time_y0;
	public int time_show;
	public int time_date;
	public int time_hour;
	public int time_week;
}

/*
 * Serializable record of one sharing window for a device and user; the start time, end time and
 * stype are kept as raw strings.
 */
package com.rentelin.domain;

import java.io.Serializable;

/***已同意分享的分享时段*/
public class SharePeriod implements  Serializable{

	private static final long serialVersionUID = 5153192574502273139L;
	
	public String id; 
	public String devid; 
	public String suid;
	public  String sharestarttime;
	public  String shareendtime;
	public  String stype;

}

/*
 * Serializable public-field record of a shared device: its ids, network address, port, channel and
 * hardware identifiers as strings, the owner uid and timestamps, and an int devstatus that
 * defaults to zero.
 */
package com.rentelin.domain;

import java.io.Serializable;

/***
 * 共享 用户分享的设备的详细信息
 * */
public class ShareDevice implements  Serializable{

	private static final long serialVersionUID = -2288801431714764865L;

	public String devname;
	
	public String id;

	public String devid;
	
	public String devip;
	
	public String devport;
	
	public String devchannel;
	
	public String devmac;
	
	public String devnumber;
	
	public String devserial;
	
	public String devgps;
	public  String devmodel;
	
	public String uid;
	
	public String createtime;
	
	public String updatetime;

	public int devstatus;

}

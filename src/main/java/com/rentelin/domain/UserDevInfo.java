/*
 * Public-field record pairing a user with one device: the device's ids, SIP account, center,
 * network address, configuration code, coordinates and three boolean flags. ProjectInfo.userDev
 * holds a list of these, and toString prints every field.
 */
package com.rentelin.domain;

public class UserDevInfo {
	/**
	 * An int here, whereas UserInfo and SipInfo keep devid as a String, so copying between them
	 * needs a conversion.
	 */
	public int devid;
	public String deviceId;
	public String name;
	public String sip;
	public String spassword;
	public String centerId;
	public int uid;
	public String username;
	public String devip;
	public String centerip;
	public String nickname;
	public String realname;
	public String devserial;
	public int isconfig;
	public String devmac;
	/**
	 * Both coordinates default to 0.0 until set, so zero values cannot be told apart from unset
	 * ones.
	 */
	public double latitude;
	public double longitude;
	/** 设备是否在线 true在线 false不在线*/
	public  boolean status;
	/** 设备是是否穿透成功  true成功  false不成功*/
	public boolean live;
	/** 设备是否显示 true显示  false不显示*/
	public boolean isshow;
	@Override
	public String toString() {
		// Fields print in a different order from their declaration; the booleans print as true or
		// false.
		return "UserDevInfo [uid=" + uid + ", username=" + username
				+ ", nickname=" + nickname + ", realname=" + realname
				+ ", devid=" + devid + ", deviceId=" + deviceId
				+ ", devserial=" + devserial + ", name=" + name + ", devip="
				+ devip + ", centerId=" + centerId + ", centerip=" + centerip
				+ ", sip=" + sip + ", spassword=" + spassword + ", isconfig="
				+ isconfig + ", devmac=" + devmac + ", status=" + status
				+ ", live=" + live  + ", isshow=" + isshow
				+ ", latitude=" + latitude  + ", longitude=" + longitude
				+ "]";
	}
	
	

}

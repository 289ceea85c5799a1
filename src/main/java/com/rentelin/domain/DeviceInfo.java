/*
 * Holds one device's identity, network, SIP and center fields as public strings, plus two boolean
 * flags, and prints every field through toString.
 */
package com.rentelin.domain;

public class DeviceInfo {

	public String devid;

	/**
	 * devid and deviceId are separate fields; nothing here keeps them equal.
	 */
	public String deviceId;

	public String devserial;

	public String deviceName;

	public String devip;

	public String devmac;

	public String devport;

	public String devtype;

	public String devmodel;

	public String centerId;

	public String centerip;

	/**
	 * The channel value is text here, unlike the int channel count in DeviceDescriInfo.
	 */
	public String devchannel;

	public String sip;

	public String spassword;

	public String devmanufactory;

	/**
	 * status and live both start as false in a new instance.
	 */
	public boolean status;
	
	public boolean live;
	
	public String chname;

	@Override
	public String toString() {
		return "DeviceInfo [devid=" + devid + ", deviceId=" + deviceId
				+ ", devserial=" + devserial + ", deviceName=" + deviceName
				+ ", devip=" + devip + ", devmac=" + devmac + ", devport="
				+ devport + ", devtype=" + devtype + ", devmodel=" + devmodel
				+ ", centerId=" + centerId + ", centerip=" + centerip
				+ ", devchannel=" + devchannel + ", sip=" + sip
				+ ", spassword=" + spassword + ", devmanufactory="
				+ devmanufactory + ", status=" + status + ", live=" + live
				+ ", chname=" + chname + "]";
	}

}

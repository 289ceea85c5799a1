/*
 * Describes one SIP endpoint with its id, ip, online status and ownership and sharing data, and
 * can be passed between Android components as a Parcelable. isLan refreshes status from
 * SipInfoManager, and getIds uses that result to choose between the endpoint's own ip and
 * SipManager.server.ip when building a sip: URI. compareTo orders entries by status, so higher
 * values sort first. Only some fields cross a Parcel, in the order that writeToParcel and CREATOR
 * share.
 */
package com.rentelin.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentelin.sip.SipManager;
import com.rentelin.util.SipInfoManager;

import java.util.List;

/**
 * SipInfo 服务器配置信息
 * 
 * @ClassName:SipInfo
 * 
 */
public class SipInfo implements Parcelable, Comparable<SipInfo> {

	/**
	 * Kinds of endpoint stored in type; the four-argument constructor sets type from its dns
	 * argument without checking against these values.
	 */
	public static final int TYPE_DEVICE = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_SERVER = 3;

	/**
	 * Status values are tested as bits: isLan checks status & STATUS_LAN, so status 3 counts as
	 * LAN, while 1 and 0 do not.
	 */
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_WAN = 1;
	public static final int STATUS_LAN = 2;
	
	public String name;
	public String deviceId;
	public String sipId;
	public String ip;
	public String userId;
	/**
	 * Starts at STATUS_OFFLINE until a constructor, unparcelling or isLan sets it.
	 */
	public int status = 0;
	public int type;

	/**
	 * Values for originType, which defaults to ORIGIN_TYPE_OWN.
	 */
	public static final int ORIGIN_TYPE_OWN = 0;
	public static final int ORIGIN_TYPE_SHARE = 1;
	public static final int ORIGIN_TYPE_TITLE = 2;

	public int originType = 0;
	public int synch;
	public boolean select;
	public boolean confirm;
	public int projectId;
	public String projectName;
	public String userName;
	public String devid;
	public String devserial;
	public List<RightInfo> rightList;
	public SharePeriod sharePeriod;
	public int isconfig;
	public double longitude;
	public double latitude;
	public String devmac;
	public String devip;
	public String spassword;

	public SipInfo() {
	}

	public SipInfo(String name, String sipId, String ip, int status, int type) {
		this.name = name;
		this.sipId = sipId;
		this.ip = ip;
		this.status = status;
		this.type = type;
	}

	/**
	 * Maps the arguments positionally: remoteUri to sipId, remoteIp to ip, dns to type and
	 * remoteName to name.
	 */
	public SipInfo(String remoteUri, String remoteIp, int dns, String remoteName) {
		sipId = remoteUri;
		ip = remoteIp;
		this.type = dns;
		name = remoteName;
	}

	/**
	 * Mutates this object: when SipInfoManager.getOnlineStatus(sipId) returns an entry, that
	 * entry's status replaces the local one; when it returns null, the last stored status decides.
	 * For example, a stored status of 1 and a lookup status of 2 leave status at 2 and return
	 * true.
	 */
	public boolean isLan() {
		SipInfo mSipinfo= SipInfoManager.getOnlineStatus(sipId);
		if(mSipinfo!=null){
		  status = mSipinfo.status;
		}
		return (status&STATUS_LAN)>0;
	}
	
	/**
	 * Returns sip:<sipId>@<ip> when the LAN bit is set and sip:<sipId>@<server ip> otherwise.
	 * Because it goes through isLan, each call may also update status.
	 */
	public String getIds(){
		if(isLan()){
			return "sip:"+sipId+"@"+ip;
		}else{
			return "sip:"+sipId+"@"+SipManager.server.ip;
		}
	}

	public String getIp() {
		return ip;
	}

	@Override
	public int compareTo(SipInfo another) {
		return (another == null) ? 1 : (another.status - status);
	}

	@Override
	public String toString() {
		return "SipInfo [name=" + name + ", deviceId=" + deviceId + ", sipId="
				+ sipId + ", ip=" + ip + ", userId=" + userId + ", status="
				+ status + ", type=" + type + ", originType=" + originType
				+ ", synch=" + synch + ", select=" + select + ", confirm="
				+ confirm + ", projectId=" + projectId + ", projectName="
				+ projectName + ", userName=" + userName + ", devid=" + devid
				+ ", devserial=" + devserial + ", rightList=" + rightList
				+ ", sharePeriod=" + sharePeriod + ", isconfig=" + isconfig
				+ ", devmac=" + devmac + ", devip=" + devip + ", spassword="
				+ spassword + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcle, int flags) {
		parcle.writeString(name);
		parcle.writeString(sipId);
		parcle.writeString(ip);
		parcle.writeString(userId);
		parcle.writeString(devid);
		parcle.writeString(deviceId);
		parcle.writeInt(status);
		parcle.writeInt(type);
		parcle.writeInt(originType);
		parcle.writeInt(isconfig);
		// Booleans travel as one byte each, 1 for true and 0 for false.
		parcle.writeByte((byte) (select ? 1 : 0));
		parcle.writeByte((byte) (confirm ? 1 : 0));
		parcle.writeString(devmac);
		parcle.writeString(devip);
		parcle.writeString(spassword);
	}

	/**
	 * Android finds the CREATOR field by name when it rebuilds a SipInfo from a Parcel.
	 */
	public static Parcelable.Creator<SipInfo> CREATOR = new Parcelable.Creator<SipInfo>() {

		@Override
		public SipInfo createFromParcel(Parcel parcel) {
			SipInfo s = new SipInfo();
			s.name = parcel.readString();
			s.sipId = parcel.readString();
			s.ip = parcel.readString();
			s.userId = parcel.readString();
			s.devid = parcel.readString();
			s.deviceId = parcel.readString();
			s.status = parcel.readInt();
			s.type = parcel.readInt();
			s.originType = parcel.readInt();
			s.isconfig = parcel.readInt();
			// Only byte 1 maps to true, matching the values written in writeToParcel.
			s.select = parcel.readByte() == 1;
			s.confirm = parcel.readByte() == 1;
			s.devmac = parcel.readString();
			s.devip = parcel.readString();
			s.spassword = parcel.readString();
			return s;
		}

		@Override
		public SipInfo[] newArray(int size) {
			return new SipInfo[size];
		}

	};

	public void setSynch(int synch) {
		
	}

	public void setUserId(String userId) {
		
		this.userId = userId;
	}

}

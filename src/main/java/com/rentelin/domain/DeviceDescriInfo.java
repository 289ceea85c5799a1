/*
 * Describes one registered device: its ids, serial and number, network address and port, model,
 * channel count, GPS text, activation status and create and update times, all printed by toString.
 */
package com.rentelin.domain;

public class DeviceDescriInfo {
	public String createtime;// 创建时间
	public int devchannel;// 通道数
	public String devgps;// 设备地理位置坐标[格式：东经*度*分：北纬*度*分]
	public String devid;// 设备id
	public String devip;// 设备ipv4地址或域名
	public String devmac;// 设备mac地址
	public String devmodel;// 设备型号
	public String devname;// 设备名称
	public String devnumber;// 设备编号
	/**
	 * The port is kept as text, so any conversion to a number happens wherever it is used.
	 */
	public String devport;// 设备端口
	public String devserial;// 设备序列号[字母数字]
	/**
	 * A new instance starts at 0, the not-yet-activated code, until this is assigned.
	 */
	public int devstatus;// 设备状态0未激活|1已激活|2离线
	public String id;// 设备描述ID
	public String uid;// 设备所属用户ID
	public String updatetime;// 更新时间
	@Override
	public String toString() {
		return "DeviceDescriInfo [createtime=" + createtime + ", devchannel="
				+ devchannel + ", devgps=" + devgps + ", devid=" + devid
				+ ", devip=" + devip + ", devmac=" + devmac + ", devmodel="
				+ devmodel + ", devname=" + devname + ", devnumber="
				+ devnumber + ", devport=" + devport + ", devserial="
				+ devserial + ", devstatus=" + devstatus + ", id=" + id
				+ ", uid=" + uid + ", updatetime=" + updatetime + "]";
	}

}

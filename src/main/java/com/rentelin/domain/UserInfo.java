package com.rentelin.domain;

/**
 * 用户登陆基本信息
 */
public class UserInfo extends UserItem {

	/**
	 * This subclass has its own id; inherited fields still serialize under UserItem's id. status
	 * and live are independent flags.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 设备id
	 */
	public String devid;
	/**
	 * 设备编号 卡号
	 */
	public String deviceId;
	/**
	 * 设备序列号
	 */
	public String devserial;
	/**
	 * 类别
	 */
	public String deviceName;
	/**
	 * 设备ip
	 */
	public String devip;
	/**
	 * 中心编号
	 */
	public String centerId;
	/**
	 * 中心ip
	 */
	public String centerip;
	/**
	 * 设备通道
	 */
	public  String devchannel;
	/**
	 * 设备型号
	 */
	public  String devmodel;
	
	/**
	 * 生产厂商
	 */
	public  String devmanufactory;
	/**
	 * 设备类型
	 */
	public  String devtype;
	/**
	 * sip帐号名称
	 */
	public  String sip;
	/**
	 * sip帐号密码
	 */
	public  String spassword;
	
	/**
	 * 显示名称
	 */
	public  String chname;
	
	/**
	 * 设备端口
	 */
	public  String devport;
	/**
	 * 穿透类型
	 */
	public int isconfig;
	/**
	 * 设备MAC地址
	 */
	public  String devmac;
	
	/**
	 * 设备状态
	 */
	public boolean status;
	
	/**
	 * 设备穿透状态 如果为true 穿透成功
	 */
	public  boolean live;
	 
	

}

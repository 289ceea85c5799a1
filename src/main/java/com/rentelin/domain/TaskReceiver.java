/*
 * Identifies one task recipient by SIP id, user id and name; TaskInfo.receivers holds a list of
 * these.
 */
package com.rentelin.domain;

public class TaskReceiver {
	
	
	/**
	 * 接收者SipId
	 */
	public String  receiveSipId;
	
	/**
	 * 接收者userid
	 */
	public String receiveUid;
	
	
	/**
	 * 名称
	 */
	 public String realname;
	
	

}

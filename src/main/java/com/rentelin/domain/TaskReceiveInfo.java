/*
 * A receiver's reply to a task, listed in TaskInfo.receive; it shares receiveSipId, receiveUid and
 * realname with TaskReceiver and adds comment, reply date and plan date strings.
 */
package com.rentelin.domain;

public class TaskReceiveInfo {
	
	/**
	 * 接收者SipId
	 */
	public String  receiveSipId;
	
	/**
	 * 接收者userid
	 */
	public String receiveUid;
	
	/**
	 * 反馈内容
	 */
	public String rcomment;
	
	/**
	 * 反馈时间
	 */
	public String recvDate;
	
	
	/**
	 * 名称
	 */
	 public String realname;
	 
	 /**
	  * 计划完成时间
	  */
	 public String planDate;

}

/*
 * Holds one review entry with no behaviour; every field is a String, dates included, so no parsing
 * or checking happens here. TaskInfo.appraisal holds one of these.
 */
package com.rentelin.domain;

public class TaskAppraisalInfo {
	
	
	/**
	 * 用户ID
	 */
	public String uid;
	
	/**
	 * 点评时间
	 */
	public String appraiseDate;

	
	/**
	 * 用户名称
	 */
	public String realname;
	
	/**
	 * 任务id
	 */
	public String taskId;
	
	/**
	 * 点评内容
	 */
	public String review;
	
	/**
	 * 点评附件
	 */
	public String hash;

}

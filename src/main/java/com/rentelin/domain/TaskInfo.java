package com.rentelin.domain;

import java.util.List;

/**
 * projectId is a String here but an int in ProjectSimpleInfo; statu compares as text, "1" or "0".
 */
public class TaskInfo {
	/**
	 * 任务ID
	 */
	public String taskId;
	
	/**
	 * 发送者userId
	 */
	public String sendUid;
	
	/**
	 * 发送者名称
	 */
	public String sendname;
	
	/**
	 * 项目ID
	 */
	public String projectId;
	
	/**
	 * 项目名称
	 */
	public String projectName;
	
	/**
	 * 计划完成时间
	 */
	public String completeDate;
	
	/**
	 *创建时间
	 */
	public String createtime;
	
	/**
	 * 发布时间
	 */
	public String sendDate;
	
	
	/**
	 * 任务内容
	 */
	public String content;
	
	/**
	 * 任务附件
	 */
	public List<String> accessory;
	
   /**
    * 反馈信息
    */
	public List<TaskFeedbackInfo> feedback;

	/**
	 * 点评信息
	 */
	public TaskAppraisalInfo appraisal;

	
	/**
	 * 接收者信息
	 */
	public List<TaskReceiver> receivers;
	
	
	
	/**
	 * 接收者反馈信息
	 */
	public List<TaskReceiveInfo> receive;
	/**
	 * 附件hash
	 */
	public  String hash;
	
	public String type;
	
	/***1 已完成  0  未完成*/
	public String statu;
}

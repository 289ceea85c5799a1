/*
 * String-based record of one feedback entry on a task, listed in TaskInfo.feedback; the dates are
 * left as unparsed strings.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class TaskFeedbackInfo {
	
	 /**
	  * 任务id
	  */
	 public String taskId;
	 
	 /**
	  * 反馈id
	  */
	 public String feedBackId;
	 
	 /**
	  * 用户ID
	  */
	 public String uid;
	 
	 /**
	  * 用户名称
	  */
	 public String realname;
	 
	 /**
	  * 完成时间
	  */
	 public String completeDate;
	 
	/**
	 * 反馈内容
	 */
	 public String content;
	 
	 
	 /**
	  * 反馈时间
	  */
	 public String feedbackDate;
	 
	 
	 
   
	/***
	 * 反馈附件
	 */
	 public String hash;
	 
	 /**
	  * Null until assigned; this list of attachment strings is kept separately from the single
	  * hash string.
	  */
	 public ArrayList<String>accessory;


}

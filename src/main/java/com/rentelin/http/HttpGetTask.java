/*
 * Paged request for /Task/query sending uid and projectid; HttpGetTaskByTaskId uses the same
 * service with taskId in place of projectid.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpGetTask<TaskInfo> extends BaseDataHttp<TaskInfo> implements Page{
	public static final String SERVER_NAME = "/Task/query";
	public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	/** 用户编码 */
	public String uid;
	/** 项目编码 */
	public String projectid;
	
	public HttpGetTask(String uid,String projectid) {
		this.uid = uid;
		this.projectid = projectid;
	}
}

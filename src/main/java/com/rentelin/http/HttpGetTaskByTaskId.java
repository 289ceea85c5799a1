/*
 * Paged request for /Task/query that selects by taskId along with uid, sharing the service address
 * of HttpGetTask; a null taskId or uid is left out.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpGetTaskByTaskId<TaskInfo> extends BaseDataHttp<TaskInfo> implements Page{
	public static final String SERVER_NAME = "/Task/query";
	public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 

	public String uid;
	public String taskId;
	
	public HttpGetTaskByTaskId(String uid,String taskId) {
		this.uid = uid;
		this.taskId = taskId;
	}
}

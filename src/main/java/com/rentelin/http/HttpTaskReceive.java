/*
 * Copies a task receipt record into String fields for /Task/taskReceive, which BaseHttp.getGetUrl
 * sends as query parameters.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.TASK_RECEIVE;

public class HttpTaskReceive extends BaseHttp {

	public static final String SERVER_NAME = "/Task/taskReceive";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
    /** 任务id */
	public String taskId;
	/** 接收备注 */
	public String rcomment;
	/** 计划日期*/
	public String planDate;
	/** 接收日期*/
	public String recvDate;
	/** 用户id*/
	public String uid;
	
	public HttpTaskReceive(TASK_RECEIVE receive) {
		taskId = receive.getTaskId();
		rcomment = receive.getRcomment();
		planDate = receive.getPlanDate();
		recvDate = receive.getRecvDate();
		// The record's receiver id is sent under the parameter name uid, since getGetUrl uses
		// field names as parameter names.
		uid = receive.getReceiveUid();
	}
}

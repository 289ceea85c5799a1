/*
 * Flattens a stored task assignment, one receiver and that task's attachments into String fields
 * for /Task/assign, which BaseHttp.getGetUrl then sends as query parameters. The constructor reads
 * every value once, so later changes to the source objects do not reach the request.
 */
package com.rentelin.http;

import android.text.TextUtils;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.TASK_RECEIVERS;
import com.rentelin.dao.table.TASK_SCHEDULEASSIGN;
import com.rentelin.dao.table.TASK_SCHEDULE_ACCESSORY;

import java.util.List;

public class HttpTaskAssign extends BaseHttp{
	public static final String SERVER_NAME = "/Task/assign";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	/** 任务hash */
	public String hash;
	/** 任务内容 */
	public String content;
	/** 发送者id */
	public String senduid;
	/** 接收者id */
	public String receiveUid;
	/** 完成时间 */
	public String completeDate;
	/** 附件地址，逗号分隔 */
	public String accessory;
	/** 工程id */
	public String projectId;
	/** 任务类型 */
	public String type;
	/** 派发日期 */
	public String sendDate;
	
	/**
	 * senduid and receiveUid are built by concatenating with "", which turns whatever the getters
	 * return into a String that is never null, so neither is ever left out of the URL for being
	 * null.
	 */
	public HttpTaskAssign(TASK_SCHEDULEASSIGN schedule, TASK_RECEIVERS receiver,List<TASK_SCHEDULE_ACCESSORY> accessorys) {
		hash = schedule.getHash();
		content = schedule.getContent();
		senduid = schedule.getSendids()+"";
		receiveUid = receiver.getReceiveUid()+"";
		completeDate = schedule.getCompletedate();
		accessory = getAccessory(accessorys);
		projectId = schedule.getProjectId();
		type = schedule.getTaskType();
		sendDate = schedule.getSenddate();
	}
	
	/**
	 * Joins the non-empty attachment URLs with commas; a null or empty list gives "", which
	 * getGetUrl then omits. For example ["a", "", "b"] builds "a,b," and the trailing comma is
	 * removed to give "a,b".
	 */
	private String getAccessory(List<TASK_SCHEDULE_ACCESSORY> accessorys){
		if (accessorys == null || accessorys.size() == 0) {
			return "";
		}
		StringBuilder accessoryBuilder = new StringBuilder();
		for (TASK_SCHEDULE_ACCESSORY accessory : accessorys) {
			if (!TextUtils.isEmpty(accessory.getAccessoryUrl())) {
				accessoryBuilder.append(accessory.getAccessoryUrl());
				accessoryBuilder.append(",");
			}
		}
		// When every entry was skipped the builder is empty, lastIndexOf returns -1 and nothing is
		// deleted.
		if (accessoryBuilder.lastIndexOf(",")>0) {
			accessoryBuilder.deleteCharAt(accessoryBuilder.lastIndexOf(","));
		}
		return accessoryBuilder.toString();
	}
}

/*
 * Copies a feedback record and the URLs of its completion attachments into String fields for
 * /Task/feedback, which BaseHttp.getGetUrl sends as query parameters; null or empty fields are
 * left out of the URL.
 */
package com.rentelin.http;

import android.text.TextUtils;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.TASK_COMPLETE_ACCESSORY;
import com.rentelin.dao.table.TASK_FEEDBACK;

import java.util.List;

public class HttpTaskFeedback extends BaseHttp{

	public static final String SERVER_NAME = "/Task/feedback";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	/** 任务hash */
	public String hash;
	/** 任务id */
	public String taskId;
	/** 反馈内容 */
	public String content;
	/** 完成日期*/
	public String completeDate;
	/** 反馈日期*/
	public String feedbackDate;
	/** 用户id*/
	public String uid;
	/** 附件 */
	public String accessory;
	
	/**
	 * The attachment list is reduced to a single comma-separated string by getAccessory.
	 */
	public HttpTaskFeedback(TASK_FEEDBACK feedback,List<TASK_COMPLETE_ACCESSORY> feedbackAccessUploadList) {
		taskId = feedback.getTaskId();
		content = feedback.getContent();
		completeDate = feedback.getCompletedate();
		feedbackDate = feedback.getFeedbackdate();
		uid = feedback.getUid();
		accessory = getAccessory(feedbackAccessUploadList);
	}
	
	/**
	 * Same joining as in HttpTaskAssign but over completion attachments: entries with null or
	 * empty URLs are skipped, e.g. ["x", "y"] builds "x,y," and then drops the last comma to give
	 * "x,y"; a null or empty list returns "".
	 */
	private String getAccessory(List<TASK_COMPLETE_ACCESSORY> accessorys){
		if (accessorys == null || accessorys.size() == 0) {
			return "";
		}
		StringBuilder accessoryBuilder = new StringBuilder();
		for (TASK_COMPLETE_ACCESSORY accessory : accessorys) {
			if (!TextUtils.isEmpty(accessory.getAccessoryUrl())) {
				accessoryBuilder.append(accessory.getAccessoryUrl());
				accessoryBuilder.append(",");
			}
		}
		if (accessoryBuilder.lastIndexOf(",")>0) {
			accessoryBuilder.deleteCharAt(accessoryBuilder.lastIndexOf(","));
		}
		return accessoryBuilder.toString();
	}
}

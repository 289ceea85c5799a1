/*
 * Holds the parameters for the task appraisal request, copied from a stored TASK_RESULT row plus
 * the feedback user id; URL joins the platform host, port, module path and SERVER_NAME.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.TASK_RESULT;

public class HttpTaskReview extends BaseHttp{
	
	public static final String SERVER_NAME = "/Task/appraise";
	public static final String URL=ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL+":"+ConstantsValues.HTTP_MODULE_PORT+ConstantsValues.HTTP_MODULE_NAME+SERVER_NAME;
	
	public String feedbackuid;
	public String review;
	public String appraiseDate;
	public String taskId;
	public String uid;

	public HttpTaskReview(TASK_RESULT item,String feedbackuid) {
		this.feedbackuid=feedbackuid;
		this.taskId=item.getTaskId();
		this.review=item.getReview();
		this.appraiseDate=item.getAppraisaldate();
		this.uid=item.getUid();
	}	
	
	
}

/*
 * Paged request for /UserDevice/showResultByDept sending uid with currentPage and pageSize; a null
 * uid leaves only the paging parameters, opened with ?.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpGetDevicesByDept<ProjectDeviceInfoByDept> extends
		BaseDataHttp<ProjectDeviceInfoByDept> implements Page {
	
	public static final String SERVER_NAME = "/UserDevice/showResultByDept";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	/** 用户编码 */
	public String uid;
	public HttpGetDevicesByDept(String uid) {
		this.uid = uid;
	}
}

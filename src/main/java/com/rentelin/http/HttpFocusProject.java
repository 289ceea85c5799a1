/*
 * Paged request for /Attention/getAttention sending uid and type plus currentPage and pageSize;
 * the constructor's type replaces the default "0", and a null type is left out.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpFocusProject<FocusProjectInfo> extends
		BaseDataHttp<FocusProjectInfo> implements Page{

	public static final String SERVER_NAME = "/Attention/getAttention";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 

	public String type = "0";
	/** 用户编码 */
	public String uid;
	
	public HttpFocusProject(String uid,String type) {
		this.uid = uid;
		this.type = type;
	}
}

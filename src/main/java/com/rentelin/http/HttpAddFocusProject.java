/*
 * Request for /Attention/addAttention carrying type, uid and linkid as query parameters.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpAddFocusProject extends BaseHttp{

	public static final String SERVER_NAME = "/Attention/addAttention";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	/** 项目类别 */
	public String type = "0";
	/** 用户编码 */
	public String uid;
	/** 工程编码 */
	public String linkid;
	
	/**
	 * The constructor replaces the default type of "0"; passing null or an empty string drops type
	 * from the URL, since BaseHttp.getGetUrl skips both.
	 */
	public HttpAddFocusProject(String uid,String linkid,String type) {
		this.uid = uid;
		this.linkid = linkid;
		this.type = type;
	}
}

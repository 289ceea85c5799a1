/*
 * Request for /Attention/deleteAttention with the same type, uid and linkid parameters as
 * HttpAddFocusProject; the constructor overwrites the default type of "0", and null or empty
 * values are left out.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpDeleteFocusProject extends BaseHttp{
	public static final String SERVER_NAME = "/Attention/deleteAttention";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
	public String type = "0";
	/** 用户编码 */
	public String uid;
	/** 工程编码 */
	public String linkid;
	
	public HttpDeleteFocusProject(String uid,String linkid,String type) {
		this.uid = uid;
		this.linkid = linkid;
		this.type = type;
	}
}

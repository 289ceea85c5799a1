/*
 * Request for /Group/deleteGroup sending uid and gid as query parameters.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpDeleteShare<T> extends BaseDataHttp<T>{
	public static final String SERVER_NAME = "/Group/deleteGroup";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 

	/** 用户编码 */
	public String uid;
	/** 分组id*/
	public String gid;
	
	public HttpDeleteShare() {
	}
	
	/**
	 * Takes gid first and uid second, the reverse of the field order, so arguments must be passed
	 * in this order.
	 */
	public HttpDeleteShare(String gid,String uid) {
		this.uid = uid;
		this.gid = gid;
	}

}

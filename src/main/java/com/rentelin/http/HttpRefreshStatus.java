/*
 * Request for /UserDevice/refreshDeviceStatus sending only uid; a null uid yields the bare
 * address, an empty one a trailing ?.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpRefreshStatus extends BaseHttp{
	public static final String SERVER_NAME = "/UserDevice/refreshDeviceStatus";
	public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME;  

	/** 用户编码 */
	public String uid;
	
	public HttpRefreshStatus(String uid) {
		this.uid = uid;
	}
}

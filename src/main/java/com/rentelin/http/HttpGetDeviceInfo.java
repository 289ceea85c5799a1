/*
 * Request for /UserDevice/getDeviceInfo sending devid; with the no-argument constructor devid
 * stays null and, since it is not a Page, getGetUrl returns the bare service address.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpGetDeviceInfo<DeviceDescriInfo> extends BaseDataHttp<DeviceDescriInfo>{
	public static final String SERVER_NAME = "/UserDevice/getDeviceInfo";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 

	/** 设备id */
	public String devid;
	
	public HttpGetDeviceInfo() {
	}
	
	public HttpGetDeviceInfo(String devid) {
		this.devid = devid;
	}
}

/*
 * Request for /UserDevice/deleteDevice sending devid and uid. It goes through
 * BaseDataHttp.getGetUrl but is not a Page, so no paging parameters are added and empty strings
 * are still sent.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpDeleteDevice<T> extends BaseDataHttp<T> {
	public static final String SERVER_NAME = "/UserDevice/deleteDevice";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME;
    
	/** 设备编码 */
	public String devid;
	/** 用户编码 */
	public String uid;
	
	public HttpDeleteDevice() {
	}
	
	public HttpDeleteDevice(String devid,String uid){
		this.devid = devid;
		this.uid = uid;
	}
}

/*
 * Request for the /UserDevice/addDevice service sending devcode and uid; it is not a Page, so no
 * paging parameters are added, and null fields are left out.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpAddDevice<DeviceInfo> extends BaseDataHttp<DeviceInfo>{
	public static final String SERVER_NAME = "/UserDevice/addDevice";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 

	/** 设备编码 */
	public String devcode;
	/** 用户编码 */
	public String uid;
	
	public HttpAddDevice() {
	}
	
	public HttpAddDevice(String devcode,String uid){
		this.devcode = devcode;
		this.uid = uid;
	}
}

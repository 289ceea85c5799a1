/*
 * Carries the device id and user id for the unbind-device request, whose full URL joins the host,
 * port, module path and SERVER_NAME.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpUnboundDevice<T> extends BaseDataHttp<T> {
	
	public static final String SERVER_NAME = "/UserDevice/unBoundDevice";
	public static final String URL=ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL+":"+ConstantsValues.HTTP_MODULE_PORT+ConstantsValues.HTTP_MODULE_NAME+SERVER_NAME;
	
	public String devid;
	public String uid;
	
	public HttpUnboundDevice(){
		
	}
	public HttpUnboundDevice(String devid,String uid){
		this.devid=devid;
		this.uid=uid;
	}

}

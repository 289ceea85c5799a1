/*
 * Paged request for /Right/getDeviceRight with no String fields of its own, so getGetUrl yields
 * only <base>?currentPage=N&pageSize=20.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

/**
 * 获取拥有设备权限用户列表
 * 
 * @param <DeviceDescriInfo>
 */
public class HttpDeviceRight<DeviceDescriInfo> extends
		BaseDataHttp<DeviceDescriInfo> implements Page {
	
	public static final String SERVER_NAME = "/Right/getDeviceRight";
    public static final String URL = ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL + ":" + ConstantsValues.HTTP_MODULE_PORT + ConstantsValues.HTTP_MODULE_NAME + SERVER_NAME; 
}

/*
 * Names the upgrade-URL request path; toString returns a separate configs path.
 */
package com.rentelin.http;

public class HttpUpdateSever<UpDateURL> extends BaseDataHttp<UpDateURL> {
	
	public static final String SERVER_NAME = "/APK/getUpgradeUrl";
	
	@Override
	public String toString() {
		return "/APK/getAPKConfigs";
	}
	
}

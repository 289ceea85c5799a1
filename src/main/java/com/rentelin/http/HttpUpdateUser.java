/*
 * Holds the profile fields for the update-user endpoint; the no-argument constructor leaves every
 * field null, so callers assign the public fields before use.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;

public class HttpUpdateUser<T> extends BaseDataHttp<T> {
	
	public static final String SERVER_NAME = "/UserMgr/updateUser";
	public static final String URL=ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL+":"+ConstantsValues.HTTP_MODULE_PORT+ConstantsValues.HTTP_MODULE_NAME+SERVER_NAME;
	
	public String uid;
	public String usertype;
	public String realname;
	public String telephone;
	public String email;
	public String licenseid;
	public String sex;
	public String age;
	public String address;
	public String userpicurl;
	
	public HttpUpdateUser(){
		
	}
}

/*
 * Login request: SERVER_NAME is the path, and the constructor sets the user name and the already
 * hashed password.
 */
package com.rentelin.http;

public class HttpLogin extends BaseHttp{
	public static final String SERVER_NAME = "/UserMgr/login";

	/** 用户名 */
	public String username;
	/** SHA1后的密码 */
	public String password;

	public HttpLogin(String username,String password){
		this.username = username;
		this.password = password;
	}
}

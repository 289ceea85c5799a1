/*
 * Request for /UserMgr/register sending usercode, password, telephone and usertype as query
 * parameters; the no-argument constructor leaves all four null, so none is sent until set.
 */
package com.rentelin.http;

public class HttpRegister extends BaseHttp{
	public static final String SERVER_NAME = "/UserMgr/register";

	/** 用户编码 */
	public String usercode;
	/** 用户密码 */
	public String password;
	/** 电话号码 */
	public String telephone;
	public String usertype;
	
	public HttpRegister() {
	}
	
	public HttpRegister(String usercode,String password,String telephone,String usertype){
		this.usercode = usercode;
		this.password = password;
		this.telephone = telephone;
		this.usertype = usertype;
	}
}

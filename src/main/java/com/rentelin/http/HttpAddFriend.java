/*
 * Request for /Friend/addFriend; uid and telephone become query parameters, and its address comes
 * only from getPostUrl.
 */
package com.rentelin.http;

public class HttpAddFriend extends BaseHttp{
	public static final String SERVER_NAME = "/Friend/addFriend";

	/** 用户编码 */
	public String uid;
	/** 手机号*/
	public String telephone;
	
	public HttpAddFriend(String uid,String telephone) {
		this.uid = uid;
		this.telephone = telephone;
	}
}

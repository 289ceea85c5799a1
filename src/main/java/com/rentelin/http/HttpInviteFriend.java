/*
 * Request for /Friend/inviteFriend whose only query parameter is the telephone number.
 */
package com.rentelin.http;

public class HttpInviteFriend extends BaseHttp{
	public static final String SERVER_NAME = "/Friend/inviteFriend";
	/** 手机号*/
	public String telephone;
	
	public HttpInviteFriend(String telephone) {
		this.telephone = telephone;
	}
}

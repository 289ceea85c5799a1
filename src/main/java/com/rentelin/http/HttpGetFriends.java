/*
 * Paged request for /Friend/getFriends sending uid; its own int currentPage and pageSize fields
 * are not read by getGetUrl, which uses the BaseDataHttp fields of those names.
 */
package com.rentelin.http;

public class HttpGetFriends<FriendInfo> extends
		BaseDataHttp<FriendInfo> implements Page {
	public static final String SERVER_NAME = "/Friend/getFriends";

    public int currentPage = 1;
    public int pageSize = 20;
	/** 用户编码 */
	public String uid;
	
	public HttpGetFriends() {
	}
	
	public HttpGetFriends(String uid) {
		this.uid = uid;
	}
}

/*
 * Carries one message to a receiver with date, title, text and a msgType drawn from the four
 * constants, and defines the string MSG_TYPE.
 */
package com.rentelin.domain;

public class MsgInfo {
	public String receiver;
	public String msgDate;
	public String msgTitle;
	public String msgContent;
	public int msgType;
	public static final int SHARE_MSG_TYPE=0;
	public static final int ADD_FRIEND_MSG_TYPE=1;
	public static final int ALTER_MSG_TYPE=2;
	public static final int SYSTEM_MSG_TYPE=3;
	
	public static final String MSG_TYPE="msgType";
}

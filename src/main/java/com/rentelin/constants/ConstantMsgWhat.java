/*
 * Integer codes shared by senders and handlers so both sides can tell which result or event a
 * message carries.
 */
package com.rentelin.constants;

public class ConstantMsgWhat {

	/**
	 * Each values is distinct, so a single switch over them never has two cases with the same
	 * value.
	 */
	public static final int LOGIN_CODE = 1001;
	public static final int GET_SIPID_CODE = 1002;
	
	public static final int NET_ERROR_CODE = 404;
	
	/**
	 * Values from 10000 upward keep these event codes apart from the request-result codes.
	 */
	public static final int MSG_SIP_COMMON = 10000;
	public static final int MSG_STAT_CHANGE = 10002;
	public static final int MSG_SIP_TASK = 10003;
	
	/**
	 * Success and failure of one request share their last digits (1003/2003 for adding a contact),
	 * with 1xxx for success and 2xxx for failure.
	 */
	public static final int ADD_CONTACT_SUCCESS = 1003;
	public static final int ADD_CONTACT_FAILED = 2003;
	public static final int DELETE_CONTACT_SUCCESS = 1004;
	public static final int DELETE_CONTACT_FAILED = 2004;
	public static final int GET_CONTACT_SUCCESS = 1005;
	public static final int GET_CONTACT_FAILED = 2005;
	public static final int REGISTER_USER_SUCCESS = 1006;
	public static final int REGISTER_USER_FAIL = 2006;
	public static final int GET_USERNAME_BY_PHONENO_SUCC = 1007;
	public static final int GET_USERNAME_BY_PHONENO_FAIL = 2007;
	public static final int UPDATE_PASSWORD_SUCCESS = 1008;
	public static final int UPDATE_PASSWORD_FAIL = 2008;
	
}

/*
 * Pairs a message's time and text as two public strings.
 */
package com.rentelin.domain;

public class BaseMsgInfo {

	public String msgTime;
	
	public String msgContent;
	
	public BaseMsgInfo() {
		super();
	}	

}

/*
 * Summarises a message by type, unread count, first message text and time, built empty or from
 * either a MsgTable or a CommonMsgTable row.
 */
package com.rentelin.domain;

import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.MsgTable;

public class MsgInfoPreview {
	public int type;
	public int unReadCount;
	public String firstMessage;
	public String time;
	
	public MsgInfoPreview() {
		
	}
	
	/**
	 * Neither row constructor sets unReadCount, so it stays 0 until assigned; this form also
	 * leaves time null.
	 */
	public MsgInfoPreview(MsgTable msgTable) {
		this.type=msgTable.getType();
		//TODO 未读消息数目
		this.firstMessage=msgTable.getContents();
	}
	
	public MsgInfoPreview(CommonMsgTable msgTable) {
		this.type=msgTable.getType();
		//TODO 未读消息数目
		this.firstMessage=msgTable.getContent();
		this.time=msgTable.getSendtime();
	}
	
	/**
	 * The printed text leaves out time.
	 */
	@Override
	public String toString() {
		return "MsgInfoPreview [type=" + type + ", unReadCount=" + unReadCount
				+ ", firstMessage=" + firstMessage + "]";
	}
	
	
}

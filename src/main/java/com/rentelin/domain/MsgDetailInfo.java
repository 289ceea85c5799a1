/*
 * Represents one message whose type is one of the four constants below, and converts to and from
 * the MsgTable row used for storage.
 */
package com.rentelin.domain;

import com.rentelin.dao.table.MsgTable;

public class MsgDetailInfo {
	public static final int NOTIFY_MSG_TYPE=0;//預警消息
	public static final int ADD_FRIEND_MSG_TYPE=1;//加好友消息
	public static final int ALARM_MSG_TYPE=2;//中心告警消息
	public static final int SYSTEM_MSG_TYPE=3;//系統消息

	public int type;

	public String contents;

	public String createtime;

	public String id;


	public int readStatus;
	public int sentstatus;
	public int source;
	public String title;
	public String updatetime;
	

	public static final String MSG_TYPE="msgType";
	
	public MsgTable conver2MsgTable(){
		// Only id, type, readStatus, source, title, contents and createtime reach the row; three
		// string columns get empty strings, and sentstatus and updatetime are dropped.
		MsgTable table=new MsgTable(id, type, readStatus, source, "","", "", title, contents, createtime);
		return table;
	}
	
	/**
	 * Overwrites only type, contents, createtime, id and title on this instance and returns it, so
	 * readStatus, source and the other fields keep whatever they held before.
	 */
	public MsgDetailInfo msgTable2MsgDetailInfo(MsgTable msgTable){
		this.type=msgTable.getType();
		this.contents=msgTable.getContents();
		this.createtime=msgTable.getCreatetime();
		this.id=msgTable.getId();
		this.title=msgTable.getTitle();
		return this;
		
	}

	@Override
	public String toString() {
		return "MsgInfo2 [contents=" + contents + ", createtime=" + createtime
				+ ", id=" + id + ", readStatus=" + readStatus
				+ ", sentstatus=" + sentstatus + ", source=" + source
				+ ", title=" + title + ", type=" + type + ", updatetime="
				+ updatetime + "]";
	}
	
}

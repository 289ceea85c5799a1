/*
 * Holds one friend entry: numeric ids, friend id and name, remark, receive flag, phone, picture
 * URL, online flag and create and update times. It has a no-argument constructor and one that
 * fills every field except username, which toString also leaves out.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class FriendInfo implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -3552512737594139977L;
	public int id;
	public int uid;
	public String fid;
	public String fname;
	public String remark;
	public int isreceive;
	public String telephone;
	public String userpicurl;
	public int isOnline;
	public String createtime;
	public String updatetime;
	
	public FriendInfo() {
		super();
	}

	/**
	 * Declared after the constructors but an ordinary field; it is set only by direct assignment.
	 */
	public String username;

	public FriendInfo(int id, int uid, String fid, String fname,
			String remark, int isreceive, String telephone, String userpicurl,
			int isOnline, String createtime, String updatetime) {
		super();
		this.id = id;
		this.uid = uid;
		this.fid = fid;
		this.fname = fname;
		this.remark = remark;
		this.isreceive = isreceive;
		this.telephone = telephone;
		this.userpicurl = userpicurl;
		this.isOnline = isOnline;
		this.createtime = createtime;
		this.updatetime=updatetime;
	}

	@Override
	public String toString() {
		return "FriendInfo [id=" + id + ", uid=" + uid + ", fid=" + fid
				+ ", fname=" + fname + ", remark=" + remark + ", isreceive="
				+ isreceive + ", telephone=" + telephone + ", userpicurl="
				+ userpicurl + ", isOnline=" + isOnline + ", createtime="
				+ createtime + ", updatetime=" + updatetime + "]";
	}

	
	
}

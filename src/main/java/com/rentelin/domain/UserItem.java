/*
 * Serializable base record of a user account: ids, names, credentials, contact data, flags and
 * timestamps, with UserInfo extending it with device fields. toString prints every field,
 * including the nested node.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class UserItem implements Serializable{
    
	/**
	 * Also covers subclasses such as UserInfo, which declares its own serialVersionUID.
	 */
	private static final long serialVersionUID = -8950805002245538150L;
	public String userid;
	public int uid;
	public String usercode;
	public String nickname;
    public String realname;
    public String username;
    public String password;
    public String email;
    public String pwdkey;
    public String licenseid;
    /** 是否启用隐私  0 未启用  1启用*/
    public int isauth;
    /** 普通用户  0 专家  1 普通用户*/
    public int usertype;
    /**
     * Plain ints with no range check; both are 0 until assigned.
     */
    public int sex;
    public int age;
    public String telephone;
    public int isbind;
    public String address;
    public String userpicurl;
    /** 是否在线  0离线  1在线*/
    public int isonline;
    /**
     * UserNode does not implement Serializable, so detailUserNode is transient and is not
     * carried through serialization.
     */
    public transient UserNode detailUserNode;
    public String createtime;
    public String updatetime;
    public String department;
	@Override
	public String toString() {
		// After deserialization detailUserNode is null because it is transient, so it prints as
		// "null" here.
		return "UserItem [userid=" + userid + ", uid=" + uid + ", usercode="
				+ usercode + ", nickname=" + nickname + ", realname="
				+ realname + ", username=" + username + ", password="
				+ password + ", email=" + email + ", pwdkey=" + pwdkey
				+ ", licenseid=" + licenseid + ", isauth=" + isauth
				+ ", usertype=" + usertype + ", sex=" + sex + ", age=" + age
				+ ", telephone=" + telephone + ", isbind=" + isbind
				+ ", address=" + address + ", userpicurl=" + userpicurl
				+ ", isonline=" + isonline + ", createtime=" + createtime
				+ ", updatetime=" + updatetime + ", department=" + department
				+ ", detailUserNode=" + detailUserNode + "]";
	}
    
}

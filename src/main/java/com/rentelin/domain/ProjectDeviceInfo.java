/*
 * Public-field record with no methods that links an entity's id, name and address to its region,
 * supervising department and user, a principal contact and a list of UserInfo entries.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class ProjectDeviceInfo {
	public int id;
	public String name;
	public String address;
	public String createtime;
	
	public int regionid;
	
	public String supervisoryDept;
	public int sdeptid;
	
	public String suid;
	public UserItem supervisoryMan;
	public String principal;
	public String ptelephone;
	/**
	 * Null until assigned; nothing in this class creates the list.
	 */
	public ArrayList<UserInfo> udList;
	public Region region;
	
	public int deptid;
}

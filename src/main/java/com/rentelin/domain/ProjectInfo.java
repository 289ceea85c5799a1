/*
 * Public-field record of a project's id, name, address and department name, plus a list of
 * UserDevInfo entries.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class ProjectInfo {
	public int id;
	public String name;
	public String address;
	public String deptname;
	public ArrayList<UserDevInfo> userDev;
	
	/**
	 * Nests each entry's toString, so printing one ProjectInfo also prints every UserDevInfo in
	 * userDev.
	 */
	@Override
	public String toString() {
		return "ProjectInfo [id=" + id + ", name=" + name + ", address="
				+ address + ", deptname=" + deptname + ", userDev=" + userDev
				+ "]";
	}
}

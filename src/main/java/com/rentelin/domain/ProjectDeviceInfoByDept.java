/*
 * Groups a list of ProjectInfo under an rid and a name; toString embeds each listed ProjectInfo's
 * own toString output.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class ProjectDeviceInfoByDept {

	public int rid;
	public String name;
	public ArrayList<ProjectInfo> list;
	@Override
	public String toString() {
		return "ProjectDeviceInfoByDept [rid=" + rid + ", name=" + name
				+ ", list=" + list + "]";
	}
	
}

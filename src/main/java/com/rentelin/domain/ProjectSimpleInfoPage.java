/*
 * Pairs a type code with a list of ProjectSimpleInfo; toString prints the code and every listed
 * project.
 */
package com.rentelin.domain;

import java.util.List;

public class ProjectSimpleInfoPage {
	public int type;
	public List<ProjectSimpleInfo> project;
	@Override
	public String toString() {
		return "ProjectSimpleInfoPage [type=" + type + ", project=" + project
				+ "]";
	}
	
}

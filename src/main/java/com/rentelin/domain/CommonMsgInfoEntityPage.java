/*
 * Wraps one list of CommonMsgTable rows in the field data, though toString labels it list.
 */
package com.rentelin.domain;

import com.rentelin.dao.table.CommonMsgTable;

import java.util.ArrayList;

public class CommonMsgInfoEntityPage{	
	public ArrayList<CommonMsgTable> data;
	

	@Override
	public String toString() {
		return "CommonMsgInfoEntityPage [list=" + data + "]";
	}
	
}

/*
 * Holds one page of MsgDetailInfo results with the same paging numbers as FileEntityPage: current
 * and total page, count, start offset and page size.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class MsgInfoEntityPage {	
	public int currentPage;
	public int totalPage;
	public int count;
	public int begin;
	public int pageSize;

	public ArrayList<MsgDetailInfo> list;

	@Override
	public String toString() {
		return "MsgInfoEntityPage [currentPage=" + currentPage + ", totalPage="
				+ totalPage + ", count=" + count + ", begin=" + begin
				+ ", pageSize=" + pageSize + ", list=" + list + "]";
	}
	
	
}

/*
 * Holds one page of FileEntity results with its paging numbers: current and total page, total
 * count, start offset and page size.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class FileEntityPage {	
	public int currentPage;
	public int totalPage;
	public int count;
	public int begin;
	public int pageSize;
	
	public ArrayList<FileEntity> list;

	@Override
	public String toString() {
		return "FileEntityPage [currentPage=" + currentPage + ", totalPage="
				+ totalPage + ", count=" + count + ", begin=" + begin
				+ ", pageSize=" + pageSize + ", list=" + list + "]";
	}

}

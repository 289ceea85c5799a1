/*
 * Contract for paged requests: the keys name the page parameters, PAGE_SIZE is 20, and next yields
 * the following page's request.
 */
package com.rentelin.http;

public interface Page {
	public static final String PARAM_PAGE_SIZE="pageSize";
	public static final String PARAM_CURRENT_PAGE="currentPage";
	public static final String PARAM_TOTAL_PAGE="totalPage";
	
	public static final int PAGE_SIZE=20;
	public boolean hasNext();
	public BaseDataHttp<?> next();
	public int getCurrentPage();
	public void setTotalPage(int totalPage);
}

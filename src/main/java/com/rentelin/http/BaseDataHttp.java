/*
 * Adds page tracking to BaseHttp and rebuilds the GET URL so that requests implementing Page carry
 * currentPage and pageSize. hasNext and next step currentPage, and getGetUrl reads it for each URL
 * it builds, so the page advances only between calls to getGetUrl.
 */
package com.rentelin.http;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

public class BaseDataHttp<T> extends BaseHttp {

	public int currentPage = 1;
	public int totalPage;
	public int pageSize = 0;
	
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * A totalPage of 0 means the count is not known yet and counts as more to fetch; with
	 * totalPage 3, starting at 1 and calling next three times gives currentPage 4 and false.
	 */
	public boolean hasNext(){
		return totalPage == 0 || currentPage <= totalPage;
	}
	
	/**
	 * Returns this so the increment can be chained straight into getGetUrl.
	 */
	public BaseDataHttp<T> next(){
		++this.currentPage;
		return this;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	/**
	 * Unlike BaseHttp, any non-null String field is sent even when empty, as name=, and only
	 * fields declared on the runtime class are read, so msg and result from BaseHttp are left out.
	 * Parameter order follows getDeclaredFields, which has no fixed order.
	 */
	@Override
	public String getGetUrl(){
		StringBuilder urlParam = new StringBuilder();
		urlParam.append(getPostUrl());
		Field[] fields = getClass().getDeclaredFields();
		boolean bFirst = false;
		for (Field field : fields) {
			int modify = field.getModifiers();
			if ((modify & Modifier.STATIC) == 0) {
				System.out.println("field:" + field);
				if (field.getType() == String.class) {
					try {
						field.setAccessible(true);
						Object object = field.get(this);
						if (object != null) {
							String value = object.toString();
							if (bFirst) {
								urlParam.append("&");
							}else{
								bFirst = true;
								urlParam.append("?");
							}
							urlParam.append(field.getName());
							urlParam.append("=");
							urlParam.append(encodeParam(value));
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
			}
		}
		
		// paging parameters
		if (this instanceof Page) {
			// The page number comes from getCurrentPage, and a pageSize of 0 or less falls back to
			// 20; e.g. HttpGetDevices("u1") on page 2 yields
			// <base>?uid=u1&currentPage=2&pageSize=20, opening with ? when no field was added.
			Page page = (Page) this;
			page.getCurrentPage();

			if (bFirst) {
				urlParam.append("&");
			}else{
				urlParam.append("?");
			}
			urlParam.append("currentPage");
			urlParam.append("=");
			urlParam.append(page.getCurrentPage());

			urlParam.append("&");
			urlParam.append("pageSize");
			urlParam.append("=");
			if (pageSize>0) {
				urlParam.append(pageSize);
			}
			else {
				urlParam.append(20);
			}
			
		}
		System.out.println("url:" + urlParam.toString());
		return urlParam.toString();
	}

	/**
	 * UTF-8 is a charset every Java runtime must support, so the checked exception is rethrown
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

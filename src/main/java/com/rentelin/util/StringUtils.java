/*
 * Treats null and the zero-length string alike as empty.
 */
package com.rentelin.util;

public class StringUtils {
	/**
	 * 判空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		if(str==null || str.equals("")){
			return true;
		}else{
			return false;
		}
	}
}

/*
 * Caches the current user's rights in a static list and looks them up by id.
 */
package com.rentelin.util;

import com.rentelin.domain.RightInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 数据缓存
 */
public class DataStore {

	/**
	 * 用户角色权限
	 */
	public static List<RightInfo> rightList = null;

	/**
	 * Returns the first entry whose rightid matches, or null when the list is unset or has no
	 * match.
	 */
	public static RightInfo getRight(int right) {
		RightInfo rightInfo = null;
		if (rightList != null) {
			Iterator<RightInfo> iterator = rightList.iterator();
			while (iterator.hasNext()) {
				RightInfo info = iterator.next();
				if (right == info.rightid) {
					rightInfo = info;
					break;
				}
			}
		}
		return rightInfo;
	}
}

/*
 * Serializable permission record whose identity is rightid alone: equals and hashCode ignore name,
 * description, type and time. As a result, sets and list lookups treat two RightInfo with the same
 * rightid as the same entry.
 */
package com.rentelin.domain;

import java.io.Serializable;

/**
 * 角色权限汇总表
 */
public class RightInfo implements Serializable{

	private static final long serialVersionUID = -3321372721286152428L;
	/**
	 * 权限标识
	 */
	public int rightid;

	/**
	 * 权限名称
	 */
	public String rightname;

	/**
	 * 权限描述
	 */
	public String rightdesc;

	/**
	 * 权限类型
	 */
	public int righttype;

	/**
	 * 创建时间
	 */
	public String createtime;

	public RightInfo() {

	}

	/**
	 * Enough to build a lookup key, since equals compares only rightid; for example,
	 * list.contains(new RightInfo(5)) finds any entry with rightid 5.
	 */
	public RightInfo(int rightid) {
		this.rightid = rightid;
	}

	/**
	 * Returns false for null or any other type, because instanceof is false for null.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof RightInfo){
			RightInfo obj = (RightInfo) o;
			return rightid == obj.rightid;
		}
		
		return false;

	}

	@Override
	public int hashCode() {
		// Returning rightid itself keeps equal objects on equal hash codes.
		return rightid;
	}

	@Override
	public String toString() {
		return "rightid:" + rightid + "rightname:" + rightname + "rightdesc:"
				+ rightdesc + "righttype:" + righttype + "createtime"
				+ createtime;
	}

}

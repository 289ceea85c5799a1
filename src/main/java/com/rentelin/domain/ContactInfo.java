/*
 * Plain holder for one phone contact's name, number and sort key, with toString printing all
 * three. PinyinComparator orders contacts by sortLetters and calls equals on it, so it must be set
 * before sorting.
 */
package com.rentelin.domain;

/**
 * 手机通讯录联系人
 */
public class ContactInfo {
	private String name;
	private String phone;
	/** 拼音首字母(A-Z)，其它为"#" */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "ContactInfo [name=" + name + ", phone=" + phone + ", sortLetters=" + sortLetters + "]";
	}
}

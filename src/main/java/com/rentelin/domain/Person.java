/*
 * Serializable public-field record of a user's id, role, phone, sip and names; toString prints
 * every field in name=value form, with null strings shown as "null".
 */
package com.rentelin.domain;

import java.io.Serializable;

public class Person implements Serializable{
	/**
	 * Fixed at 1L, so streams written earlier still load as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String uid;
	public String rolename;
	public String telephone;
	public String sip;
	public String username;
	public String realname;
	@Override
	public String toString() {
		return "Person [uid=" + uid + ", rolename=" + rolename
				+ ", telephone=" + telephone + ", sip=" + sip + ", username="
				+ username + ", realname=" + realname + "]";
	}
	

}

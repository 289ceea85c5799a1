/*
 * Public-field record of a user's SIP account and center: ids, credentials, center ip and name,
 * and int ports. UserItem.detailUserNode holds one, and toString prints every field.
 */
package com.rentelin.domain;

public class UserNode {
	public String userid;
	public String sip;
	public String spassword;
	public int cid;
	public String centerid;
	public String centerip;
	/**
	 * Both ports default to 0 until assigned and are not checked for range.
	 */
	public int centerport;
	public int sipport;
	public String centername;
	@Override
	public String toString() {
		return "UserNode [userid=" + userid + ", sip=" + sip + ", spassword="
				+ spassword + ", cid=" + cid + ", centerid=" + centerid
				+ ", centerip=" + centerip + ", centerport=" + centerport
				+ ", sipport=" + sipport + ", centername=" + centername + "]";
	}
	
}

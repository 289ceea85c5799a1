/*
 * Describes one center node: its id, name, IP and port, the data-source URL, driver, username and
 * password, and creation time, all printed by toString.
 */
package com.rentelin.domain;

public class Node {
	public int cid;
	public String centerid;
	public String centername;
	public String centerip;
	public int centerport;
	public String dataUrl;
	public String dataDriver;
	public String dataUsername;
	public String dataPassword;
	public String createtime;
	@Override
	public String toString() {
		return "Node [cid=" + cid + ", centerid=" + centerid + ", centername="
				+ centername + ", centerip=" + centerip + ", centerport="
				+ centerport + ", dataUrl=" + dataUrl + ", dataDriver="
				+ dataDriver + ", dataUsername=" + dataUsername
				+ ", dataPassword=" + dataPassword + ", createtime="
				+ createtime + "]";
	}
	
	
}

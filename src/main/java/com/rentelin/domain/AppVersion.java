/*
 * Carries details of one app release, an integer version next to its display name plus info, URL,
 * md5 and type text, and is Serializable as a whole object.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class AppVersion implements Serializable {
	
	/**
	 * A fixed id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String info;
	public String url;
	public String md5;
	public String type;
	public int version;
	public String versionName;
	@Override
	public String toString() {
		return "AppVersion [info=" + info + ", url=" + url + ", md5=" + md5
				+ ", type=" + type + ", version=" + version + ", versionName="
				+ versionName + "]";
	}
	

}

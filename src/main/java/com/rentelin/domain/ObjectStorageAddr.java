/*
 * Holds three URL strings as public fields; toString prints all three in bracketed name=value
 * form.
 */
package com.rentelin.domain;

public class ObjectStorageAddr {
	public String url_snd;
	public String url_cfm;
	public String url_cmd;
	@Override
	public String toString() {
		return "ObjectStorageAddr [url_snd=" + url_snd + ", url_cfm="
				+ url_cfm + ", url_cmd=" + url_cmd + "]";
	}
	
	
}

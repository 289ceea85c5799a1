/*
 * Stores one numbered coordinate pair, with latitude and longitude kept as strings, and is
 * Serializable with a fixed version id.
 */
package com.rentelin.domain;

import java.io.Serializable;

public class Location implements Serializable {
	private static final long serialVersionUID = -7502282915847435720L;

	public int index;//  经纬度序号

	public String latitude;// 纬度

	public String longitude;
	@Override
	public String toString() {
		return "Location [index=" + index + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}

}

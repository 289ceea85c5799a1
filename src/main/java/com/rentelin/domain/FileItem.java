/*
 * Carries the same seven basic file fields that FileEntity begins with, as plain strings, and
 * prints them through toString.
 */
package com.rentelin.domain;

public class FileItem {
	public String fileid;
	public String devid;
	public String uploadtime;
	public String fileUrl;
	public String starttime;
	public String endtime;
	public String describe;
	@Override
	public String toString() {
		return "FileItem [fileid=" + fileid + ", devid=" + devid
				+ ", uploadtime=" + uploadtime + ", fileUrl=" + fileUrl
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", describe=" + describe + "]";
	}	
}

/*
 * Request for /File/downloadFile naming the file by fileid, its only query parameter.
 */
package com.rentelin.http;

public class HttpDownload extends BaseHttp {
	public static final String SERVER_NAME = "/File/downloadFile";
	
	/** 文件id*/
	public String fileid;
	
	public HttpDownload(String fileid) {
		this.fileid = fileid;
	}
}

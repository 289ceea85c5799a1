/*
 * Paged request for /File/getFiles filtered by keyWord; a null keyWord is omitted, while an empty
 * one is still sent as keyWord=.
 */
package com.rentelin.http;

public class HttpCloudFiles<FileEntity> extends BaseDataHttp<FileEntity> implements Page{
	public static final String SERVER_NAME = "/File/getFiles";
	
	/**
     * 查询关键字
     */
    public String keyWord;
    

    public HttpCloudFiles(String keyWord) {
		super();
		this.keyWord = keyWord;
	}
}

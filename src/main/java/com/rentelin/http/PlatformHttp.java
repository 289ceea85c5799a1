/*
 * Request contract: GET and POST URLs, result input, success flag and message.
 */
package com.rentelin.http;

public interface PlatformHttp {
	public String getPostUrl();
	
	public String getGetUrl();
	
	public boolean isSuccess();
	
	public String getMsg();
	
	public void setResult(String result);
}

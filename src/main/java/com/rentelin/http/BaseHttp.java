/*
 * Base for the request classes: it carries the server's reply in msg, success and result, and
 * turns a subclass's static SERVER_NAME and its String fields into a request URL by reflection.
 * getPostUrl builds the base address, and getGetUrl appends the subclass's own non-empty String
 * fields to it as an encoded query string.
 */
package com.rentelin.http;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

public class BaseHttp implements PlatformHttp {
	public String msg;
	/** true 成功 , false 失败*/
	public boolean success;
	
	public String result;
	
	

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Only fields declared on the runtime class are read, not inherited ones. The ? is added at
	 * the first non-null field even if it is empty, and each pair ends with &, trimmed afterwards;
	 * e.g. uid "u1" and telephone "" give <base>?uid=u1, all-empty values leave a trailing ?, and
	 * all-null fields give the bare base URL.
	 */
	public String getGetUrl() {
		StringBuilder urlParam = new StringBuilder();
		urlParam.append(getPostUrl());
		Field[] fields = getClass().getDeclaredFields();
		boolean bFirst = false;
		for (Field field : fields) {
			int modify = field.getModifiers();
			if ((modify & Modifier.STATIC) == 0) {
				System.out.println("field:" + field);
				if (field.getType() == String.class) {
					try {
						field.setAccessible(true);
						Object object = field.get(this);
						if (object != null) {
							String value = object.toString();
							if (!bFirst) {
								bFirst = true;
								urlParam.append("?");
							}
							if (!StringUtils.isEmpty(value)) {
								urlParam.append(field.getName());
								urlParam.append("=");
								urlParam.append(encodeParam(value));
								urlParam.append("&");
							}
						}
					} catch (IllegalAccessException e) {
						// An access failure is printed and that field is skipped instead of
						// aborting the whole URL.
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
			}
		}
		// Removes the separator left after the last pair; when no pair was added there is no & and
		// nothing is removed.
		if (urlParam.lastIndexOf("&") == (urlParam.length()-1)) {
			urlParam.deleteCharAt(urlParam.lastIndexOf("&"));
		}
		return urlParam.toString();
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Uses getDeclaredField, so SERVER_NAME must be declared on the runtime class itself and an
	 * inherited one is not found; get(null) works because the field is static. The result is
	 * platform URL, a colon, port, module name and server name, the same text the subclasses' URL
	 * constants hold.
	 */
	public String getPostUrl() {
		StringBuilder urlParam = new StringBuilder();
		try {
			Field serverFiled = getClass().getDeclaredField("SERVER_NAME");
			serverFiled.setAccessible(true);
			String serverName = serverFiled.get(null).toString();
			urlParam.append(ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL).append(":")
					.append(ConstantsValues.HTTP_MODULE_PORT).append(ConstantsValues.HTTP_MODULE_NAME)
					.append(serverName);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing field or a null value, becomes a RuntimeException
			// stating that the class must name its service in SERVER_NAME.
			throw new RuntimeException(getClass().getSimpleName()+"必须指定访问接口的服务名称SERVER_NAME");
		}
		return urlParam.toString();
	}
	
	@Override
	public String toString() {
		return "BaseHttp [msg=" + msg + ", success=" + success + "]";
	}
}

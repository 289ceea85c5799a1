/*
 * Sends HTTP GET requests to a device through Apache HttpClient, building a new DefaultHttpClient
 * for each call with 20-second connect and read timeouts and shutting its connection manager down
 * in a finally block. login and getWirelessParams take their URL from ArmClockParams or
 * WirelessParams built from the device IP, and authenticate with the caller's name and password.
 * sendRequest and rebootDevice authenticate with a fixed "admin" account, and
 * getResponseWithoutAuth sends no credentials. Errors are caught and logged, then become false,
 * null, or a params object holding only what was parsed. Calls share no state apart from TAG, so
 * they need no order.
 */
package com.rentelin.util;

import android.util.Log;

import com.rentelin.http.ArmClockParams;
import com.rentelin.setting.encoder.WirelessParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类 
 */
public class HttpRequestUtils {

	/**
	 * Tag for the android Log calls in the catch blocks.
	 */
	private static final String TAG = HttpRequestUtils.class.getSimpleName();
	
	/**
	 * Returns true only when the device answers 200 with a body; the body itself is never read. A
	 * missing URL, any other status, or a network or URI error all give false.
	 */
	public static boolean login(String devip, String name, String pwd) {
		boolean bSuc = false;
		ArmClockParams mParams = new ArmClockParams(devip);
		DefaultHttpClient httpClient = null;
		try {
			// Returning here happens before any client exists, so the finally block finds
			// httpClient null and has nothing to shut down.
			if (mParams.getGetRequestURL() == null) {
				return bSuc;
			}

			HttpGet httpRequest = new HttpGet(mParams.getGetRequestURL().toURI());
			System.out.println("http请求的参数：" + httpRequest.getURI().toString());

			httpClient = new DefaultHttpClient();
			// The value is in milliseconds, so an unresponsive device can block the caller for up
			// to 20 s to connect and again for each read.
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);

			// Credentials are bound to the request's host and port only. getPort() is -1 when the
			// URL names no port, which AuthScope treats as any port.
			AuthScope localAuthScope = new AuthScope(httpRequest.getURI().getHost(),
					httpRequest.getURI().getPort());

			Credentials localCredentials = null;
			System.out.println("username:" + name);
			localCredentials = new UsernamePasswordCredentials(name, pwd);
			BasicCredentialsProvider localBasicCredentialsProvider = new BasicCredentialsProvider();
			localBasicCredentialsProvider.setCredentials(localAuthScope,
					localCredentials);
			httpClient.setCredentialsProvider(localBasicCredentialsProvider);

			// When the device challenges, the client answers with the credentials from the
			// provider set above and retries the request itself.
			HttpResponse response = httpClient.execute(httpRequest);
			System.out.println("response:" + response);
			int mStatusCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			System.out.println("mStatusCode:" + mStatusCode);
			if (HttpStatus.SC_OK == mStatusCode && httpEntity != null) {
				bSuc = true;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded, failed or threw.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return bSuc;
	}
	
	/**
	 * 发送请求 
	 * @param uri 
	 * @return 是否成功
	 */
	public static boolean sendRequest(URI uri) {
		// The caller passes an already parsed URI, so unlike login there is no URISyntaxException
		// branch here.
		boolean bSuc = false;
		DefaultHttpClient httpClient = null;
		try {
			HttpGet httpRequest = new HttpGet(uri);
			System.out.println("发送的请求：" + httpRequest.getURI().toString());

			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);

			AuthScope localAuthScope = new AuthScope(httpRequest.getURI().getHost(),
					httpRequest.getURI().getPort());

			Credentials localCredentials = null; // name:"admin"
			// Uses a fixed admin account instead of credentials from the caller.
			localCredentials = new UsernamePasswordCredentials("admin",
					"DEVICE_PASSWORD_PLACEHOLDER");

			BasicCredentialsProvider localBasicCredentialsProvider = new BasicCredentialsProvider();
			localBasicCredentialsProvider.setCredentials(localAuthScope,
					localCredentials);
			httpClient.setCredentialsProvider(localBasicCredentialsProvider);

			HttpResponse response = httpClient.execute(httpRequest);
			System.out.println("response：" + response);
			int mStatusCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			System.out.println("结果状态吗：" + mStatusCode);
			if (HttpStatus.SC_OK == mStatusCode && httpEntity != null) {
				// The body is read in full but only printed; the caller gets just the boolean.
				String result = EntityUtils.toString(httpEntity);
				System.out.println("结果返回值：" + result);
				bSuc = true;
			}
		
		} catch (ClientProtocolException e) {
			// Only the exception type is logged, and false is returned.
			Log.e(TAG, "ClientProtocolException.");
		} catch (IOException e) {
			Log.e(TAG, "IOException.");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return bSuc;
	}
	
	/**
	 * 重启设备 
	 * @param devip 设备的ip地址
	 * @return 
	 */
	public static boolean rebootDevice(String devip) {
		boolean bSuc = false;
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("http://");
		strBuffer.append(devip);
		strBuffer.append("/vb.htm?ipcamrestartcmd");
		DefaultHttpClient httpClient = null;

		try {
			// A string the URL parser rejects raises MalformedURLException; characters URI rejects
			// raise URISyntaxException in toURI(). Both end with false.
			URL url = new URL(strBuffer.toString());
			HttpGet httpRequest = new HttpGet(url.toURI());
			System.out.println("设备重启：" + strBuffer);

			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);

			AuthScope localAuthScope = new AuthScope(httpRequest.getURI().getHost(),
					httpRequest.getURI().getPort());

			Credentials localCredentials = null;
			localCredentials = new UsernamePasswordCredentials("admin",
					"DEVICE_PASSWORD_PLACEHOLDER");
			BasicCredentialsProvider localBasicCredentialsProvider = new BasicCredentialsProvider();
			localBasicCredentialsProvider.setCredentials(localAuthScope,
					localCredentials);
			httpClient.setCredentialsProvider(localBasicCredentialsProvider);

			HttpResponse response = httpClient.execute(httpRequest);
			int mStatusCode = response.getStatusLine().getStatusCode();
			System.out.println("重启设备的返回码：" + mStatusCode);
			// Only the status code is checked and the entity is never consumed. Any other code,
			// such as 401 after failed authentication, gives false.
			if (mStatusCode == 200) {
				bSuc = true;
			}

		} catch (MalformedURLException e) {
			Log.e(TAG, strBuffer.toString() + " could not be parsed as a URL.");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return bSuc;
	}
	
	/**
	 * wifi信息 
	 * @param devip
	 * @param name
	 * @param pwd
	 * @return
	 */
	public static WirelessParams getWirelessParams(String devip, String name, String pwd) {
		DefaultHttpClient httpClient = null;
		// This object is returned on every path, including failures, with only the fields that the
		// parsed lines set.
		WirelessParams mParams = new WirelessParams(devip);
		try {
			if (mParams.getGetWirelessRequestURL() == null) {
				return mParams;
			}
			HttpGet httpRequest = new HttpGet(mParams.getGetWirelessRequestURL().toURI());
			MyLogger.hLog().i("url:" + mParams.getGetWirelessRequestURL().toURI());
			System.out.println("获取无线网卡参数：" + httpRequest.getURI().toString());
			MyLogger.hLog().i("获取无线网卡参数："+httpRequest.getURI().toString());
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			AuthScope localAuthScope = new AuthScope(httpRequest.getURI().getHost(),httpRequest.getURI().getPort());

			Credentials localCredentials = null;
			localCredentials = new UsernamePasswordCredentials(name, pwd);
			
			BasicCredentialsProvider localBasicCredentialsProvider = new BasicCredentialsProvider();
			localBasicCredentialsProvider.setCredentials(localAuthScope,localCredentials);
			httpClient.setCredentialsProvider(localBasicCredentialsProvider);

			HttpResponse response = httpClient.execute(httpRequest);
			int mStatusCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			System.out.println("状态:" + mStatusCode);
			MyLogger.hLog().i("状态:" + mStatusCode);
			if (HttpStatus.SC_OK == mStatusCode && httpEntity != null) {
				String result = EntityUtils.toString(httpEntity);
				// Each line is expected as "<prefix> <key>=<value>". For "var getssid=Home",
				// spaceIndex is 3 and equalsIndex 11, so key is "getssid" and value "Home".
				String[] lines = result.split("\n");
				for (int i = 0; i < lines.length; i++) {
					int spaceIndex = lines[i].indexOf(" ");
					int equalsIndex = lines[i].indexOf("=");
					// The first line lacking a space or '=' ends parsing of all later lines,
					// because this breaks out of the loop instead of skipping the line.
					if ((spaceIndex < 0) || (equalsIndex < 0))
						break;
					System.out.println("spaceIndex:" + spaceIndex);
					System.out.println("equalsIndex:" + equalsIndex);
					MyLogger.hLog().i("spaceIndex:" + spaceIndex);
					MyLogger.hLog().i("equalsIndex:" + equalsIndex);
					String key = lines[i].substring(spaceIndex + 1, equalsIndex);
					// value is everything after the first '=', so a value that itself contains '='
					// is kept whole. Since lines are split only on '\n', a trailing '\r' stays in
					// the value.
					String value = lines[i].substring(equalsIndex + 1,
							lines[i].length());
					// The key "getpsk" has its value masked in the log output; the real value is
					// still stored below.
					String logValue = "getpsk".equals(key) ? "******" : value;
					Log.i(TAG, "key:" + key + " value:" + logValue);
					MyLogger.hLog().i("key:" + key + " value:" + logValue);
					// Keys without a matching branch are ignored. If a key appears twice, the
					// later line's value overwrites the earlier one.
					if ("getgateway2".equals(key)) {
						mParams.setWirelessGateway(value);
					} else if ("getnetip2".equals(key)) {
						mParams.setWirelessIp(value);
					} else if ("getnetmask2".equals(key)) {
						mParams.setWirelessNetMask(value);
					} else if ("getpsk".equals(key)) {
						mParams.setWirelessPwd(value);
					} else if ("getssid".equals(key)) {
						mParams.setWirelessSSID(value);
					} else if ("getwifimode".equals(key)) {
						mParams.setWireWifiMode(value);
					}
				}
			}
		} catch (URISyntaxException e) {
			Log.e(TAG, "URISyntaxException.");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException.");
		} catch (IOException e) {
			Log.e(TAG, "IOException.");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return mParams;
	}

	/** 获得反馈结果（在没有设备身份验证的情况下使用） */
	public static String getResponseWithoutAuth(String strUrl) {
		// Returns the body text for a 200 response that has an entity; any other status, or a
		// protocol or IO error, gives null.
		String result = null;
		DefaultHttpClient httpClient = null;
		try {
			// HttpGet(String) parses the string as a URI and throws IllegalArgumentException on
			// invalid input; no catch block here handles it, so it reaches the caller.
			HttpGet httpRequest = new HttpGet(strUrl);
			System.out.println("发送的请求：" + strUrl);

			httpClient = new DefaultHttpClient();
			// No credentials provider is set, so an authentication challenge from the device ends
			// in a non-200 status and null.
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);

			HttpResponse response = httpClient.execute(httpRequest);
			int mStatusCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			System.out.println("结果状态吗：" + mStatusCode);
			if (HttpStatus.SC_OK == mStatusCode && httpEntity != null) {
				result = EntityUtils.toString(httpEntity);
				System.out.println("结果返回值：" + result);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException.");
			MyLogger.hLog().i("ClientProtocolException.");
		} catch (IOException e) {
			Log.e(TAG, "IOException.");
			MyLogger.hLog().i("IOException.");
		} finally {
			if (httpClient != null) {
				// Shutdown also runs after the body is read, so the returned string stays valid
				// after the connections are released.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}

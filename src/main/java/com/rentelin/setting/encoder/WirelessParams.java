/*
 * Holds one device's wireless settings and builds the HTTP URLs that read or write them through
 * the device's vb.htm endpoint at devIp. The read URL lists bare query names joined by "&", while
 * the write URL sends name=value pairs taken from the stored fields. For a write, set the fields
 * before calling getSetWirelessRequestURL. Both builders log a parse failure and return null, so
 * callers must check the result.
 */
package com.rentelin.setting.encoder;

import android.net.Uri;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class WirelessParams {
	
	private static final String TAG = WirelessParams.class.getSimpleName();
	
	// 获取编码器接口
	// 规定参数之间以"&"拼接
	private static final String DIVIDE_SIGN = "&";
	// 参数名与参数值之间以"="连接
	private static final String EQUALS_SIGN = "=";

	/**
	 * Query names for the read request, appended bare with no "=" and no value.
	 */
	public static final String GET_WIRELESS_GETNETIP2 = "getnetip2";
	public static final String GET_WIRELESS_GETNETMASK2 = "getnetmask2";
	public static final String GET_WIRELESS_GETGATEWAY2 = "getgateway2";
	public static final String GET_WIRELESS_GETSSID = "getssid";
	public static final String GET_WIRELESS_GETPSK = "getpsk";
	public static final String GET_WIFI_MODE = "getwifimode";
	
	
	// 设置编码器接口
	public static final String SET_WIRELESS_NETIP2 = "netip2";
	/**
	 * Keys for the write request; each is followed by "=" and the matching field value.
	 */
	public static final String SET_WIRELESS_NETMASK2 = "netmask2";
	public static final String SET_WIRELESS_GATEWAY2 = "gateway2";
	public static final String SET_WIRELESS_SSID = "ssid";
	public static final String SET_WIRELESS_PSK = "psk";
	public static final String SET_WIFI_MODE = "wifimode";
	
	// AP 0     STA 1

	public static final int SP_WIFI_MODE_STA_INDEX = 1; 
	public static final int SP_WIFI_MODE_AP_INDEX = 0;
	
	/**
	 * String codes for the Wi-Fi mode as kept in wireWifiMode and sent after "wifimode=".
	 */
	public static final String SP_WIFI_MODE_AP_VALUE = "0";
	public static final String SP_WIFI_MODE_STA_VALUE = "1";
	
	/**
	 * Display labels for the two modes; neither URL builder uses them.
	 */
	public static final String SP_WIFI_MODE_STA = "STA";
	public static final String SP_WIFI_MODE_AP = "AP";
	
	/**
	 * Values as stored here are sent as-is by the write request, except SSID and password, which
	 * are percent-encoded there.
	 */
	private String wirelessIp;
	private String wirelessNetMask;
	private String wirelessGateway;
	private String wirelessSSID;
	private String wirelessPwd;
	private String wireWifiMode;// 0 - AP , 1- sta
	private String devIp;
	
	
	public String getWireWifiMode() {
		return wireWifiMode;
	}

	public void setWireWifiMode(String wireWifiMode) {
		this.wireWifiMode = wireWifiMode;
	}

	/**
	 * Only devIp is set here; every other field stays null until its setter runs.
	 */
	public WirelessParams(String devIp) {
		super();
		setDevIp(devIp);
	}
	
	public String getWirelessIp() {
		return wirelessIp;
	}
	public void setWirelessIp(String wirelessIp) {
		this.wirelessIp = wirelessIp;
	}
	public String getWirelessNetMask() {
		return wirelessNetMask;
	}
	public void setWirelessNetMask(String wirelessNetMask) {
		this.wirelessNetMask = wirelessNetMask;
	}
	public String getWirelessGateway() {
		return wirelessGateway;
	}
	public void setWirelessGateway(String wirelessGateway) {
		this.wirelessGateway = wirelessGateway;
	}
	public String getWirelessSSID() {
		return wirelessSSID;
	}
	public void setWirelessSSID(String wirelessSSID) {
		this.wirelessSSID = wirelessSSID;
	}
	public String getWirelessPwd() {
		return wirelessPwd;
	}
	public void setWirelessPwd(String wirelessPwd) {
		this.wirelessPwd = wirelessPwd;
	}
	public String getDevIp() {
		return devIp;
	}
	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}
	
	//获取无线参数查询地址 
	public URL getGetWirelessRequestURL() {
		StringBuffer uri = new StringBuffer();

		uri.append("http://");
		uri.append(devIp);
		// id=0 is fixed for every request and comes before all other parameters.
		uri.append("/vb.htm?id=0");
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIRELESS_GETNETIP2);
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIRELESS_GETNETMASK2);
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIRELESS_GETGATEWAY2);
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIRELESS_GETSSID);
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIRELESS_GETPSK);
		uri.append(DIVIDE_SIGN);
		uri.append(GET_WIFI_MODE);

		// Stays null if the URL constructor rejects the built text, for example a devIp that makes
		// the host part invalid.
		URL url = null;
		try {
			url = new URL(uri.toString());
		} catch (MalformedURLException e) {
			Log.e(TAG, uri.toString() + " could not be parsed as a URL.");
		}
		return url;
	}

	/**
	 * Builds a write request of name=value pairs, with the SSID and PSK values percent-encoded and
	 * the other values appended exactly as stored. A field
	 * that was never set is sent as the text "null". Returns null on a parse failure, which is
	 * only logged.
	 */
	public URL getSetWirelessRequestURL() {
		StringBuffer uri = new StringBuffer();

		uri.append("http://");
		uri.append(devIp);
		uri.append("/vb.htm?id=0");
		uri.append(DIVIDE_SIGN);
		uri.append(SET_WIRELESS_NETMASK2 + EQUALS_SIGN + getWirelessNetMask());
		uri.append(DIVIDE_SIGN);
		uri.append(SET_WIRELESS_GATEWAY2 + EQUALS_SIGN + getWirelessGateway());
		uri.append(DIVIDE_SIGN);
		uri.append(SET_WIRELESS_NETIP2 + EQUALS_SIGN + getWirelessIp());
		uri.append(DIVIDE_SIGN);
		// Encoding keeps characters such as "&", "=" and spaces from splitting the query. For
		// example, the SSID "My Net&1" is sent as ssid=My%20Net%261 rather than producing an extra
		// parameter "1".
		uri.append(SET_WIRELESS_SSID + EQUALS_SIGN + Uri.encode(getWirelessSSID()));
		uri.append(DIVIDE_SIGN);
		uri.append(SET_WIRELESS_PSK + EQUALS_SIGN + Uri.encode(getWirelessPwd()));
		uri.append(DIVIDE_SIGN);
		// The mode is appended unencoded and is expected to be one of the SP_WIFI_MODE_*_VALUE
		// codes.
		uri.append(SET_WIFI_MODE + EQUALS_SIGN + getWireWifiMode());
		
		URL url = null;
		try {
			url = new URL(uri.toString());
		} catch (MalformedURLException e) {
			Log.e(TAG, uri.toString() + " could not be parsed as a URL.");
		}
		return url;
	}
}

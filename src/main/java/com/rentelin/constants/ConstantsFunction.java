/*
 * Static helpers for device network identity: the first non-loopback IPv4 address, a device ID
 * built from a MAC address, and a classifier for IPv4 strings. creat12BitUUID gets its MAC from
 * getLocalMacAddress. That method asks the Wi-Fi service first and, when it gets null or the
 * placeholder address, parses the output of "busybox ifconfig".
 */
package com.rentelin.constants;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class ConstantsFunction {
	public static String getLocalIpAddress() {
		// Stays null when no interface has a non-loopback IPv4 address or when listing interfaces
		// throws SocketException.
		String hostip = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					boolean ipv4 = InetAddressUtils.isIPv4Address(inetAddress.getHostAddress());
					if (!inetAddress.isLoopbackAddress() && ipv4) {
						hostip = inetAddress.getHostAddress().toString();
						// This break leaves only the address loop; the interface loop keeps going,
						// so a later interface with a match replaces the earlier one.
						break;
					}

				}
			}

		} catch (SocketException ex) {

		}
		return hostip;

	}

	public static String creat12BitUUID(Context context) {

		String uuid = "123456789abc";
		String macAddress = getLocalMacAddress(context);
		Log.i("xt_log", "mac:" + macAddress);
		// Separators are stripped, so "a1:b2:c3:d4:e5:f6" becomes the 12-character "a1b2c3d4e5f6"
		// and the result is "a1b2c3d4e5f6-dmr"; any other length keeps the fixed fallback before
		// "-dmr" is added.
		macAddress = macAddress.replace(":", "").replace(".", "");

		if (macAddress.length() == 12) {

			uuid = macAddress;
		}
		uuid = uuid + "-dmr";
		Log.i("xt_log", "uuid:" + uuid);
		return uuid;
	}
	
	private static String getLocalMacAddress(Context mc) {
		String defmac = "00:00:00:00:00:00";
		String wifimac = getWifiMacAddress(mc);
		// The Wi-Fi address is used only when it is present and differs from the placeholder.
		if(wifimac != null && !wifimac.equals(defmac))
		{
			return wifimac;
		}

		// fall back to parsing the output of "busybox ifconfig"
		String mac = defmac;
		String systemFlag = "HWaddr ";
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder("busybox", "ifconfig");
			process = builder.start();
			InputStream input = process.getInputStream();
			byte[] b = new byte[1024];
			StringBuffer buffer = new StringBuffer();
			int n;
			while ((n = input.read(b)) > 0) {
				buffer.append(new String(b, 0, n));
			}
			String value = buffer.substring(0);
			int index = value.indexOf(systemFlag);
			// Takes the 17 characters after the first "HWaddr ", the length of a colon-separated
			// six-byte MAC. If fewer remain, substring throws and the catch logs it, so mac keeps
			// the placeholder and this method never returns null.
			if (index > 0) {
				mac = buffer.substring(index + systemFlag.length()).substring(
						0, 17);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Runs whether parsing succeeded or failed, closing the output stream and ending the
			// child process.
			if (process != null) {
				try {
					process.getInputStream().close();
				} catch (IOException ignored) {
				}
				process.destroy();
			}
		}
		return mac;
	}

	private static String getWifiMacAddress(Context mc) {

		WifiManager wifi = (WifiManager) mc
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static int isIpv4(String ip) {
		// Returns 1 for null or empty text, 0 for a valid dotted IPv4 address and 2 for anything
		// else, such as a host name.
		if (TextUtils.isEmpty(ip)) {
			return 1;
		} else if (InetAddressUtils.isIPv4Address(ip)) {
			return 0;
		} else {
			return 2;
		}
	}
}

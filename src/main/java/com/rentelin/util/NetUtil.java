/*
 * Network helpers for an Android device: turning off the Wi-Fi hotspot, joining a WPA/WPA2
 * network, finding a local IPv4 address and classifying the active connection. Hotspot control
 * goes through WifiManager methods looked up by name with reflection. Joining goes through
 * addNetwork and enableNetwork, and the state checks read ConnectivityManager's active
 * NetworkInfo. The methods are static, keep no state of their own and may be called in any order.
 */
package com.rentelin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtil {

    /**
     * Not final, unlike the other two codes, so changing it alters what getNetWorkState returns
     * when there is no connection or an unrecognised one.
     */
    public static int NETWORK_NONE = 2;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;

    public static void closedAp(WifiManager wifiManager) {
        try {
            Method method = WifiManager.class.getMethod("getWifiApState");
            if (method != null) {
                Integer state = (Integer) method.invoke(wifiManager);
                // The configuration is fetched and setWifiApEnabled is called with false only when
                // the reflected state equals 13. A method missing on this device surfaces as an
                // exception, which is only printed.
                if (state != null && state == 13) {
                    method = WifiManager.class.getMethod("getWifiApConfiguration");
                    if (method != null) {
                        Object config = method.invoke(wifiManager);
                        if (state != null) {
                            WifiConfiguration wifiConfig = (WifiConfiguration) config;
                            Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                            method2.invoke(wifiManager, wifiConfig, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int connectAp(WifiManager wifiManager, String SSID, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // On every API level the SSID is wrapped in quotes, so MyNet becomes "MyNet".
        config.SSID = "\"" + SSID + "\"";

        // The key gets the same quoting, so secret123 is stored wrapped in double quotes.
        config.preSharedKey = "\"" + password + "\"";
        config.hiddenSSID = true;

        config.status=WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);  //for  WPA
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);  //for   WPA2
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        // addNetwork returns the new profile id, or -1 on failure. That id is enabled with other
        // networks disabled and handed back to the caller unchanged.
        int wcgID = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(wcgID, true);
        return wcgID;
    }

    /**
     * 获取本地IP函数
     */
    public static String getLocalIpAddress() {
        String hostip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // The break only leaves the inner loop, so each later interface with a non-loopback
            // IPv4 address overwrites hostip. The result is the match from the last such
            // interface, or null if none exists or enumeration throws SocketException.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    boolean ipv4Address = InetAddressUtils.isIPv4Address(inetAddress.getHostAddress());
                    if(!inetAddress.isLoopbackAddress()&&ipv4Address) {
                        hostip = inetAddress.getHostAddress().toString();
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return hostip;

    }

    public static boolean isNetConnected(Context mContext) {
        // A null context gives false, as does having no active network; otherwise only isAvailable
        // is checked.
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mInfo != null) {
                return mInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * 判断当前手机连接网络类型（wifi，移动流量等）
     */
    public static int getNetWorkState(Context context) {
        //得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A connected network that is neither Wi-Fi nor mobile, for example Ethernet, falls
        // through to NETWORK_NONE just like having no connection.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                return NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                return NETWORK_MOBILE;
            }
        } else {
            return NETWORK_NONE;
        }
        return NETWORK_NONE;
    }

    /**
     * 判断网络是否连接状态正常
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Stricter than isNetConnected, because the active network must be both connected and
            // available. Any exception is logged through hLog and yields false.
            if (info != null && info.isConnected() && info.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            MyLogger.hLog().i("current network is not available");
        }
        return false;
    }

}

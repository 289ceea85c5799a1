/*
 * Reads the device ID from TelephonyManager, with a fixed fallback value. Finds the current
 * process name by matching this process's pid against the running app processes.
 */
package com.rentelin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 设备标识、进程名
 */
public class CommonUtil {

    /**
     * 手机IMEI，用作鹰眼轨迹的entityName；无权限或取不到时返回"myTrace"
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, for example a SecurityException when the phone-state permission is
            // missing, is printed and leaves imei null. The fallback below then applies.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty ID is treated the same as null.
        if (imei == null || imei.length() == 0) {
            imei = "myTrace";
        }
        return imei;
    }

    /**
     * 当前进程名；找不到时返回null
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // If getRunningAppProcesses returns null, the result is null, the same as when no pid
        // matches.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }
}

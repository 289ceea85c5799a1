/*
 * Sets the launcher icon's unread count by broadcasting the badge-count intent that some launchers
 * listen for. The notification overload first tries to set the count on the notification by
 * reflection, then sends the broadcast whether or not that worked. Resetting is the same broadcast
 * with a count of zero.
 */
package com.rentelin.util;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面图标角标(未读消息数)
 */
public class BadgeUtil {

    /**
     * 通过角标广播设置图标数字(三星、LG等桌面)，0为隐藏
     */
    public static void setBadgeCount(Context context, int count) {
        // Without a launch activity there is no class name to put in the broadcast, so the method
        // returns without sending anything.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are clamped, so -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * 小米桌面的角标随通知设置(notification.extraNotification.setMessageCount)，其它桌面用广播
     */
    public static void setBadgeCount(Notification notification, Context context, int count) {
        try {
            // Any reflection failure is swallowed by the catch below, such as the field or method
            // not existing or extraNotification being null. The broadcast then still runs.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            // 非MIUI系统没有extraNotification
        }
        setBadgeCount(context, count);
    }

    /**
     * 清除角标
     */
    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }
}

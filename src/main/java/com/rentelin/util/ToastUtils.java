/*
 * Shows long toasts through the application instance, so callers need no Context; the text comes
 * from a string or a resource id.
 */
package com.rentelin.util;

import android.widget.Toast;

import com.rentelin.activity.XTApplication;

/**
 * 显示Toast公用方法
 */
public class ToastUtils {
	
	public static void showToast(String msg) {
		Toast.makeText(XTApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(XTApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
	}
}

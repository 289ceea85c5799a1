/*
 * Wraps private SharedPreferences files: boolean values go to a file named by the caller, and
 * string values go to the default file.
 */
package com.rentelin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreferences存储操作类
 * 
 *	key常量定义在此
 */
public class SharePreferenceUtils {
	private static final String DEFAULT_FILENAME = "xtSafeHat";
	public static final String REVIEW_DEVICES = "reviewDevices";
	
	private static SharedPreferences getPreference(Context mContext){
		return getPreference(mContext, DEFAULT_FILENAME);
	}
	
	private static SharedPreferences getPreference(Context mContext,String fileName){
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
	public static void putBoolean(Context mContext,String fileName,String key,boolean value){
		// commit() writes synchronously on the calling thread, and its success result is dropped.
		getPreference(mContext, fileName).edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(Context mContext,String fileName,String key,boolean defValue){
		return getPreference(mContext, fileName).getBoolean(key, defValue);
	}
	
	public static void putString(Context mContext,String key,String value){
		getPreference(mContext).edit().putString(key, value).commit();
	}
	
	public static String getString(Context mContext,String key){
		// A missing key yields an empty string, so callers cannot tell an absent key from a stored
		// empty value.
		return getPreference(mContext).getString(key,"");
	}
}

/*
 * Caches five on/off settings (voice, shark, video voice, auto save, show-all message) in static
 * fields. They are loaded from the "safeHatConfig" preferences file on the first getter call, and
 * each setter writes its change straight back. Every getter calls initConfig first, so callers
 * need no setup step.
 */
package com.rentelin.constants;

import com.rentelin.activity.XTApplication;
import com.rentelin.util.SharePreferenceUtils;

public class Config {
	
	private static final String FILE_NAME = "safeHatConfig";
	private static final String IS_VOICE_OPEN = "isVoiceOpen";
	private static final String IS_SHARK_OPEN = "isShark";
	private static final String IS_VIDEO_VOICE = "isVideoVoice";
	private static final String IS_AUTO_SAVE_OPEN = "isAutoSave";
	private static final String IS_SHOW_MSG_ALL = "isShowMsgAll";	//是否显示推送消息全部内容，语音部分
	
	private static boolean isVoiceOpen;
	private static boolean isShark;
	private static boolean isVideoVoice;
	private static boolean isAutoSave;
	private static boolean isShowMsgAll;
	/**
	 * Stays false until initConfig has read the file; the setters never change it.
	 */
	private static boolean isInit = false;
	/**
	 * Reads all five flags in one pass and defaults each to true when the file has no entry, so a
	 * fresh install reports every option as on.
	 */
	public static void initConfig(){
		if(!isInit) {
			isVoiceOpen = SharePreferenceUtils.getBoolean(XTApplication.getInstance(), FILE_NAME, IS_VOICE_OPEN,true);
			isVideoVoice = SharePreferenceUtils.getBoolean(XTApplication.getInstance(), FILE_NAME, IS_VIDEO_VOICE,true);
			isShark = SharePreferenceUtils.getBoolean(XTApplication.getInstance(), FILE_NAME, IS_SHARK_OPEN,true);
			isAutoSave = SharePreferenceUtils.getBoolean(XTApplication.getInstance(), FILE_NAME, IS_AUTO_SAVE_OPEN,true);
			isShowMsgAll = SharePreferenceUtils.getBoolean(XTApplication.getInstance(), FILE_NAME, IS_SHOW_MSG_ALL,true);
			// Set only after all five reads, so later getter calls return the cached fields
			// without reading preferences again.
			isInit = true;
		}
	}
	public static boolean isVoiceOpen(){
		initConfig();
		return isVoiceOpen;
	}
	public static boolean isSharkOpen(){
		initConfig();
		return isShark;
	}
	public static boolean isVideoVoice(){
		initConfig();
		return isVideoVoice;
	}
	public static boolean isAutoSave(){
		initConfig();
		return isAutoSave;
	}
	public static boolean isShowMsgContent(){
		initConfig();
		return isShowMsgAll;
	}
	/**
	 * If a setter runs before any getter, that first getter then reloads all five flags from the
	 * file, so the stored value, not only this field, decides what it returns.
	 */
	public static void setVoiceOpen(boolean isOpen){
		isVoiceOpen = isOpen;
		SharePreferenceUtils.putBoolean(XTApplication.getInstance(), FILE_NAME, IS_VOICE_OPEN,isVoiceOpen);
	}
	public static void setSharkOpen(boolean isOpen){
		isShark = isOpen;
		SharePreferenceUtils.putBoolean(XTApplication.getInstance(), FILE_NAME, IS_SHARK_OPEN,isShark);
	}
	public static void setAutoSaveOpen(boolean isOpen){
		isAutoSave = isOpen;
		SharePreferenceUtils.putBoolean(XTApplication.getInstance(), FILE_NAME, IS_AUTO_SAVE_OPEN,isAutoSave);
	}
	public static void setVideoVoice(boolean isOpen){
		isVideoVoice = isOpen;
		SharePreferenceUtils.putBoolean(XTApplication.getInstance(), FILE_NAME, IS_VIDEO_VOICE,isVideoVoice);
	}
	public static void setShowMsgContent(boolean isOpen){
		isShowMsgAll = isOpen;
		SharePreferenceUtils.putBoolean(XTApplication.getInstance(), FILE_NAME, IS_SHOW_MSG_ALL,isShowMsgAll);
	}
}

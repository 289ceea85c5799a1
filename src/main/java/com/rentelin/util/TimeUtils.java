/*
 * Formats millisecond values as date text or as a Chinese hours, minutes and seconds duration, and
 * parses date text with a given pattern.
 */
package com.rentelin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	private static final String DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT2="yyyy-MM-dd";
	private static final String SECOND = "秒";
	private static final String MINUTE = "分";
	private static final String HOUR = "小时";
	private static final String DAY = "天";

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		return millsToDate(System.currentTimeMillis());
	}

	/**
	 * 将毫秒时间转换成字符串格式的时间 eg:2011-11-11 11:11:11
	 * 
	 * @param mills
	 * @return
	 */
	public static String millsToDate(long mills) {
		// Zero and negative times give an empty string.
		if (mills <= 0) {
			return "";
		} else {
			Date mDate = new Date(mills);
			// A new formatter is made per call, in the device's default time zone, because
			// SimpleDateFormat instances are not thread-safe to share.
			SimpleDateFormat mFormat = new SimpleDateFormat(DATE_FORMAT1);
			return mFormat.format(mDate);
		}
	}

	/**
	 * 将毫秒数转换为时间格式 eg:1小时13分12秒
	 * 
	 * @param mills
	 * @return
	 */
	public static String millsToTime(long mills) {
		if (mills <= 0) {
			return "";
		} else {
			// Worked example: 4392000 ms is 4392 s, which is 73 min 12 s, then 1 h 13 min, giving
			// "1小时13分12秒". Anything under 1000 ms gives an empty string.
			long secondl = mills/1000;// 秒
			if(secondl==0){
				return "";
			}else{
				StringBuilder sb=null;
				long minutel = secondl / 60;// 分
				if(minutel==0){
					sb=new StringBuilder();
					return sb.append(secondl).append(SECOND).toString();
				}else{
					secondl=secondl % 60;
					long hourl = minutel / 60;// 小时
					if(hourl==0){
						sb=new StringBuilder();
						return sb.append(minutel).append(MINUTE).append(secondl).append(SECOND).toString();
					}
					else{
						minutel=minutel % 60;
						sb=new StringBuilder();
						return sb.append(hourl).append(HOUR).append(minutel).append(MINUTE).append(secondl)
								.append(SECOND).toString();
					}
				}
				
			}

		}
	}

	/**
	 * String时间转化为Date形式时间
	 * @param time
	 * @param format
	 * @return
	 */
	public static Date stringToDate(String time,String format){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date d=null;
		try {
			d = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null when the text does not match the format.
		return d;
	}
}

/*
 * Converts between date strings and epoch milliseconds using SimpleDateFormat patterns. It also
 * formats a send time for display as a clock time, a day count or a full date, using string
 * resources for the last two. A new formatter is built on every call.
 */
package com.rentelin.util;

import android.content.Context;

import com.tj.telecom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/** 毫秒的后3位 */
	public static final long MILLS = 1000;
	/** 默认模式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 简单时间模式 */
	public static final String SIMPLE_PATTERN = "yyyy-MM-dd";
	public static final String HH_MM_PATTERN = "HH:mm";
	public static final long ONE_DAY_MILLS = 24*60*60*1000;
	
	public static final String CH_SIMPLE_PATTERN = "yyyy年MM月dd日";
	
	/**
	 * <li>功能描述：时间字符串-->long
	 * 
	 * @param dateStr
	 *            String
	 * @param pattern
	 *            String 时间模式
	 * @return long
	 */
	public static long dateToLong(String dateStr,
			String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date();
		try {
			// If parsing fails, the stack trace is printed and the Date created above is returned
			// instead, which holds the time of the call.
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	/**
	 * <li>功能描述：将时间毫秒转化为时间串
	 * 
	 * @param mill
	 *            long
	 * @param pattern
	 *            String 时间模式
	 * @return String
	 */
	public static String longToDate(long mill, String pattern) {
		SimpleDateFormat date = new SimpleDateFormat(pattern);

		Date dateOld = new Date(mill);
		String sDateTime = date.format(dateOld); // 把Date转换成字符串

		return sDateTime;
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so month index 2 with
	 * day 7 ends in -3-7.
	 */
	public static String getTime(Calendar today) {
		// 拼接的是 Calendar 中的年、月、日值
		String time = today.get(Calendar.YEAR)
				+ "-"
				+ (today.get(Calendar.MONTH) + 1)
				+ "-"
				+ today.get(Calendar.DATE);
		return time;
	}
	
	/**
	 * 
	 *
	 * @Description : format send time for display
	 * @param context
	 * @param sendTime
	 */
	public static String secondsToString(Context context, long sendTime){
		String result = "";
		long currentTime = System.currentTimeMillis();
		long interval = currentTime - sendTime;
		// Under 24 hours, which includes a send time in the future, only the HH:mm clock time of
		// the send is shown.
		if(interval < ONE_DAY_MILLS){
			int hours = (int) (interval / (60*60*1000));
			int minutes = (int) ((interval - hours*60*60*1000)/(60*1000));
			result = DateUtils.longToDate(sendTime, DateUtils.HH_MM_PATTERN);
		}else if(interval <= 7*ONE_DAY_MILLS && interval >= ONE_DAY_MILLS){
			// Whole days are rounded down, so an interval of 3.5 days shows as 3 days ago.
			int days = (int) (interval / (ONE_DAY_MILLS));
			result = context.getResources().getString(R.string.days_ago, days);
		}else{
			String year = new SimpleDateFormat("yyyy", java.util.Locale.getDefault()).
					format(new Date(sendTime));
			String month = new SimpleDateFormat("MM", java.util.Locale.getDefault()).
					format(new Date(sendTime));
			String day = new SimpleDateFormat("dd", java.util.Locale.getDefault()).
					format(new Date(sendTime));
			// Year, month and day are parsed to ints, so a month formatted as 03 is passed to the
			// resource as 3.
			result = context.getResources().
					getString(R.string.date, Integer.parseInt(year), 
							Integer.parseInt(month), Integer.parseInt(day));
		}
		return result;
	}
}

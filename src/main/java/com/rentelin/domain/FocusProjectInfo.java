/*
 * Describes a followed project with text start and end times and its weather, and derives display
 * values from those times: the day part of each and the whole days left until the end.
 */
package com.rentelin.domain;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FocusProjectInfo {
	
	public String discrible;
	public String type;
	public String projectLocal;
	public String projectId;
	public String startTime;
	public String endTime;
	public String projectName;
	public WeatherInfo weather;
	
	public String getStartDay() {
		if (!TextUtils.isEmpty(this.startTime)) {
			// Takes the text before the first space, the day part for the yyyy-MM-dd HH:mm:ss form
			// parsed in getDate; a value without a space comes back whole, and an empty or null
			// time gives an empty string.
			String[] split = this.startTime.split(" ");
			String day=split[0];
			return day;
		}
		return "";
	}
	
	public String getEndDay() {
		if (!TextUtils.isEmpty(this.endTime)) {
			String[] split = this.endTime.split(" ");
			String day=split[0];
			return day;
		}
		return "";
	}
	
	public int getDate(){//return days from today to end day
		if (!TextUtils.isEmpty(this.endTime)) {
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = dateFormat.parse(this.endTime);
				Date date2=new Date(System.currentTimeMillis());
				// Division truncates toward zero: 36 hours ahead gives 1, 12 hours ahead gives 0,
				// and a past end time gives 0 or less, which is raised to 0.
				int day=(int) ((date.getTime()-date2.getTime())/1000/3600/24);
				if (day<0) {
					day=0;
				}
				return day;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// -1 means no usable end time, either empty or not in yyyy-MM-dd HH:mm:ss form, distinct
		// from 0 for an end time reached or under a day away.
		return -1;
	}
}

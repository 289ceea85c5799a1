/*
 * One row with a titled check box and start and end date labels. On construction it fills both
 * labels with a default range from today to the same day next month. For date rows, tapping a
 * label records which end is being edited and opens a date picker whose result overwrites that
 * end; time rows ignore taps. The owner reads the check state and the two date strings.
 */
package com.rentelin.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.util.StringUtils;

import java.util.Calendar;

public class TimeView extends LinearLayout implements View.OnClickListener {
	private Calendar pickDate;
	private static final String SPILT = "-";
	private CheckBox cbTitle;
	private TextView tvStartTime, tvEndTime;
	private String title, startTime, endTime;
	private Calendar today;
	/**
	 * Which label the open picker writes: START_TIME_TYPE or END_TIME_TYPE.
	 */
	private int setTimeType = 0;
	private int type = 0;
	/**
	 * 0:添加上下班时间。1:添加日期
	 */
	public static final int TYPE_ADD_TIME = 0, TYPE_ADD_DATE = 1;
	public static final int START_TIME_TYPE = 0, END_TIME_TYPE = 1;

	public TimeView(Context context, int type) {
		super(context);
		this.type = type;
		initView(context);
	}

	private void initView(Context context) {
		pickDate = Calendar.getInstance();
		today = Calendar.getInstance();
		LayoutInflater.from(context).inflate(R.layout.share_time, this);
		cbTitle = (CheckBox) findViewById(R.id.cb_time);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		if (!StringUtils.isEmpty(title)) {
			cbTitle.setText(title);
		}
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		// initTime must run before the checks below so the labels show the default range.
		initTime();
		if (!StringUtils.isEmpty(startTime)) {
			tvStartTime.setText(startTime);
		}
		if (!StringUtils.isEmpty(endTime)) {
			tvEndTime.setText(endTime);
		}
	}

	private void initTime() {
		int tvYear = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 2 gives next month's 1-based number. In December
		// it is 13, which rolls to month 1 of the next year.
		int tvMonth = Calendar.getInstance().get(Calendar.MONTH) + 2;
		int tvDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		// 结束日期为下个月的同一天,跨年时顺延到下一年
		int endYear = tvYear;
		int endMonth = tvMonth;
		if (endMonth > 12) {
			endMonth -= 12;
			endYear++;
		}
		// Clamps the day to the end month's length; for example, day 31 with an end month of 4
		// becomes 30.
		int endDay = Math.min(tvDay, calDays(endYear, endMonth));
		
		endTime = endYear + SPILT;
		if (endMonth < 10) {
			endTime += "0";
		}
		endTime += endMonth + SPILT;
		if (endDay < 10) {
			endTime += "0";
		}
		endTime += endDay;

		// Stepping back one gives the current month, so the start becomes today's date padded as
		// yyyy-MM-dd.
		tvMonth = tvMonth - 1;
		if (tvMonth <= 0) {
			tvMonth = 12;
			tvYear = tvYear - 1;
		}
		int days = calDays(tvYear, tvMonth);
		tvDay = Math.min(tvDay, days);

		startTime = tvYear + SPILT;
		if (tvMonth < 10) {
			startTime += "0";
		}
		startTime += tvMonth + SPILT;
		if (tvDay < 10) {
			startTime += "0";
		}
		startTime += tvDay;
		
		
	}

	/**
	 * Returns the day count for month m from 1 to 12, and 0 for any other value. February has 29
	 * days when y is divisible by 4 and not by 100.
	 */
	public int calDays(int y, int m) {
		int days = 0;
		boolean leap = (y % 4 == 0 && y % 100 != 0);
		switch (m) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (leap) {
				days = 29;
			} else {
				days = 28;
			}
		}
		return days;
	}

	public void setTitle(String title) {
		this.title = title;
		if (cbTitle != null) {
			cbTitle.setText(title);
		}
	}

	public boolean isCheck() {
		return cbTitle.isChecked();
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setStartTime(String startTime) {
		// Keeps only the text before the first space, so a date-time string becomes just its date.
		this.startTime = startTime.split(" ")[0];
		if (tvStartTime != null) {
			tvStartTime.setText(this.startTime);
		}
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime.split(" ")[0];
		if (tvEndTime != null) {
			tvEndTime.setText(this.endTime);
		}
	}

	/**
	 * Gives the same result as isCheck.
	 */
	public boolean isChecked() {
		return cbTitle.isChecked();
	}

	public void setEnalbe(boolean enale) {
		tvStartTime.setClickable(enale);
		tvEndTime.setClickable(enale);
		cbTitle.setClickable(enale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_time:
			setTimeType = START_TIME_TYPE;
			if (type == TYPE_ADD_DATE) {
				showSysCalender();
			}
			break;
		case R.id.tv_end_time:
			setTimeType = END_TIME_TYPE;
			if (type == TYPE_ADD_DATE) {
				showSysCalender();
			}
			break;

		default:
			break;
		}

	}

	private void showSysCalender() {
		DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				pickDate.set(Calendar.YEAR, year);
				pickDate.set(Calendar.MONTH, monthOfYear);
				pickDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLocalData();

			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void updateLocalData() {
		// Picked dates are not zero-padded; for example, month index 2 and day 7 give a string
		// ending in -3-7, unlike the padded defaults.
		if (setTimeType == START_TIME_TYPE) {
			startTime = pickDate.get(Calendar.YEAR) + "-" + (pickDate.get(Calendar.MONTH) + 1) + "-"
					+ pickDate.get(Calendar.DAY_OF_MONTH);
			tvStartTime.setText(startTime);
		} else if (setTimeType == END_TIME_TYPE) {
			endTime = pickDate.get(Calendar.YEAR) + "-" + (pickDate.get(Calendar.MONTH) + 1) + "-"
					+ pickDate.get(Calendar.DAY_OF_MONTH);
			tvEndTime.setText(endTime);
		}
	}

}

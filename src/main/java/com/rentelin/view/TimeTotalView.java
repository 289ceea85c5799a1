/*
 * Builds a panel of weekday check boxes plus two growing lists of TimeView rows: one for work-time
 * ranges and one for permitted date ranges. Tapping an add row appends a new TimeView to the
 * matching list and layout, and each new row takes the current enabled flag. Callers read the
 * checked weekdays as numbers 1 to 7 and the checked rows as SharePeriod objects. setSharePeriod
 * adds a date row prefilled from stored values.
 */
package com.rentelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.domain.SharePeriod;
import com.rentelin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放在开始与结束时间，实现上下班时间与工作日时间的界面封装。
 */
public class TimeTotalView extends LinearLayout implements View.OnClickListener {
	private CheckBox cbWeekOne, cbWeekTwo, cbWeekThree, cbWeekFour, cbWeekFive, cbWeekSix, cbWeekSeven;
	private RelativeLayout rlAddTime, rlAddDate;
	private LinearLayout llAddTimeParent, llAddDateParent;
	private ImageView ivAddDate;
	private TextView tvTimeTitle;
	private Context mContext;
	private List<Integer> weekList = new ArrayList<>();
	private List<TimeView> timeViews = new ArrayList<>();
	private List<TimeView> dateViews = new ArrayList<>();
	/**
	 * Applied to every row added later, so rows created after setEnable(false) are locked as well.
	 */
	private boolean isEnable = true;

	public TimeTotalView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public TimeTotalView(Context context, AttributeSet attribute) {
		super(context, attribute);
		mContext = context;
		initView(context);
		initData();
	}

	public void setEnable(boolean enable) {
		isEnable = enable;
		setViewStatus(isEnable);
	}

	/**
	 * Locks or unlocks every existing row and the date add controls. When disabled it hides the
	 * add-date icon but keeps the icon's space.
	 */
	private void setViewStatus(boolean enable) {
		for (TimeView timeView : timeViews) {
			timeView.setEnalbe(enable);
		}
		for (TimeView dateView : dateViews) {
			dateView.setEnalbe(enable);
		}
		llAddDateParent.setClickable(enable);
		rlAddDate.setClickable(enable);
		llAddTimeParent.setClickable(enable);
		if (enable) {
			ivAddDate.setVisibility(View.VISIBLE);
		} else {
			ivAddDate.setVisibility(View.INVISIBLE);
		}

	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.share_time_total, this);
		llAddTimeParent = (LinearLayout) findViewById(R.id.ll_add_time);
		llAddDateParent = (LinearLayout) findViewById(R.id.ll_add_date);
		rlAddTime = (RelativeLayout) findViewById(R.id.rl_add_time);
		rlAddTime.setOnClickListener(this);
		rlAddDate = (RelativeLayout) findViewById(R.id.rl_add_date);
		rlAddDate.setOnClickListener(this);
		ivAddDate = (ImageView) findViewById(R.id.iv_add_date);
		cbWeekOne = (CheckBox) findViewById(R.id.cb_week_one);
		cbWeekTwo = (CheckBox) findViewById(R.id.cb_week_two);
		cbWeekThree = (CheckBox) findViewById(R.id.cb_week_three);
		cbWeekFour = (CheckBox) findViewById(R.id.cb_week_four);
		cbWeekFive = (CheckBox) findViewById(R.id.cb_week_five);
		cbWeekSix = (CheckBox) findViewById(R.id.cb_week_six);
		cbWeekSeven = (CheckBox) findViewById(R.id.cb_week_seven);
		tvTimeTitle = (TextView) findViewById(R.id.tv_share_title);
	}

	private void initData() {
		tvTimeTitle.setText("分享时段");
	}

	/**
	 * 返回选中的星期,以1-7代表
	 * 
	 * @return
	 */
	public List<Integer> getCheckedWeek() {
		// The same list instance is cleared and refilled on each call, so a list kept from an
		// earlier call changes too.
		weekList.clear();
		// Box one maps to 1 through box seven to 7; for example, boxes two and five checked give
		// [2, 5].
		if (cbWeekOne.isChecked()) {
			weekList.add(1);
		}
		if (cbWeekTwo.isChecked()) {
			weekList.add(2);
		}
		if (cbWeekThree.isChecked()) {
			weekList.add(3);
		}
		if (cbWeekFour.isChecked()) {
			weekList.add(4);
		}
		if (cbWeekFive.isChecked()) {
			weekList.add(5);
		}
		if (cbWeekSix.isChecked()) {
			weekList.add(6);
		}
		if (cbWeekSeven.isChecked()) {
			weekList.add(7);
		}
		return weekList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_time:
			addTimeView();
			break;
		case R.id.rl_add_date:
			addDateView();

			break;

		default:
			break;
		}
	}

	private void addTimeView() {
		// Time rows use TYPE_ADD_TIME, so tapping their fields opens no picker and they keep the
		// default range set by TimeView.
		TimeView mTimeView = new TimeView(mContext, TimeView.TYPE_ADD_TIME);
		timeViews.add(mTimeView);
		llAddTimeParent.addView(mTimeView);
		mTimeView.setEnalbe(isEnable);
	}

	private void addDateView() {
		addDateView("", "");
	}

	/**
	 * Empty start or end strings leave the row's default range in place. Non-empty ones replace it
	 * after the row has been added to the layout.
	 */
	private void addDateView(String startTime, String endTime) {
		TimeView mTimeView = new TimeView(mContext, TimeView.TYPE_ADD_DATE);
		mTimeView.setTitle("权限日期");
		dateViews.add(mTimeView);
		llAddDateParent.addView(mTimeView);
		if (!StringUtils.isEmpty(startTime)) {
			mTimeView.setStartTime(startTime);
		}
		if (!StringUtils.isEmpty(endTime)) {
			mTimeView.setEndTime(endTime);
		}

		mTimeView.setEnalbe(isEnable);
	}

	/**
	 * 获取权限时间段,取第一个选中的时间段
	 * 
	 * @return
	 */
	public SharePeriod getTimes() {
		// Throws when no time row is checked. timeViews is filled by addTimeView.
		return getData(timeViews).get(0);
	}

	/**
	 * 获取权限日期
	 * 
	 * @return
	 */
	public List<SharePeriod> getDate() {
		return getData(dateViews);
	}

	/**
	 * Only rows whose check box is ticked are copied, in the order they were added; the result is
	 * an empty list when none are ticked.
	 */
	private List<SharePeriod> getData(List<TimeView> mList) {
		List<SharePeriod> periodList = new ArrayList<>();
		for (TimeView mTimeView : mList) {
			if (mTimeView.isCheck()) {
				SharePeriod mPeriod = new SharePeriod();
				mPeriod.sharestarttime = mTimeView.getStartTime();
				mPeriod.shareendtime = mTimeView.getEndTime();
				periodList.add(mPeriod);
			}
		}
		return periodList;
	}

	public void setSharePeriod(SharePeriod sharePeriod) {
		// TimeView trims stored times at the first space, so a value that includes a time of day
		// keeps only its date part.
		addDateView(sharePeriod.sharestarttime, sharePeriod.shareendtime);
	}

}

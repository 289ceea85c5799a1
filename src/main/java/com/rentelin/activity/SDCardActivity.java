/*
 * Shows and manages the SD card of one device, passed in the intent as "device". onCreate shows
 * the space figures when stat is "ok" and asks the device for its auto-upload settings. The format
 * and apply buttons are disabled while a command is pending. Device replies arriving as message
 * 10000, keyed by "commandname", re-enable them, and a format also ends if the device goes
 * offline. Start and end times are picked in a TimePickerDialog and must pass check, which needs
 * the end after the start, before sendUpdateParams is called.
 */
package com.rentelin.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.StringUtils;
import com.rentelin.util.ToastUtils;

import java.util.Map;

public class SDCardActivity extends MyBaseActivity {

	private Button btFormatSD;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvMsg;
	private String stat;
	private Button btTimeSub;
	private CheckBox cbUpdateAuto;
	private SipInfo mSipinfo;

	/**
	 * Set to 0 for start or 1 for end before the picker opens, and read by onTimeSet to choose
	 * which field it fills.
	 */
	private int setStartOrEnd = 0;

	/**
	 * Becomes true the first time the picker opens and is never cleared. From then on,
	 * initUpdateParams ignores device values so they cannot overwrite the user's edits.
	 */
	private boolean isSetTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_stat);
		initTop();
		initView();
		initData();
		initMsg();

		// Must follow initData, because mSipinfo is only filled from the intent there.
		EncodeControl.sendGetRecordUpdate(mSipinfo);
	}

	/**
	 * Acts only for this device. A missing status or status 0 counts as offline, which restores
	 * the format button and reports a failed format if one was in progress.
	 */
	@Override
	protected void onStatusChanged(String sipId) {
		super.onStatusChanged(sipId);
		if (mSipinfo.sipId.equals(sipId)) { 
			boolean isDeviceOnline = true;
			// 状态改变的设备的在线状态
			if(SipInfoManager.getOnlineStatus(sipId) != null){
				// This local shadows the field; it is used only for the status check, and the
				// field keeps the device from the intent.
				SipInfo mSipinfo=SipInfoManager.getOnlineStatus(sipId);
				if (mSipinfo.status == 0) {
					isDeviceOnline = false;
				}
			}else{
				isDeviceOnline = false;
			}
			if (!isDeviceOnline) { // 设备不在线
				// A format button that can't be clicked means a format is pending, so the failure
				// toast appears only in that case.
				if (!btFormatSD.isClickable()) {
					ToastUtils.showToast(("设备不在线，sd格式化失败"));
				}
				btFormatSD.setText("格式化");
				btFormatSD.setClickable(true);
			}
		}
	}

	private void initMsg() {

		// Every format outcome restores the format button. For UpdateParamResponse every code
		// re-enables the apply button.
		mMsgCallBack = new MsgCallBack() {

			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
				case 10000:// 设备指令回复
					// The map must hold "commandname", because a switch on a null String throws.
					Map<String, String> keyValue = (Map<String, String>) data;
					String commanName = keyValue.get("commandname");
					switch (commanName) {
					case "format":// 设置格式化指令失败
						ToastUtils.showToast(("无法连接安全帽，sd格式化失败"));
						btFormatSD.setText("格式化");
						btFormatSD.setClickable(true);
						break;
					case "formatResponse":// 收到格式化结果
						// Here "response" must be present, since equals is called on it.
						// UpdateParamResponse compares the other way round, so it accepts a
						// missing value.
						if (keyValue.get("response").equals("200")) {
							btFormatSD.setText("格式化");
							btFormatSD.setClickable(true);
							ToastUtils.showToast(("sd格式化成功"));
						} else {
							ToastUtils.showToast(("sd格式化失败"));
							btFormatSD.setText("格式化");
							btFormatSD.setClickable(true);
						}
						break;

					case "getRecordParamRes":
						initUpdateParams(keyValue);
						break;
					case "getRecordParam":
						ToastUtils.showToast(("获取自动上传设置失败"));
						break;
					case "UpdateParam":
						ToastUtils.showToast(("设置自动上传参数失败"));
						btTimeSub.setClickable(true);
						btTimeSub.setText("应用");
						break;
					case "UpdateParamResponse":
						if ("200".equals(keyValue.get("response"))) {
							ToastUtils.showToast(("设置自动上传参数"));
						} else {
							ToastUtils.showToast(("设置自动上传参数失败"));
						}
						btTimeSub.setClickable(true);
						btTimeSub.setText("应用");
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

			}
		};
	}

	private void initUpdateParams(Map<String, String> keyValue) {
		if (!isSetTime) {
			String startTime = keyValue.get("starttime");
			String endTime = keyValue.get("endtime");
			String model = keyValue.get("updatemode");

			// Only "0" clears the checkbox; null or any other value checks it.
			if ("0".equals(model)) {
				cbUpdateAuto.setChecked(false);
			} else {
				cbUpdateAuto.setChecked(true);
			}
			// Times are shown only when both are non-empty, so a partial reply keeps the current
			// text.
			if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {

				tvStartTime.setText(startTime);
				tvEndTime.setText(endTime);
			}
		}

	}

	private void initData() {
		Intent mIntent = getIntent();
		mSipinfo = mIntent.getParcelableExtra("device");
		stat = mIntent.getStringExtra("stat");
		System.out.println("stat:" + stat);
		if ("ok".equals(stat)) {
			String total = mIntent.getStringExtra("total_space");
			// The figure shown first is the "free_space" extra, and the second is "total_space".
			String used = mIntent.getStringExtra("free_space");
			tvMsg.setText("可用/全部" + ":" + used + "/" + total);
		}
	}

	private void initView() {
		btFormatSD = (Button) findViewById(R.id.bt_format_sd);
		btFormatSD.setOnClickListener(this);
		tvMsg = (TextView) findViewById(R.id.tv_sd_msg);

		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		btTimeSub = (Button) findViewById(R.id.bt_submit_update);
		cbUpdateAuto = (CheckBox) findViewById(R.id.cb_update_auto);
		btTimeSub.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);

		setTopTitle(R.string.sd_stat_title);
	}

	private void refreshView() {
		tvMsg.setText("正在使用，实时保持录像视频");
		btFormatSD.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void clickBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_format_sd:
			// Stays disabled until a format reply or the offline handling in onStatusChanged turns
			// it back on.
			btFormatSD.setClickable(false);
			btFormatSD.setText("正在格式化...");
			EncodeControl.sendFormat(mSipinfo, "sd");
			break;
		case R.id.tv_start_time:
			setStartOrEnd = 0;
			showTimeDialog();
			break;
		case R.id.tv_end_time:
			setStartOrEnd = 1;
			showTimeDialog();
			break;
		case R.id.bt_submit_update:
			setUpdate();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示时间对话框
	 */
	private void showTimeDialog() {
		isSetTime = true;
		// The picker always opens at 08:00 in 24-hour mode, whatever the field holds. For example,
		// picking 9 and 5 gives "09:05".
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String time = "";
				if (hourOfDay < 10) {
					time += "0";
				}
				time += hourOfDay + ":";
				if (minute < 10) {
					time += "0";
				}
				time += minute;
				if (setStartOrEnd == 0) {
					tvStartTime.setText(time);
				} else {
					tvEndTime.setText(time);
				}
			}
		}, 8, 0, true).show();

	}

	/**
	 * 设置自动上传
	 */
	private void setUpdate() {
		String startTime = tvStartTime.getText().toString();
		String endTime = tvEndTime.getText().toString();
		if (!check(startTime, endTime)) {
			ToastUtils.showToast("结束时间应该大于开始时间，请重新先把");
		} else {
			check(startTime, endTime);
			btTimeSub.setClickable(false);
			btTimeSub.setText("设置...");
			// Sent as the string "1" when the checkbox is checked and "0" when it is not.
			int updatemode = 0;
			if (cbUpdateAuto.isChecked()) {
				updatemode = 1;
			}
			EncodeControl.sendUpdateParams(mSipinfo, startTime, endTime, updatemode + "");
		}

	}

	/**
	 * 检查结束时间(时:分)是否晚于开始时间
	 * 
	 * @param startTime
	 * @param endTime
	 * @return true 结束时间晚于开始时间
	 */
	private boolean check(String startTime, String endTime) {
		// Compares hours first, then minutes when the hours are equal. "08:30" against "08:15"
		// gives false, and equal times also give false. Both texts must split on ':' into numeric
		// parts, or parseInt throws.
		boolean flag = false;
		String[] start = startTime.split(":");
		String[] end = endTime.split(":");
		if (Integer.parseInt(start[0]) < Integer.parseInt(end[0])) {
			flag = true;
		} else if (Integer.parseInt(start[0]) == Integer.parseInt(end[0])) {
			if (Integer.parseInt(start[1]) < Integer.parseInt(end[1])) {
				flag = true;
			}
		}
		return flag;
	}

}

/*
 * Shows the details of one device that arrives as a Parcelable "sipInfo" extra. Every time the
 * screen resumes, it posts a lookup by that device's devid. The response bean is stored in
 * mDescriInfo, and onUpdateUi then copies the name, creation time and status into the text views.
 * initData must run in onCreate before onResume, because getDeviceInfo dereferences device.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.domain.DeviceDescriInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.http.HttpGetDeviceInfo;
import com.rentelin.util.OkHttpUtil;

/**
 * 设备详细信息
 * 
 * @ClassName: DeviceDetailActivity
 * 
 */
public class DeviceDetailActivity extends BaseActivity {

	private TextView tvAddTime;
	private TextView tvDeviceName;
	private TextView tvStatus;
	private TextView tvDeviceType;
	private SipInfo device;
	private DeviceDescriInfo mDescriInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		initData();
		initTop();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume, not only in onCreate, means the labels are refreshed
		// whenever the user comes back to this screen.
		getDeviceInfo(device.devid);
	}

	private void getDeviceInfo(String deviceId) {
		OkHttpUtil.post(new HttpGetDeviceInfo(deviceId),
				new OkHttpUtil.HttpDataCallback<DeviceDescriInfo>() {
					@Override
					public void onResponseBean(
							DeviceDescriInfo mDeviceDescriInfo) {
						// A null bean leaves the earlier mDescriInfo in place, so the screen keeps
						// the last good values instead of being cleared.
						if (mDeviceDescriInfo != null) {
							mDescriInfo = mDeviceDescriInfo;
						}
					}

					@Override
					public void onUpdateUi(boolean success, String response) {
						// Runs whatever the success flag is, so after a failed request the labels
						// show the previous response if one exists, or stay as the layout defined
						// them.
						if (mDescriInfo != null) {
							tvDeviceName.setText(mDescriInfo.devname);
							tvAddTime.setText(mDescriInfo.createtime);
							// Only devstatus 0 shows "正常"; every other value, such as 1 or -1,
							// shows "异常".
							if (mDescriInfo.devstatus == 0) {
								tvStatus.setText("正常");
							} else {
								tvStatus.setText("异常");
							}
						}
					}

					@Override
					public void onFail(String msg) {
						System.out.println("请求必须失败啊" + msg);
					}
				});

	}

	private void initData() {
		device = getIntent().getParcelableExtra("sipInfo");
	}

	private void initView() {
		setTitle("设备详细信息");
		setLeftImage(R.drawable.top_back);
		tvAddTime = (TextView) findViewById(R.id.tv_device_add_time);
		tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
		tvStatus = (TextView) findViewById(R.id.tv_device_status);
		tvDeviceType = (TextView) findViewById(R.id.tv_wear_hat_name);
		findViewById(R.id.iv_change_device_name).setOnClickListener(this);
		findViewById(R.id.iv_change_device_loc).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_change_device_name:
			Toast.makeText(this, "进入修改设备名称", Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_change_device_loc:
			Toast.makeText(this, "进入修改设备位置", Toast.LENGTH_SHORT).show();
			break;
		// Any other clicked id, including views registered by the base class, goes to clickBack.
		default:
			clickBack();
			break;
		}

	}
}

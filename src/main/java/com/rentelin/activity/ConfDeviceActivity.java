/*
 * Shows a device's serial number and lets the user either add the device to their account or go on
 * to InitDeviceActivity to put it on the network, using details passed in the starting Intent.
 * initData reads those extras once in onCreate; when no device IP is given, both buttons are
 * hidden and the passed msg is shown instead. Adding a device posts HttpAddDevice and, for a
 * device whose sip is not yet known, registers a SipInfo and sends a heart-beat broadcast. A
 * static Handler drives a hotspot-connect prompt that returns ten seconds after each
 * positive-button tap while watting is set.
 */
package com.rentelin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.DeviceInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.http.HttpAddDevice;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.XTUtils;

import java.lang.ref.WeakReference;

/**
 * 配置设备界面
 */
public class ConfDeviceActivity extends MyBaseActivity implements View.OnClickListener {
	private TextView serialNumTv;
	private Button connetNetBtn;
	private Button connetAddBtn;
	private String deviceId;
	private boolean prepare = false;
	private String devserial;
	private String deviceAp;
	private String deviceIp;
	private String devicename;
	private String apassword;
	private TextView noticeTv;
	private String msg;
	/**
	 * Gates the hotspot prompt: MSG_WATTING shows the dialog only while this is true, and the
	 * dialog's negative button sets it false, which ends the cycle.
	 */
	private boolean watting = false;
	private AlertDialog alert;

	public static final int SCAN_BC = 0x358;
	public static final int MSG_WATTING = 0x359;
	public static final int CONF_ENCODER = 0x360;
	private static final String ACTION_BLUETOOTH_CONNECT = "action_bluetooth_connect";

	
	public MyHandler mHandler = new MyHandler(this);
	
	/**
	 * The Handler is static and holds only a WeakReference, so pending delayed messages do not
	 * keep the activity alive. Messages that arrive after the activity is collected or destroyed
	 * are dropped.
	 */
	private static class MyHandler extends Handler{
		
		WeakReference<ConfDeviceActivity> activityRef;
		public MyHandler(ConfDeviceActivity activity){
			activityRef = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			ConfDeviceActivity activity = activityRef.get();
			if(activity != null && !activity.isDestroyed()){
				activity.handlerMessage(msg);
			}
		}
	}
	
	private void  handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_WATTING:
			if (watting) {
				// msg.obj carries the text to show, set when showAffirmWattingDialog queued the
				// message.
				showAffirmWattingDialog(msg.obj.toString());
			}
			break;

		default:
			break;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_device);
		initView();
		initData();
	}

	private void initView() {
		initTop();
		serialNumTv = (TextView) findViewById(R.id.tv_serial_num);
		connetNetBtn = (Button) findViewById(R.id.btn_connet_net);

		connetAddBtn = (Button) findViewById(R.id.btn_connet_add);

		noticeTv = (TextView) findViewById(R.id.tv_notice);
		connetNetBtn.setOnClickListener(this);
		connetAddBtn.setOnClickListener(this);
	}

	@Override
	protected void initTop() {
		super.initTop();
		setLeftImage(R.drawable.top_back);
		setTitle("\u914d\u7f6e\u8bbe\u5907");
	}

	private void initData() {
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		devserial = intent.getStringExtra("devserial");
		deviceAp = intent.getStringExtra("deviceAp");
		// prepare is read here, but the Intent built for InitDeviceActivity always sends true.
		prepare = intent.getBooleanExtra("prepare", false);
		deviceIp = intent.getStringExtra("deviceIp");
		devicename = intent.getStringExtra("deviceName");
		apassword = intent.getStringExtra("apassword");
		msg = intent.getStringExtra("msg");
		serialNumTv.setText(String.format(getResources().getString(R.string.serial_num), devserial));
		MyLogger.hLog().i("deviceIp:" + deviceIp);
		// Without a device IP neither action is offered, and the screen only shows the message
		// that was passed in.
		if (TextUtils.isEmpty(deviceIp)) {
			connetAddBtn.setVisibility(View.GONE);
			connetNetBtn.setVisibility(View.GONE);
			noticeTv.setVisibility(View.VISIBLE);
			noticeTv.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_connet_add:
			addDevice();
			break;
		case R.id.btn_connet_net:
			Intent intent = new Intent(ConfDeviceActivity.this, InitDeviceActivity.class);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("deviceAp", deviceAp);
			intent.putExtra("prepare", true);
			intent.putExtra("deviceIp", deviceIp);
			intent.putExtra("apassword", apassword);
			intent.putExtra("deviceName", devicename);
			startActivity(intent);
			break;
		}
	}

	private void showAffirmWattingDialog(String msg) {
		alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(msg)
				.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tries to join the hotspot named deviceAp and then queues MSG_WATTING for
						// ten seconds later. If watting is still set when it arrives, the dialog
						// returns with the queued text.
						WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						XTUtils.connectAp(manager, deviceAp, "123456789");
						Message obtainMessage = mHandler.obtainMessage(MSG_WATTING, "\u672a\u641c\u7d22\u5230\u5b89\u5168\u5e3d\u70ed\u70b9\uff0c\u8bf7\u786e\u8ba4\u5b89\u5168\u5e3d\u662f\u5426\u5f00\u542f");
						mHandler.sendMessageDelayed(obtainMessage, 10000);
					}
				}).setNegativeButton("\u653e\u5f03", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						watting = false;
					}
				}).show();
	}

	private void addDevice() {
		System.out.println("\u6dfb\u52a0\u8bbe\u5907\u7684\u53c2\u6570\uff0cdeviceId\uff1a" + deviceId + "--uid:" + sp.getString(ConstantsValues.UID, ""));
		OkHttpUtil.post(new HttpAddDevice(deviceId, sp.getString(ConstantsValues.UID, "")),
				new OkHttpUtil.HttpDataCallback<DeviceInfo>() {

					@Override
					public void onResponseBean(DeviceInfo deviceInfo) {
						System.out.println("\u6dfb\u52a0\u8bbe\u5907\u7684\u7ed3\u679c\uff1a" + deviceInfo);
						if (deviceInfo != null) {
							// Looks the device up by sip id; a device that is already known is
							// left as it is, and no broadcast is sent for it.
							SipInfo mSipInfo = SipInfoManager.getSipInfoById(deviceInfo.sip);
							if (mSipInfo == null) {
								SipInfo newSipInfo = new SipInfo();
								newSipInfo.deviceId = deviceInfo.deviceId;
								newSipInfo.devid = deviceInfo.devid;
								newSipInfo.sipId = deviceInfo.sip;
								newSipInfo.devserial = deviceInfo.devserial;
								newSipInfo.type = 1;
								newSipInfo.name = deviceInfo.deviceName;
								SipInfoManager.addDevice(newSipInfo);
								// The broadcast carries only the new device's sip id, under
								// "sipId".
								Intent intent = new Intent("action_device_heart_beat");
								intent.putExtra("sipId", deviceInfo.sip);
								sendBroadcast(intent);
							}
						}
					}

					@Override
					public void onFail(String msg) {
						// A failure is only logged, and the user is not told.
						System.out.println("onFail@@@@@@@@@@@@@@@@");
						System.out.println("\u8bf7\u6c42\u5fc5\u987b\u5931\u8d25\u554a"+msg);
					}
				});

	}
}

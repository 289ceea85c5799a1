/*
 * Shows the device's current version beside an offered new version and its notes. The Intent
 * provides the "update" flag, the "newVersion" AppVersion and the current "version" string. When
 * update is true the button opens DeviceStatusActivity with the new version's url and the device,
 * and that activity sends the update. Otherwise the button reads "返回" and just closes the screen.
 * An "updateResponse" reply seen here shows a success or failure toast.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.domain.AppVersion;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * 安全帽升级界面
 */
public class HatUpdateActivity extends MyBaseActivity {

	private Button btUpdate;
	private boolean update;
	private SipInfo mSipInfo;
	private TextView tvUpdateMsg;
	private TextView tvNewVersion;
	private TextView tvOldVersion;
	private AppVersion hatVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hat_update);
		initTop();
		// initView must run before initData, because initData writes into the text views found
		// there.
		initView();
		initData();
		initMsg();
	}

	private void initView() {
		tvOldVersion = (TextView) findViewById(R.id.tv_version);
		tvNewVersion = (TextView) findViewById(R.id.tv_version_new);
		tvUpdateMsg = (TextView) findViewById(R.id.tv_update_msg);
		btUpdate = (Button) findViewById(R.id.btn_hat_update);
		btUpdate.setOnClickListener(this);
		setTopTitle(R.string.hat_update_title);
	}

	private void initData() {
		Intent mIntent = getIntent();
		mSipInfo = mIntent.getParcelableExtra("device");
		update = mIntent.getBooleanExtra("update", false);
		Serializable newVersion = mIntent.getSerializableExtra("newVersion");
		// Without a "newVersion" extra, hatVersion stays null and the new-version fields keep
		// their layout text.
		if (newVersion != null) {
			hatVersion = (AppVersion) newVersion;
			tvNewVersion.setText(hatVersion.versionName);
			tvUpdateMsg.setText("更新说明:\n" + hatVersion.info);
		}

		// A missing "update" extra defaults to false, so the button becomes a plain back button.
		if (!update) {
			btUpdate.setText("返回");
		}

		String oldVersion = mIntent.getStringExtra("version");
		tvOldVersion.setText(oldVersion);

	}

	@Override
	protected void clickBack() {
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_hat_update:
				if (update) {
					//更新
					Intent mIntent = new Intent(this, DeviceStatusActivity.class);
					mIntent.putExtra("updateUrl", hatVersion.url);
					mIntent.putExtra("device", mSipInfo);
					startActivity(mIntent);
				} else {
					finish();
				}
		        break;
			default:
				break;
		}

	}

	private void initMsg() {
		mMsgCallBack = new MsgCallBack() {
			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
					case 10000:
						Map<String, String> keyValue = (Map<String, String>) data;
						//通知响应信令消息
						commandSipMsg(keyValue);
						break;
					default:
						break;
				}
			}
		};
	}

	private void commandSipMsg(Map<String, String> keyValue) {

		String commandName = keyValue.get("commandname");
		switch (commandName) {
			//响应请求
			case "updateResponse":
				String updateResponse = keyValue.get("response");
				// Only a response of exactly "200" counts as success; any other value, including a
				// missing key, shows the failure toast.
				if ("200".equals(updateResponse)) {
					Toast.makeText(getApplicationContext(), "升级成功", Toast.LENGTH_SHORT).show();
					MyLogger.hLog().i("升级成功");
				} else {
					Toast.makeText(getApplicationContext(), "升级失败", Toast.LENGTH_SHORT).show();
					MyLogger.hLog().i("升级失败");
				}
				break;
			default:
				break;
		}

	}
}

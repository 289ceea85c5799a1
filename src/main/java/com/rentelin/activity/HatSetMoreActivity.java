/*
 * Screen with one button that restarts the device passed in as "device". Pressing it sends the
 * restart command, then disables the button and shows progress text. The button is re-enabled by
 * any of three replies: a restartstatus reply, a restart message, or a code 10002 status change
 * for the same sipId. Each of these also shows a toast.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.MyLogger;
import com.rentelin.util.ToastUtils;

import java.util.Map;

/**
 * 安全帽更多界面
 */
public class HatSetMoreActivity extends MyBaseActivity {

	private SipInfo mSipinfo;
	private Button btRestart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hat_set_more);
		// initTop runs before initView, which sets the top title.
		initTop();
		initView();
		initData();
		initMsg();
	}

	private void initData() {
		mSipinfo = getIntent().getParcelableExtra("device");
	}

	private void initView() {
		btRestart = (Button) findViewById(R.id.btn_restart);
		btRestart.setOnClickListener(this);
		setTopTitle(R.string.hat_set_more);
	}

	private void initMsg() {
		mMsgCallBack = new MsgCallBack() {
			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
				case 10000:
					Map<String, String> params = (Map<String, String>) data;
					commandMsg(params);
					break;
				case 10002:
					String id = (String) data;
					// Status changes for other devices are ignored; a match counts as a successful
					// restart.
					if (mSipinfo.sipId.equals(id)) {
						ToastUtils.showToast("重启设备成功");
						btRestart.setClickable(true);
						btRestart.setText("重启设备");
						MyLogger.hLog().i("重启设备成功MSG_STAT_CHANGE");
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void commandMsg(Map<String, String> params) {
		switch (params.get("commandname")) {
			case "restartstatus":
				// Only a response of exactly "200" counts as success. Either way the button is
				// re-enabled so the user can retry.
				if ("200".equals(params.get("response"))) {
					ToastUtils.showToast("重启设备成功");
					MyLogger.hLog().i("重启设备成功RESTART_RESPONSE");
				} else {
					ToastUtils.showToast("重启设备失败，请检查网络连接");
					MyLogger.hLog().i("重启设备失败，请检查网络连接RESTART_RESPONSE");
				}
				btRestart.setClickable(true);
				btRestart.setText("重启设备");
				break;
			// A "restart" message is treated as a failed restart.
			case "restart":
				btRestart.setClickable(true);
				btRestart.setText("重启设备");
				ToastUtils.showToast("重启设备失败，请检查网络连接");
				MyLogger.hLog().i("重启设备失败，请检查网络连接RESTART_COMMAND");
				break;
			default:
				break;
		}
	}

	@Override
	protected void clickBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_restart:
			//重启设备
			EncodeControl.sendReStart(mSipinfo);
			// setClickable(false) blocks repeat presses until one of the replies above arrives.
			btRestart.setClickable(false);
			btRestart.setText("正在重启...");
			break;
		default:
			break;
		}
	}

}

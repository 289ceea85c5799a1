/*
 * Drives one configuration run against a single device and reports its progress. onCreate reads
 * the device and the run's parameters from the launching Intent, and initData sends one command: a
 * firmware update, a network change or a video-parameter change. Replies arrive through
 * mMsgCallBack: code 10000 goes to commandSipMsg, and code 10002 is a status change for a device
 * id. A 200 reply to a network or video change sends a restart and moves the status view to step
 * 2. onStatusChanged moves it to step 3 once the device reports online. Failures and going online
 * both return to MainActivity after a short delay.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.view.Dialog_TextView;
import com.rentelin.view.StatusView;

import java.util.Map;

/**
 * desc	：设置设备状态（配置视频参数信息/配置网络信息）界面
 */
public class DeviceStatusActivity extends MyBaseActivity {

	/**
	 * Main-thread handler for both delayed jobs: the 2000 ms return to MainActivity and the 60000
	 * ms notice dialog. Nothing in this class removes its posted runnables.
	 */
	Handler mHandler = new Handler();
	/**
	 * 延迟吐丝时间
	 */
	public static final int DELAY_TO_ACTIVITY_MAIN_TIME = 2000; //延迟多长时间吐丝
	/**
	 * Wait, in milliseconds, after a successful video or network reply before the continue-waiting
	 * dialog is shown.
	 */
	public static final int DELAY_NOTICE_DIALOG = 60000; //延迟多长时间提示


	/**
	 * Set only by a 200 netconfResponse. Together with isContinueWait it decides in commandSipMsg
	 * whether the notice dialog is scheduled.
	 */
	private boolean isSetNetConfSucc = false;

	private boolean isSetVideoParamsSucc = false;

	private boolean isRestartStatusSucc = false;

	/**
	 * Set when the user picks "mButton1" in the dialog, or presses back while the dialog is
	 * showing. A pending notice runnable then shows nothing.
	 */
	private boolean isContinueWait = false;

	/**
	 * Makes delayShowNoticeDialog post its runnable at most once, although commandSipMsg calls it
	 * after every message once a success flag is set.
	 */
	private boolean isNoticeDialogPosted = false;

	private StatusView mStatusView;
	private ProgressBar mPb;
	private TextView mNotiveTv;

	private Dialog_TextView mDialog;
	private int netType;
	private String ssid;
	private String pwd;
	private SipInfo dev;
	private String lresolution;
	private String lframerate;
	private String lbitrate;
	private String updateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_status);
		// initData must run before initView, because initView picks the step-1 label from
		// updateUrl. initData also sends the device command, so the request goes out during
		// onCreate.
		initData();
		initMsg();
		initView();

	}

	private void initView() {
		initTop();
		mStatusView = (StatusView) findViewById(R.id.statusView);
		mPb = (ProgressBar) findViewById(R.id.pb);
		mNotiveTv = (TextView) findViewById(R.id.tv_notice);
		// Step 1 gets the "升级" label only for an update run. Configuration runs keep the view's
		// default label.
		if(TextUtils.isEmpty(updateUrl)) {
			mStatusView.setStatus(1);
		} else {
			mStatusView.setStatus(1, "升级");
		}
		setTopTitle(R.string.device_status);
	}

	private void initData() {

		Intent intent = getIntent();
		dev = intent.getParcelableExtra("device");
		// If the extra is missing, netType keeps its field default of 0.
		netType = intent.getIntExtra("netType", netType);
		ssid = intent.getStringExtra("ssid");
		pwd = intent.getStringExtra("pwd");
		lresolution = intent.getStringExtra("resolution");
		lframerate = intent.getStringExtra("framerate");
		lbitrate = intent.getStringExtra("bitrate");
		updateUrl = intent.getStringExtra("updateUrl");

		MyLogger.hLog().i("netType:"+netType);
		MyLogger.hLog().i("ssid:"+ssid);
		// The password is never logged: an empty one logs as "", any other as asterisks.
		MyLogger.hLog().i("pwd:"+(TextUtils.isEmpty(pwd) ? "" : "******"));
		MyLogger.hLog().i("dev:"+dev);
		MyLogger.hLog().i("lresolution:"+lresolution);
		MyLogger.hLog().i("lframerate:"+lframerate);
		MyLogger.hLog().i("lbitrate:"+lbitrate);

		// Exactly one command is sent, chosen in this order. A non-empty updateUrl wins. Otherwise
		// an empty or missing resolution means a network change, and anything else means a video
		// change.
		if(!TextUtils.isEmpty(updateUrl)) {
			sendUpdate();
		}else if(TextUtils.isEmpty(lresolution)) {
			setParamsNet();
		} else {
			setParamsVideo();
		}
	}

	private void initMsg() {
		mMsgCallBack = new MsgCallBack() {
			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
					case 10000:
						// Code 10000 carries the parsed command as a string map whose
						// "commandname" key selects the case below.
						Map<String, String> keyValue = (Map<String, String>) data;
						//通知响应信令消息
						commandSipMsg(keyValue);
						break;
					case 10002:
						//状态改变消息，修改界面显示
						String id = (String) data;
						// Only status changes for this screen's device move the view to step 2.
						if(dev.sipId.equals(id)) {
							MyLogger.hLog().i("重启设备成功");
							mStatusView.setStatus(2);
						}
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
		    // The request-named cases ("setVideoParams", "update", "netconf", "restart") are only
		    // logged and change no state; outcomes come from the response cases.
		    case "setVideoParams":
				MyLogger.hLog().i("与安全帽连接失败，请检查网络连接");
				break;
			case "update":
				MyLogger.hLog().i("修改安全帽网络失败，请检查网络连接");
				break;
			//响应请求
			case "setVideoParamsRes":
				String response = keyValue.get("response");
				// Success means a response of exactly "200". Any other value, including a missing
				// key, shows a toast and schedules the return to MainActivity 2000 ms later.
				if("200".equals(response)) {
					MyLogger.hLog().i("修改视频参数成功");
					//修改成功，重启下设备
					EncodeControl.sendReStart(SipInfoManager.getSipInfoById(dev.sipId));
					//更新UI
					isSetVideoParamsSucc = true;
					mStatusView.setStatus(2);
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.set_video_params_failed), Toast.LENGTH_SHORT).show();
					isSetVideoParamsSucc = false;
					delayGoToActivityMain();
				}
				break;
			case "netconf":
				MyLogger.hLog().i("修改安全帽网络失败，请检查网络连接");
				break;
			case "netconfResponse":
				String netResponse = keyValue.get("response");
				// On "200" a restart is sent for the device found again by sipId. The device
				// coming back online then reaches onStatusChanged, which finishes the run.
				if("200".equals(netResponse)) {
					MyLogger.hLog().i("配置网络成功，正在重启设备");
					//修改成功，重启下设备
					EncodeControl.sendReStart(SipInfoManager.getSipInfoById(dev.sipId));
					//更新UI
					isSetNetConfSucc = true;
					mStatusView.setStatus(2);
				}else {
					MyLogger.hLog().i("修改安全帽网络失败，请检查网络连接");
					Toast.makeText(getApplicationContext(), getString(R.string.set_net_params_failed), Toast.LENGTH_SHORT).show();
					isSetNetConfSucc = false;
					delayGoToActivityMain();
				}
				break;
			//升级响应
			case "updateResponse":
				String updateResponse = keyValue.get("response");
				// A successful update reply is not acted on here. Only a non-200 reply shows a
				// toast and schedules the return.
				if(!"200".equals(updateResponse)) {
					Toast.makeText(getApplicationContext(), getString(R.string.set_update_params_failed), Toast.LENGTH_SHORT).show();
					delayGoToActivityMain();
				}
				break;
			case "restartstatus":

				String restartStatus = keyValue.get("response");
				if("200".equals(restartStatus)) {
					MyLogger.hLog().i("重启设备成功");
					//更新UI
					mStatusView.setStatus(2);
				}else {
					MyLogger.hLog().i("重启设备失败，请检查网络连接");
				}
				break;
			case "restart":
				MyLogger.hLog().i("重启设备失败，请检查网络连接");
				break;
			default:
				break;
		}

		//更改UI
		if(isSetVideoParamsSucc || (isSetNetConfSucc && !isContinueWait)) { //如果配置视频参数成功/或者配置网络参数成功且用户未选择继续等待
			delayShowNoticeDialog();
		}
	}

	@Override
	protected void clickBack() {
		// isContinueWait is set first, so a still-pending notice runnable does nothing after the
		// screen closes.
		if(mDialog != null && mDialog.isShowing()) {
			isContinueWait = true;
			mDialog.dismiss();
			mDialog = null;
		}
		finish();
	}

	private void sendUpdate() {
		MyLogger.hLog().i("sendUpdate");
		EncodeControl.sendUpdate(dev, updateUrl);
	}

	private void setParamsNet() {
		MyLogger.hLog().i("setParamsNet");
		EncodeControl.sendSetNetConf(dev, netType, Uri.encode(ssid), pwd);
	}

	private void setParamsVideo() {
		MyLogger.hLog().i("setParamsVideo");
		EncodeControl.sendSetVideoParams(dev,lresolution,lframerate,lbitrate);
	}

	protected void reboot() {
		MyLogger.hLog().i("reboot");
		EncodeControl.sendReStart(SipInfoManager.getSipInfoById(dev.sipId));
	}

	/**
	 * 延迟几秒回到首页
	 */
	private void delayGoToActivityMain() {
		// After 2000 ms any open dialog is dismissed and MainActivity is started over this
		// finished screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				Intent intent = new Intent(DeviceStatusActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, DELAY_TO_ACTIVITY_MAIN_TIME);
	}

	/**
	 * 延迟显示提示对话框
	 */
	private void delayShowNoticeDialog() {
		if(isNoticeDialogPosted) {
			return;
		}
		isNoticeDialogPosted = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the runnable fires, 60 s later, not when it is posted, so
				// a later choice to keep waiting still suppresses the dialog.
				if(!isContinueWait) {
					//显示继续等待对话框
					showContinueWaitDialog();
				}
			}
		}, DELAY_NOTICE_DIALOG);
	}

	/**
	 * 显示继续等待对话框
	 */
	private void showContinueWaitDialog() {
		String content = "上线需要较长的时间";
		// The 60 s runnable can fire after the activity is destroyed, and this check skips
		// building a dialog then.
		if(!isDestroyed()) {
			mDialog = new Dialog_TextView(this, content, "继续等待", "返回首页", new Dialog_TextView.DialogTextViewCall() {
				@Override
				public void setResult(String text) {
					// The result string "mButton1" keeps the user on this screen and stops further
					// prompts. Any other result goes back to MainActivity.
					if("mButton1".equals(text)) {
						isContinueWait = true;
					} else {
						Intent intent = new Intent(DeviceStatusActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
			mDialog.show();
		}
	}

	@Override
	protected void onStatusChanged(String id) {
		super.onStatusChanged(id);

		MyLogger.hLog().i("id:"+id);
		SipInfoManager.getSipInfoById(id);
		SipInfo onLineInfo = SipInfoManager.getOnlineStatus(id);
		// A null online record counts as status 0, meaning not online.
		int status = onLineInfo == null ? 0 : onLineInfo.status;
		MyLogger.hLog().i("onStatusChanged");
		// Only a non-zero status for this screen's device ends the run: step 3, a success notice,
		// then the delayed return to MainActivity.
		if(status != 0 && dev.sipId.equals(id)) {
			mStatusView.setStatus(3);
			mNotiveTv.setText(R.string.device_onling_succ);
			MyLogger.hLog().i("device_onling_succ");
			delayGoToActivityMain();
		}
	}


}

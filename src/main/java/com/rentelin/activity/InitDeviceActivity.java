/*
 * Connects the phone to the device hotspot named by deviceAp, then logs in to the device over HTTP
 * at deviceIp and opens ConfEncoderActivity on success. The connect button checks the cached scan
 * list and the current connection. It then either logs in at once or runs connectAp on a
 * background task, which turns Wi-Fi on, reuses a saved network or asks NetUtil to join. Login can
 * start from onClick, from connectAp when the phone is already joined, or from netWorkStateChange
 * when the connected SSID later matches. These paths share the watting flag, the spinner and the
 * alert, and a supplicant broadcast with error code 1 goes through mHandler to a dialog about the
 * saved network.
 */
package com.rentelin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.HttpRequestUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.NetUtil;
import com.rentelin.util.XTUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class InitDeviceActivity extends MyBaseActivity implements
		View.OnClickListener {

	/**
	 * True from the moment a join request is issued until login finishes or the user gives up;
	 * handlerMessage shows the waiting dialog for MSG_WATTING only while this is set.
	 */
	private boolean watting;
	/**
	 * Spinner shown while connecting to the device, bound to this instance.
	 */
	private ProgressDialog dialog;
	/**
	 * Device identity and hotspot credentials, copied from the launching intent in initData and
	 * read by the connect and login tasks.
	 */
	private String deviceId;
	private String deviceAp;
	private String deviceIp;
	private String deviceName;
	private String apassword;
	private WifiManager wifiManager;
	private boolean prepare;
	private WifiInfo wifyInfo;
	/**
	 * Shares the scan list held in ConstantsValues at construction time; when it is null the
	 * hotspot search is skipped and isFindAp keeps its previous value.
	 */
	private List<ScanResult> wifiScanResults = ConstantsValues.WIFI_SCAN_RESULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_device);
		initView();
		initData();
	}

	private void initView() {
		initTop();
		findViewById(R.id.btn_conf_net).setOnClickListener(this);
		dialog = new ProgressDialog(this, 3);
		dialog.setMessage("正在连接设备，请稍后...");
	}

	@Override
	protected void initTop() {
		super.initTop();
		setLeftImage(R.drawable.top_back);
		setTitle("初始化设备");
	}

	private void initData() {
		// The receiver is created here because onCreate runs before onResume, which registers it.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceAp = intent.getStringExtra("deviceAp");
		MyLogger.hLog().i("deviceAp:" + deviceAp);
		prepare = intent.getBooleanExtra("prepare", false);
		deviceIp = intent.getStringExtra("deviceIp");
		apassword = intent.getStringExtra("apassword");
		deviceName = intent.getStringExtra("deviceName");
		receiver = new WifiConnectBroadcastReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conf_net:
			// Sets isFindAp when any scanned SSID equals deviceAp; a match is never reset to false
			// here.
			if (wifiScanResults != null) {
				for (int i = 0; i < wifiScanResults.size(); i++) {
					ScanResult scanResult = wifiScanResults.get(i);
					String sSID = scanResult.SSID;
					if (deviceAp.equals(sSID)) {
						MyLogger.hLog().i("deviceAp.equals(sSID):" + deviceAp);
						isFindAp = true;
					}
				}
			}
			MyLogger.hLog().i("isFindAp:" + isFindAp);
			if (isFindAp) {
				wifyInfo = wifiManager.getConnectionInfo();
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mActiveInfo = mConnectivityManager
						.getActiveNetworkInfo();
				// Both the Wi-Fi info and an active network must exist before the phone counts as
				// joined to the hotspot.
				if (wifyInfo != null && mActiveInfo != null) {
					MyLogger.hLog().i("bssid:" + wifyInfo.getBSSID());
					String macAddress = wifyInfo.getMacAddress();
					MyLogger.hLog().i("macAddress:" + macAddress);
					MyLogger.hLog().i("speed" + wifyInfo.getLinkSpeed());
					String ssid = formatSsid(wifyInfo.getSSID());
					MyLogger.hLog().i("我连接的ssid：" + ssid);
					MyLogger.hLog().i("deviceAp:" + deviceAp);
					// Already on the device hotspot, so any pending wait is cancelled and login
					// starts without a reconnect.
					if (ssid.equals(deviceAp)) {
						MyLogger.hLog().i("ssid.equals(deviceAp)");
						watting = false;
						mHandler.removeMessages(MSG_WATTING);
						prepare = false;
						loginDevice(deviceIp);
						return;
					}
				}
				// Not joined yet, so the spinner stays up until loginDevice or the failure path of
				// connectAp dismisses it.
				dialog.show();
				connectAp(apassword);
			}else{
				showAffirmWattingDialog("未搜索到安全帽热点，请确认安全帽是否在身边且开启！");
			}
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}

	/**
	 * Result codes from doInBackground: 1 means already joined and login started, 0 means a join
	 * was requested and the flow now waits for a network change, and -2 means NetUtil.connectAp
	 * returned a negative value.
	 */
	private void connectAp(final String password) {
		new AsyncTask<Void, Void, Integer>() {

			protected Integer doInBackground(Void... params) {
				wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// NetUtil.closedAp runs before Wi-Fi is turned on.
				NetUtil.closedAp(wifiManager);
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
					// Blocks the worker in 100 ms steps while the radio reports ENABLING.
					while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Polls once a second, at most 10 times, until XTUtils.isExit returns true for
					// deviceAp; after 10 failures it goes on regardless.
					int trycount = 10;
					while ((trycount--) > 0
							&& !XTUtils.isExit(wifiManager, deviceAp)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Stays 0 when getConnectionInfo returns null, so that case is treated like a
				// pending join.
				int result = 0;
				wifyInfo = wifiManager.getConnectionInfo();
				if (wifyInfo != null) {
					String ssid = formatSsid(wifyInfo.getSSID());
					MyLogger.hLog().i("当前我连接的:" + ssid);
					MyLogger.hLog().i("deviceAp:" + deviceAp);
					ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mInfo = mConnectivityManager
							.getActiveNetworkInfo();
					if (deviceAp.equals(ssid) && mInfo != null) {
						MyLogger.hLog().i("编码器与我的ssid一致，登录编码器");
						prepare = false;
						loginDevice(deviceIp);
						return 1;
					} else {
						// Above API 16 a network already saved for deviceAp is enabled directly
						// instead of adding a new configuration.
						if(Build.VERSION.SDK_INT>16){
							WifiConfiguration existWifiConf = getExistWifiConf();
							if(existWifiConf!=null){
								wifiManager.enableNetwork(existWifiConf.networkId, true);
								watting = true;
								return 0;
							}
						}
						
						int connectAp = NetUtil.connectAp(wifiManager, deviceAp,
								password);
						MyLogger.hLog().i("connectAp的结果：" + connectAp);
						// Any non-negative value from NetUtil.connectAp counts as a started join,
						// for example 3 gives result 0 and -1 gives -2.
						if (connectAp >= 0) {
							result = 0;
							watting = true;
						} else
							result = -2;
					}
				}

				return result;
			}

			// Runs on the UI thread; failures dismiss the spinner and show a toast and a notice,
			// while result 0 keeps the spinner up for the coming connection.
			protected void onPostExecute(Integer result) {
				prepare = false;
				if (result < 0) {
					dialog.dismiss();
					Toast.makeText(InitDeviceActivity.this, "连接编码器失败",
							Toast.LENGTH_LONG).show();
					if (result == -1) {
						showNotice("wifi自动开启失败,请开启wifi后重试");
					} else if (result == -2) {
						showNotice("未搜索到安全帽热点，请确认安全帽是否在身边且开启！");
					}
				} else if (result == 0) {
					prepare = true;
					// Repeats the scan-list check, so a missing hotspot replaces the spinner with
					// the retry-or-give-up dialog.
					if (wifiScanResults != null) {
						for (int i = 0; i < wifiScanResults.size(); i++) {
							ScanResult scanResult = wifiScanResults.get(i);
							String sSID = scanResult.SSID;
							if (deviceAp.equals(sSID)) {
								isFindAp = true;
							}
						}
					}
					MyLogger.hLog().i("isFindAp："+isFindAp);
					if(!isFindAp){
						dialog.dismiss();
						showAffirmWattingDialog("未搜索到安全帽热点，请确认安全帽是否开启");
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Saved configurations store SSIDs wrapped in double quotes, so deviceAp is quoted before
	 * comparing, for example "cam" against "\"cam\"". Returns the first match or null.
	 */
	private WifiConfiguration getExistWifiConf(){
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration con : configuredNetworks) {
			if(con.SSID.equals("\""+deviceAp+"\""))
				return con;
		}
		return null;
	}

	@Override
	public void updateStatusUi() {

	}

	/**
	 * Tries HttpRequestUtils.login up to three times, then on the UI thread clears the waiting
	 * state and any alert, and opens ConfEncoderActivity with the device id, ip and name on
	 * success or shows a toast on failure.
	 */
	private void loginDevice(final String ip) {
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				// 获取本机IP
				WifiManager manager = (WifiManager) InitDeviceActivity.this
						.getSystemService(WIFI_SERVICE);
				WifiInfo info = manager.getConnectionInfo();
				// The address int holds the first octet in its low byte, so 0x0A01A8C0 becomes
				// 192.168.1.10.
				int i = info.getIpAddress();
				String localIp = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
						+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);

				// The short-circuit skips login once trycount hits 0, so there are at most three
				// calls 500 ms apart; success on the third try leaves trycount at 1.
				int trycount = 3;
				MyLogger.hLog().i("ip:" + ip);
				for (; trycount > 0
						&& !HttpRequestUtils.login(ip, "admin", "9999"); trycount--) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// trycount reaches 0 only when every attempt failed.
				if (trycount == 0) {
					return false;
				} else {
					return true;
				}
			}

			protected void onPostExecute(Boolean result) {

				dialog.dismiss();

				watting = false;
				mHandler.removeMessages(MSG_WATTING);
				// The retry dialog may still be open when login finishes, so it is closed here.
				if (alert != null && alert.isShowing()) {
					alert.dismiss();
				}
				if (result) {
					dialog.dismiss();
					Intent intent = new Intent(InitDeviceActivity.this,
							ConfEncoderActivity.class);
					intent.putExtra("sipId", deviceId);
					intent.putExtra("ip", ip);
					intent.putExtra("deviceName", deviceName);
					startActivity(intent);
				} else {
					Toast.makeText(InitDeviceActivity.this, "登录编码器失败",
							Toast.LENGTH_LONG).show();
					MyLogger.hLog().i("登录编码器失败");
				}

				super.onPostExecute(result);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Above API 16 getSSID wraps the name in quotes, so "\"cam\"" becomes cam; on older versions,
	 * or without both quotes, the value is returned as is. A null ssid throws.
	 */
	private static String formatSsid(String ssid) {
		String newSsid;
		if(Build.VERSION.SDK_INT>16&&ssid.startsWith("\"") && ssid.endsWith("\""))
			newSsid = ssid.substring(1, ssid.length()-1);
		else
			newSsid =ssid;
		return newSsid;

	}
	
	/********************************消息处理**************************************/
	
	public static final int ERROR_PASSWORD = 0x360;

	public static final int MSG_WATTING = 0x359;

	public MyHandler mHandler = new MyHandler(this);
	
	private boolean isFindAp = false;

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and drops messages once
	 * it is gone or destroyed.
	 */
	private static class MyHandler extends Handler {

		WeakReference<InitDeviceActivity> wr;

		public MyHandler(InitDeviceActivity activity) {
			wr = new WeakReference<InitDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			InitDeviceActivity activity = wr.get();
			if (activity != null && !activity.isDestroyed()) {
				activity.handlerMessage(msg);
			}
		}

	}

	private void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_WATTING:
			// A delayed wait message is ignored when login has finished or the user gave up in the
			// meantime.
			if (watting) {
				showAffirmWattingDialog(msg.obj.toString());
			}
			break;
		case ERROR_PASSWORD: //原密码错误
			showErrorPasswordDialog();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Supplicant state broadcasts are received only between onResume and onStop.
		IntentFilter filter = new IntentFilter(
				WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Watches supplicant state changes and posts ERROR_PASSWORD when the supplicantError extra
	 * equals 1; a missing extra reads as -1 and is ignored.
	 */
	private class WifiConnectBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				int errorcode = intent
						.getIntExtra("supplicantError", -1);
				if (errorcode == 1) {
					mHandler.sendEmptyMessage(ERROR_PASSWORD);
				}
			}
		}
	}

	private WifiConnectBroadcastReceiver receiver;
	private AlertDialog alert;
	private AlertDialog errorPasswordAlert;

	/**
	 * Shows a one-button message dialog.
	 */
	private void showNotice(String msg) {
		new AlertDialog.Builder(this, 3).setMessage(msg)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Keeps the dialog in alert so loginDevice can close it. Continue restarts the spinner and
	 * connectAp with the same password, and give up clears watting and hides the spinner.
	 */
	private void showAffirmWattingDialog(
			String msg) {
		alert = new AlertDialog.Builder(this, 3).setMessage(msg)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.show();
						connectAp(apassword);
					}
				}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						watting = false;
						if(dialog.isShowing())
							dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Hides the spinner, then builds a new dialog only when none is showing, so repeated
	 * broadcasts do not stack dialogs; its positive button opens the system Wi-Fi settings.
	 */
	private void showErrorPasswordDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (errorPasswordAlert == null || !errorPasswordAlert.isShowing()) {
			errorPasswordAlert = new AlertDialog.Builder(this, 3)
					.setMessage("原密码已失效,请删除原来保存的"+deviceAp)
					.setPositiveButton("前去删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转系统WIFI设置界面
									startActivity(new Intent("android.settings.WIFI_SETTINGS"));
								}
							}).setNegativeButton("忽略", null).show();
		}
	}

	/**
	 * Starts login whenever the reported connection's unquoted SSID equals deviceAp.
	 */
	@Override
	public void netWorkStateChange(WifiInfo wifiInfo) {

		if (wifiInfo != null) {
			String ssid = formatSsid(wifiInfo.getSSID());
			MyLogger.hLog().i("netWorkStateChange");
			MyLogger.hLog().i("deviceAp:"+deviceAp);
			MyLogger.hLog().i("ssid:"+ssid);
			if (ssid.equals(deviceAp)) {
				MyLogger.hLog().i("ssid.equals(deviceAp)");
				loginDevice(deviceIp);
			}
		}
	}

}

/*
 * Logs the user in over HTTP, stores the returned profile, then registers with the SIP platform
 * and turns SIP events and network changes into app-wide broadcasts. An ACTION_LOGIN broadcast
 * supplies credentials and calls startLogin. On success, saveEnvironmentData fills preferences and
 * the static SipManager state, the storage addresses and project list are requested, and sipInit
 * registers. When connectivity is lost the service marks itself offline, takes SipManager offline
 * and pauses downloads; when it returns, login runs again if auto-login is set. State is shared
 * through static ConstantsValues fields and XTApplication.sp.
 */
package com.rentelin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.rentelin.activity.BaseActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.callback.SipCallback;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.ObjectStorageAddr;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.domain.SipInfo;
import com.rentelin.domain.UserItem;
import com.rentelin.download.DownloadTask;
import com.rentelin.help.Keys_SHA;
import com.rentelin.http.HttpLogin;
import com.rentelin.sip.ConfUtil;
import com.rentelin.sip.SipManager;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.NetUtil;
import com.rentelin.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SipService extends Service
{

	public static final String EXTRA_MSG = "msg";
	public static final String EXTRA_SUCCESS = "success";
	public static final String EXTRA_SIP_ID = "sipId";
	public static final String EXTRA_SDP = "sdp";
	public static final String ACTION_RING_TERMINATED = "action_ring_terminated";
	public static final String ACTION_RING_SUCCESS = "action_ring_success";
	public static final String ACTION_PLAY_TERMINATED = "action_play_terminated";
	public static final String ACTION_PLAY_SUCCESS = "action_play_success";
	public static final String ACTION_ON_STATUS_CHANGED = "action_on_status_changed";
	/**
	 * Used for the HTTP login failure, the SIP registration result, a port conflict in sipInit and
	 * network loss, so listeners follow every login state through one action with EXTRA_SUCCESS
	 * and, on failure, EXTRA_MSG.
	 */
	public static final String ACTION_ON_LOGIN_SEREVER_PLATFORM = "action_on_login_serever_platform";
	public static final String ACTION_RECEIVE_INVITE_SUCCESS = "action_receive_invite";
	public static final String ACTION_LOGIN_SIP = "action_login_sip";
	public static final String ACTION_LOGIN = "action_login";
	public static final String ACTION_DEVICE_HEART_BEAT = "action_device_heart_beat";

	public static final String EXTRA_ACTIVE = "active";

	public static final String ACTION_MSG = "action_msg";

	/**
	 * Re-read from preferences on each ACTION_LOGIN; it gates every automatic re-login, both after
	 * failures and when the network comes back.
	 */
	private boolean autoLogin;

	/**
	 * Kept from the last ACTION_LOGIN intent and reused by every retry, since retries receive no
	 * new intent.
	 */
	private String username;
	private String password;
	/**
	 * sipPassword and sipport are set only when the login response has a detailUserNode; otherwise
	 * sipInit gets the earlier values, which start as null and 0.
	 */
	private String sipPassword;
	private int sipport;
	private SharedPreferences sp;
	private BroadcastReceiver receiver;

	private WifiManager wifiManager;

	private ArrayList<ProjectSimpleInfoPage> projectSimpleInfoPages;
	/**
	 * Stores the parsed pages in ConstantsValues.PROJECT_INFO_PAGE, then picks CHOOSED_PROJECT.
	 * Example: a saved id 7 is matched against every project of every page, and the search stops
	 * at the first projectId 7. A saved id that matches nothing leaves CHOOSED_PROJECT unchanged.
	 */
	OkHttpUtil.HttpCallback getProjectListCallback = new OkHttpUtil.HttpCallback()
	{

		@Override
		public void onResponse(String response)
		{
			MyLogger.hLog().i("response:" + response);
			projectSimpleInfoPages = JsonUtil.parseJsonToProjectList(response);
			MyLogger.hLog().i("parseJsonToProjectList:" + projectSimpleInfoPages);
			ConstantsValues.PROJECT_INFO_PAGE = projectSimpleInfoPages;
			String uid = XTApplication.sp.getString(ConstantsValues.UID, "");
			// The preference key is the uid itself, so each account keeps its own choice; -1 means
			// no choice has been saved.
			int chooseProjectId = XTApplication.sp.getInt(uid, -1);
			if (chooseProjectId != -1)// 之前选过项目
			{
				for (int i = 0; i < projectSimpleInfoPages.size(); i++)
				{
					ProjectSimpleInfoPage projectSimpleInfoPage = projectSimpleInfoPages.get(i);
					for (int j = 0; j < projectSimpleInfoPage.project.size(); j++)
					{
						ProjectSimpleInfo projectSimpleInfo = projectSimpleInfoPage.project.get(j);
						if (projectSimpleInfo.projectId == chooseProjectId)
						{
							ConstantsValues.CHOOSED_PROJECT = projectSimpleInfo;
							return;
						}
					}
				}
			}
			else
			// 默认第一个项目
			{
				if (projectSimpleInfoPages.size() > 0)
				{
					ProjectSimpleInfo defaultProject = projectSimpleInfoPages.get(0).project.get(0);
					ConstantsValues.CHOOSED_PROJECT = defaultProject;
				}
			}
		}

		@Override
		public void onUpdateUi(boolean success, String response)
		{
		}

		@Override
		public void onFail(String msg)
		{
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};
	/**
	 * Writes url_cmd under TELECOM_ADDRESS and url_snd under OOS_UPLOAD_ADDRESS. commit writes the
	 * preferences synchronously.
	 */
	OkHttpUtil.HttpCallback updateUserInfoCallback = new OkHttpUtil.HttpCallback()
	{

		@Override
		public void onResponse(String response)
		{
			MyLogger.hLog().i("response:" + response);
			ObjectStorageAddr objectStorageAddr = JsonUtil.parseJsonToObjectStorageAddr(response);
			MyLogger.hLog().i("objectStorageAddr:" + objectStorageAddr);
			SharedPreferences.Editor edit = XTApplication.sp.edit();
			edit.putString(ConstantsValues.TELECOM_ADDRESS, objectStorageAddr.url_cmd);
			edit.putString(ConstantsValues.OOS_UPLOAD_ADDRESS, objectStorageAddr.url_snd);
			edit.commit();
		}

		@Override
		public void onFail(String msg)
		{
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};

	/**
	 * Built without an explicit Looper, so it handles messages on the thread that constructs the
	 * service. It also schedules retryLogin.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sipHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			//播放成功
			case 80004:
				Intent playSuccess = new Intent(ACTION_PLAY_SUCCESS);
				sendBroadcast(playSuccess);
				break;
			//响铃成功
			case 80005:
				Intent ringSuccess = new Intent(ACTION_RING_SUCCESS);
				sendBroadcast(ringSuccess);
				break;
			//播放终止
			case 80006:
				Intent playTermindate = new Intent(ACTION_PLAY_TERMINATED);
				sendBroadcast(playTermindate);
				break;
			//响铃终止
			case 80007:
				Intent ringTermindate = new Intent(ACTION_RING_TERMINATED);
				sendBroadcast(ringTermindate);
				break;
			//注册sip的回调
			case 80003:
				Intent loginSipIntent = new Intent(ACTION_ON_LOGIN_SEREVER_PLATFORM);
				// A null payload ends the case with no broadcast; only Boolean results are
				// reported.
				if (msg.obj == null)
				{
					return;
				}
				else if (msg.obj instanceof Boolean)
				{
					boolean success = (Boolean) msg.obj;
					System.out.println("@@@收到注册sip的回调：" + msg.obj);
					loginSipIntent.putExtra(EXTRA_SUCCESS, success);
					// On failure, login runs again at once when the network is up and auto-login
					// is set. The failure broadcast is still sent afterwards.
					if (!success)
					{
						loginSipIntent.putExtra(EXTRA_MSG, "登录中心失败");
						if (netConnect)
						{
							if (autoLogin)
							{
								startLogin();
							}
						}
					}
					sendBroadcast(loginSipIntent);
				}
				break;
			//sip对方上下线的回调
			case 80021:
				System.out.println("@@@收到上下线sip的回调：" + msg.obj);
				Intent statusIntent = new Intent(ACTION_ON_STATUS_CHANGED);
				statusIntent.putExtra(EXTRA_SIP_ID, msg.obj.toString());
				sendBroadcast(statusIntent);
				break;
			//新消息到达的回调
			case 800271:
				MyLogger.hLog().i("NEW_MSG");
				MyLogger.hLog().i("ConstantsValues.gNewMsg:" + ConstantsValues.gNewMsgTable);
				// The stored message comes from the static ConstantsValues.gNewMsgTable, not from
				// msg.obj. The unread count rises only when no stored row has this message id, so
				// a repeated id replaces its row without being counted twice.
				List<CommonMsgTable> exitCommonMsgs = DbOperatorUtil.commonMsgIdQuery(SipService.this, ConstantsValues.gNewMsgTable.getMessageid());
				if (exitCommonMsgs.size() == 0)
				{
					ConstantsValues.gUnReadMsgNum++;
				}
				DbOperatorUtil.insertOrReplaceCommonMsgTable(SipService.this, ConstantsValues.gNewMsgTable);
				Intent newMsgIntent = new Intent(ACTION_MSG);
				sendBroadcast(newMsgIntent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts true and is updated only by CONNECTIVITY_ACTION; checked before any automatic
	 * re-login so that nothing is retried while offline.
	 */
	private boolean netConnect = true;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		MyLogger.logE("sipService", "oncreate");
		// These private preferences are read here only for LOGINFLAG; profile data is written to
		// XTApplication.sp instead.
		sp = getSharedPreferences("XTSafeHat", MODE_PRIVATE);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the service.
		initBroadcastReceiver();
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ConstantsValues.connectNet.set(true);
		unregisterReceiver(receiver);
	}

	private void initBroadcastReceiver()
	{
		receiver = new ServiceBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DEVICE_HEART_BEAT);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(ACTION_LOGIN);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		ConstantsValues.connectNet.set(true);
		registerReceiver(receiver, intentFilter);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Scan results arrive later as SCAN_RESULTS_AVAILABLE_ACTION and are stored by the
		// receiver.
		wifiManager.startScan();// 开始扫描附近WiFi
	}

	private class ServiceBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			System.out.println("接收到广播：" + action);
			if (ACTION_DEVICE_HEART_BEAT.equals(action))
			{
			}
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
				// The network counts as up only if an active network exists and its type matches
				// the broadcast's type. Example: Wi-Fi drops and mobile takes over. The TYPE_WIFI
				// broadcast sees an active TYPE_MOBILE network, takes the else branch and sets
				// netConnect false. A later TYPE_MOBILE broadcast then matches and triggers login.
				if (netInfo != null && netInfo.getType() == type)
				{
					netConnect = true;
					if (autoLogin)
					{
						startLogin();
					}
					if (type == ConnectivityManager.TYPE_MOBILE)
					{
						System.out.println("状态1或者状态8的后半段");
					}
					else if (type == ConnectivityManager.TYPE_WIFI)
					{
						System.out.println("状态2或者状态7的后半段");
					}
				}
				else
				{
					netConnect = false;
					// Only a session whose status is 1 is taken down: downloads are paused, status
					// is reset to 0, SipManager goes offline and a failure broadcast with "网络断开"
					// is sent.
					if (SipManager.me != null && SipManager.me.status == 1)
					{
						pauseDownload();
						if (SipManager.me != null)
							SipManager.me.status = 0;
						SipManager.offline();
						Intent statuIntent = new Intent(ACTION_ON_LOGIN_SEREVER_PLATFORM);
						statuIntent.putExtra(EXTRA_SUCCESS, false);
						statuIntent.putExtra(EXTRA_MSG, "网络断开");
						sendBroadcast(statuIntent);
					}
					if (netInfo == null)
					{
						if (type == ConnectivityManager.TYPE_MOBILE)
						{
							System.out.println("状态4");
						}
						else if (type == ConnectivityManager.TYPE_WIFI)
						{
							System.out.println("状态3或者状态8的前半段");
						}
					}
					else
					{
						System.out.println("状态7的前半段");
					}
				}
			}
			else if (ACTION_LOGIN.equals(action))
			{
				autoLogin = sp.getBoolean(ConstantsValues.LOGINFLAG, false);
				username = intent.getStringExtra("username");
				// The password extra uses the UNLOCKPWD key, the same key under which
				// saveEnvironmentData stores the password.
				password = intent.getStringExtra(ConstantsValues.UNLOCKPWD);
				MyLogger.hLog().i("username:" + username);
				startLogin();
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				MyLogger.hLog().i("网络状态改变");
				NetworkInfo netWorkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// On a Wi-Fi disconnect the current activity receives a null WifiInfo, and
				// downloads are paused even if no SIP session is active.
				if (netWorkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
				{
					MyLogger.hLog().i("wifi网络连接断开");
					// 需要刷新网络名称通知UI
					WifiInfo wInfo = null;
					if (BaseActivity.getCurrentActivity() != null)
					{
						BaseActivity.getCurrentActivity().netWorkStateChange(wInfo);
					}
					pauseDownload();
				}
				else if (netWorkInfo.getState().equals(NetworkInfo.State.CONNECTED))
				{
					WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					MyLogger.hLog().i("连接到网络 " + wifiInfo.getSSID());
					MyLogger.hLog().i("BaseActivity.getCurrentActivity():" + BaseActivity.getCurrentActivity());
					if (BaseActivity.getCurrentActivity() != null)
					{
						BaseActivity.getCurrentActivity().netWorkStateChange(wifiInfo);
					}

				}
			}
			else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))// 扫描到WiFi后保存扫描结果
			{
				// This uses the wifiManager field set in initBroadcastReceiver. The list is shared
				// through the static WIFI_SCAN_RESULT.
				List<ScanResult> scanResults = wifiManager.getScanResults();
				ConstantsValues.WIFI_SCAN_RESULT = scanResults;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// If the process is killed, the service is restarted and the last start intent is
		// redelivered. The intent itself is not read here; login is driven by broadcasts.
		return START_REDELIVER_INTENT;
	}

	/** A failed platform login of an auto-login user is tried again after a pause, not at once. */
	private Runnable retryLogin = new Runnable()
	{
		@Override
		public void run()
		{
			startLogin();
		}
	};

	/**
	 * Cancelling first keeps at most one delayed retry queued. The password is SHA1-hashed before
	 * posting. On success, saveEnvironmentData must run first, because getProjectList reads the
	 * UID it writes and sipInit uses the sipPassword and sipport it sets.
	 */
	private void startLogin()
	{
		sipHandler.removeCallbacks(retryLogin);
		Keys_SHA keys_sha = new Keys_SHA();
		String passwordSha1 = keys_sha.SHA1(password, false);
		OkHttpUtil.post(new HttpLogin(username, passwordSha1), new OkHttpUtil.HttpDataCallback<UserItem>()
		{
			@Override
			public void onResponseBean(UserItem mUserItem)
			{
				System.out.println("http登录mUserItem：" + mUserItem);
				MyLogger.hLog().i("mUserItem:" + mUserItem);
				saveEnvironmentData(mUserItem);
				MyLogger.hLog().i("sipport:" + sipport);
				getDownloadUrl();
				getProjectList();
				sipInit(sipPassword, sipport);
			}

			@Override
			public void onFail(String msg)
			{
				System.out.println("登录资源服务器失败：" + msg);
				Intent intent = new Intent(ACTION_ON_LOGIN_SEREVER_PLATFORM);
				intent.putExtra(EXTRA_SUCCESS, false);
				intent.putExtra(EXTRA_MSG, msg);
				sendBroadcast(intent);
				if (netConnect)
				{
					if (autoLogin)
					{
						// A failed HTTP login is retried after 5000 ms, only while the network is
						// up and auto-login is on.
						sipHandler.postDelayed(retryLogin, 5000);
					}
				}
			}
		});
	}

	/**
	 * Saves the profile to XTApplication.sp and sets the login flags. The nickname falls back to
	 * the username when empty. detailUserNode fields go both to preferences and, through
	 * initEnvironment, to the static SipManager state. Everything is committed together at the
	 * end.
	 */
	private void saveEnvironmentData(UserItem mUserItem)
	{
		String uid = String.valueOf(mUserItem.uid);
		MyLogger.hLog().i("uid:" + uid);
		ConstantsValues.isLoginSuccess = true;
		ConstantsValues.connectNet.set(true);
		SharedPreferences.Editor edit = XTApplication.sp.edit();
		edit.putString("username", username);
		if (TextUtils.isEmpty(mUserItem.nickname))
		{
			edit.putString("nickname", username);
		}
		else
		{
			edit.putString("nickname", mUserItem.nickname);
		}
		edit.putString("realname", mUserItem.realname);
		edit.putString(ConstantsValues.TELEPHONE, mUserItem.telephone);
		edit.putString(ConstantsValues.UID, uid);
		edit.putString(ConstantsValues.EMAIL, mUserItem.email);
		edit.putString(ConstantsValues.UNLOCKPWD, password);
		edit.putString(ConstantsValues.USER_PIC_URL, mUserItem.userpicurl);
		if (mUserItem.detailUserNode != null)
		{
			edit.putString(ConstantsValues.USER_ID, mUserItem.detailUserNode.userid);
			edit.putString("sipid", mUserItem.detailUserNode.sip);
			edit.putString("sippassword", mUserItem.detailUserNode.spassword);
			edit.putString("centername", mUserItem.detailUserNode.centername);
			edit.putString("centerip", mUserItem.detailUserNode.centerip);
			edit.putString("centerid", mUserItem.detailUserNode.centerid);
			// The node's sip value is passed as userid, so ConstantsValues.userId becomes the SIP
			// id.
			initEnvironment(mUserItem.detailUserNode.sip, mUserItem.detailUserNode.centername, mUserItem.detailUserNode.centerip, mUserItem.detailUserNode.centerid);
			sipPassword = mUserItem.detailUserNode.spassword;
			sipport = mUserItem.detailUserNode.sipport;
		}
		edit.commit();
	}

	private void getProjectList()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
		String getProjectMsgUrl = ConstantsValues.getHttpUrl("/Project/getProjectMsg");
		OkHttpUtil.post(getProjectMsgUrl, map, getProjectListCallback);
	}

	private void getDownloadUrl()
	{
		String getOosUploadPath = ConstantsValues.getHttpUrl("/File/getOOSUploadPath");
		HashMap<String, String> map = new HashMap<String, String>();
		OkHttpUtil.post(getOosUploadPath, map, updateUserInfoCallback);
	}

	private void initEnvironment(String userid, String centername, String centerip, String centerid)
	{
		ConstantsValues.userId = userid;
		// The local IP is read before building me because it is passed into that SipInfo;
		// updateLocalMediaIp runs after both endpoints are set.
		SipManager.localIp = NetUtil.getLocalIpAddress();
		SipManager.me = new SipInfo("自己", ConstantsValues.userId, SipManager.localIp, 0, 2);
		SipManager.server = new SipInfo(centername, centerid, centerip, 1, 3);
		ConfUtil.updateLocalMediaIp();
	}

	/**
	 * Calls resetStutus on every task in the shared ConstantsValues.mDownloadTasks map. It runs
	 * when connectivity is lost while online and on every Wi-Fi disconnect.
	 */
	private void pauseDownload()
	{
		Map<String, DownloadTask> mDownloadTasks = ConstantsValues.mDownloadTasks;
		Set<String> keySet = mDownloadTasks.keySet();
		MyLogger.hLog().i("断网");
		for (String string : keySet)
		{
			DownloadTask downloadTask = mDownloadTasks.get(string);
			downloadTask.resetStutus();
		}
	}

	private void sipInit(String sipPassword, int port)
	{
		// sipHandler is wrapped in the SipCallback given to SipManager, so SIP results reach the
		// handler above. Registration is attempted only when sipInit returns true; otherwise a
		// "端口占用" failure is broadcast.
		if (SipManager.sipInit(this, sipPassword, port, new SipCallback(sipHandler)))
		{
			SipManager.register();
		}
		else
		{
			Intent intent = new Intent(ACTION_ON_LOGIN_SEREVER_PLATFORM);
			intent.putExtra(EXTRA_SUCCESS, false);
			intent.putExtra(EXTRA_MSG, "端口占用");
			sendBroadcast(intent);
		}
	}
}

/*
 * Provides the shared base for the app's screens: every instance is tracked in a static list whose
 * last entry counts as the current screen, and each one registers its own broadcast receiver that
 * turns login, SIP, message, download and delete broadcasts into overridable hooks. It also wires
 * the header bar and the offline notice banner (tvNotify), and owns a wait dialog and the
 * new-message notification. Subclasses must call setContentView before initTop, because initTop
 * looks up the header and banner views that the setters and the banner methods use. Because every
 * live instance receives every broadcast, the handlers that must act once check that they are
 * running in the current activity.
 */
package com.rentelin.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.sip.SipManager;
import com.rentelin.util.BadgeUtil;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.StringUtils;
import com.rentelin.util.XTUtils;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private final static String ACTION_PLAY_SUCCESS = "action_play_success";
	private final static String ACTION_RING_SUCCESS = "action_ring_success";
	public static final String ACTION_STATUS_CHANGED = "action_status_changed";
	private final static String ACTION_PLAY_TERMINATED = "action_play_terminated";
	private final static String ACTION_RING_TERMINATED = "action_ring_terminated";
	public final static String ACTION_LOAD_SUCCESS = "action_load_success";
	private final static String ACTION_ON_LOGIN_SERVER = "action_on_login_serever_platform";
	public static final String ACTION_READ_ALARM_MSG = "action_read_alarm_msg";
	public static final String ACTION_RETRY_REGISTER = "action_retry_register";
	public static final String ACTION_DELETE_COMMONMSGTABLE = "delete.commonmsgtable.action";

	public static final String ACTION_RECEIVE_CALL = "action_receive_call";
	public static final String ACTION_RECEIVE_MSG = "action_receive_msg";
	public static final String ACTION_PLAY_LOCAL_SUCCESS = "action_play_local_success";
	public static final String ACTION_CALL_SUCCESS = "action_call_success";
	public static final String ACTION_CALL_END = "action_call_end";
	public static final String ACTION_OPTION_OFFLINE = "action_option_offline";

	private ActivityBroadcastReceiver receiver;

	/**
	 * Shared by all instances: onCreate appends, onResume moves the instance to the tail,
	 * onDestroy removes it, so the tail is the most recently resumed screen.
	 */
	public static LinkedList<BaseActivity> activityList = new LinkedList<BaseActivity>();

	protected SharedPreferences sp;

	/**
	 * Posts to the current activity's handler; what 10001 refreshes the banner and calls
	 * receiveOutLine, and any other value goes to that activity's mMsgCallBack; with no live
	 * activity the message is only logged and dropped.
	 */
	@Deprecated
	public static void sendMsgToActivity(int msgWhat,Object obj){
		if(getCurrentActivity() == null){
			MyLogger.logE("BaseActivity", "currentActivityIsNull");
		} else {
			getCurrentActivity().handler.obtainMessage(msgWhat, obj).sendToTarget();
		}
		
	}
	
	public static BaseActivity getCurrentActivity(){
		// peekLast returns null when the list is empty, which callers must check.
		return activityList.peekLast();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages are handled on the UI thread; when mMsgCallBack is null, any message other than
	 * 10001 is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 10001){
				initNotify();
				receiveOutLine();
			}else {
				if(mMsgCallBack != null){
					mMsgCallBack.onReceiveMsg(msg.what, msg.obj);
				}
			}
		};
	};;

	protected View topView;
	private ImageView ivLeft;
	protected ImageView ivRight;

	public TextView tvLeft;
	public TextView tvRight;
	/**
	 * Empty hook that runs right after initNotify when the handler gets what 10001.
	 */
	public void receiveOutLine() {
	};
	protected MsgCallBack mMsgCallBack;
	public interface MsgCallBack{
		public void onReceiveMsg(int msgWhat,Object obj);
	}
	protected TextView tvNotify;
	protected Resources resources;
	protected BaseActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences, resources and the receiver are set up before the instance joins
		// activityList, so any code that finds it through getCurrentActivity sees a ready receiver
		// and preferences.
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("XTSafeHat", Context.MODE_PRIVATE);
		resources = getResources();
		this.context = this;
		initWaitDialog();
		initBrodcast();
		activityList.add(this);
	}

	/**
	 * One receiver per instance, registered here and unregistered in onDestroy; the message and
	 * download branches guard against acting in several instances at once.
	 */
	private void initBrodcast() {
		receiver = new ActivityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAY_SUCCESS);
		filter.addAction(ACTION_RING_SUCCESS);
		filter.addAction("action_on_status_changed");
		filter.addAction(ACTION_RETRY_REGISTER);
		filter.addAction(ACTION_PLAY_TERMINATED);
		filter.addAction(ACTION_RING_TERMINATED);
		filter.addAction(ACTION_ON_LOGIN_SERVER);
		filter.addAction("action_msg");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(ACTION_READ_ALARM_MSG);
		filter.addAction(ACTION_DELETE_COMMONMSGTABLE);
		registerReceiver(receiver, filter);
	}

	// 由BaseActivity处理sip事件
	private class ActivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("收到广播action:" + action);
			if (ACTION_PLAY_SUCCESS.equals(action)) {
				onPlaySuccess();
			} else if (ACTION_RING_SUCCESS.equals(action)) {
				onRingSuccess();
			} else if ("action_on_status_changed".equals(action)) {
				String sipId = intent.getStringExtra("sipId");
				onStatusChanged(sipId);
			} else if (ACTION_PLAY_TERMINATED.equals(action)) {
				onPlayTerminated();
			} else if (ACTION_RING_TERMINATED.equals(action)) {
				onRingTerminated();
			} else if (ACTION_ON_LOGIN_SERVER.equals(action)) {
				// The reason is stored globally so that updateStatusUi can show it in any screen's
				// banner later; success falls back to false when the extra is missing.
				String msg = intent.getStringExtra("msg");
				System.out.println("保存最新的登录失败状态：" + msg);
				ConstantsValues.LOGIN_ERROR_REASON = msg;
				boolean success = intent.getBooleanExtra("success", false);
				onLogin(success, msg);
			} else if (ACTION_RETRY_REGISTER.equals(action)) {
				// Online state is cleared before the hook runs, so an overriding retryRegisterSip
				// starts from an empty online list.
				SipInfoManager.removeAllOnline();
				retryRegisterSip();
			} else if ("action_msg".equals(action)) {
				// The unread count is pushed to every instance before the current-activity check,
				// which keeps badges in all screens in step, while vibration, sound and the
				// notification fire only once.
				setMsgNum(ConstantsValues.gUnReadMsgNum, true);
				if (getCurrentActivity() != BaseActivity.this) {
					return;
				}
				if(Config.isSharkOpen()){
					XTUtils.vibratorNotice(BaseActivity.this);
				}
				if(Config.isVoiceOpen()){
					XTUtils.soundNotice(BaseActivity.this);
				}
				// A notification is posted only when the message list is not on screen and the
				// user allows message content to be shown.
				if(!ConstantsValues.MSG_FRAGMENT_VISIBLE){
					if(Config.isShowMsgContent()) {
						sendNewMsgNotification(ConstantsValues.gNewMsgTable);
					}
				}
			} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
					&& getCurrentActivity() == BaseActivity.this) {
				long enqueueId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(enqueueId);
				DownloadManager dMgr = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				dMgr.query(query).close();
				Cursor c = dMgr.query(query);
				try {
				// Failed downloads are removed from DownloadManager; a successful one is opened as
				// an APK install screen, and NEW_TASK is set because the start comes from the
				// receiver's Context rather than from an Activity.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = c.getInt(columnIndex);
					if (status == DownloadManager.STATUS_FAILED) {
						dMgr.remove(enqueueId);
					} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
						String uriString = c
								.getString(c
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						System.out.println("下载成功uri:" + uriString);
						Intent installIntent = new Intent(
								Intent.ACTION_VIEW);
						installIntent
								.setDataAndType(
										Uri.parse(uriString),
										"application/vnd.android.package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				}
				} finally {
					// The finally block closes the cursor even if reading a column throws.
					c.close();
				}
			}else if(ACTION_READ_ALARM_MSG.equals(action)){
				readAlarmMsgNotify();
			}else if(ACTION_DELETE_COMMONMSGTABLE.equals(action)){

				// notifyManager stays null until this instance has posted a notification; all
				// notifications are cancelled only when the message behind the last one no longer
				// has rows in the table, for example after it was deleted.
				if(notifyManager != null && ConstantsValues.gNewMsgTable != null) {
					String messageid = ConstantsValues.gNewMsgTable.getMessageid();
					List<CommonMsgTable> showCommonMsg = DbOperatorUtil.commonMsgIdQuery(getApplicationContext(),messageid);
					if(showCommonMsg.size() == 0){
						notifyManager.cancelAll();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 移到末尾作为当前活动，避免重复记录
		activityList.remove(this);
		activityList.addLast(this);
		System.out.println("activityList:" + activityList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 退出当前用户操作(清除用户相关信息并结束所有活动)
	 */
	public void exit() {
		// The user data is cleared before the screens are finished, so the clearing runs while
		// this activity is still alive.
		resetEnvironment();
		finishAllActivity();
	}

	/**
	 * 结束当前所有活动
	 */
	public static void finishAllActivity() {
		// Screens finish from newest to oldest; each is removed before finish, so its own
		// onDestroy removal finds nothing left to remove.
		while (!activityList.isEmpty()) {
			Activity activity = activityList.removeLast();
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 清除用户相关信息
	 */
	private void resetEnvironment() {
		// Values are overwritten with false or empty strings rather than removed; commit writes
		// them synchronously before the database is closed and the launcher badge is reset.
		SharedPreferences.Editor ed = sp.edit();
		// 清空登录状态
		ed.putBoolean(ConstantsValues.LOGINFLAG, false);
		// 用户名
		ed.putString("username", "");
		// 从服务器返回的用户昵称
		ed.putString("nickname", "");
		// 解锁密码
		ed.putString(ConstantsValues.UNLOCKPWD, "");
		// 清空uid
		ed.putString(ConstantsValues.UID, "");
		// 清空telephone
		ed.putString(ConstantsValues.TELEPHONE, "");
		// 清空email
		ed.putString(ConstantsValues.EMAIL, "");
		// 清空unloakpwd
		ed.putString(ConstantsValues.UNLOCKPWD, "");
		// 清空用户Uid
		ed.putString(ConstantsValues.USER_ID, "");
		// 提交修改
		ed.commit();
		// 关闭数据库
		DaoSession.closeSQL();
		// 桌面角标隐藏
		BadgeUtil.resetBadgeCount(this);
	}
	/**
	 * The header views may be missing from a layout, so listeners are attached only to those
	 * found; initNotify and updateStatusUi then run in that order, so the SIP status check decides
	 * the final banner state.
	 */
	protected void initTop() {
		// 初始化头部相关资源
		topView = (View) findViewById(R.id.top);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvNotify = (TextView) findViewById(R.id.tv_offline_notice);
		if (ivLeft != null) {
			ivLeft.setOnClickListener(this);
		}
		if (tvLeft != null) {
			tvLeft.setOnClickListener(this);
		}
		if (ivRight != null) {
			ivRight.setOnClickListener(this);
		}
		if (tvRight != null) {
			tvRight.setOnClickListener(this);
		}
		initNotify();
		updateStatusUi();
	}

	public void updateStatusUi() {
		// The banner shows the last stored login error whenever there is no SipManager.me or its
		// status is not 1, and is hidden otherwise.
		if(SipManager.me == null || SipManager.me.status != 1){
			tvNotify.setText(ConstantsValues.LOGIN_ERROR_REASON);
			tvNotify.setVisibility(View.VISIBLE);
		}else{
			tvNotify.setVisibility(View.GONE);
		}
	}
	@Deprecated
	public void initNotify() {
		MyLogger.logE("connectNet:", "connectNet:" + ConstantsValues.connectNet);
		MyLogger.logE("isUserOnline:", "isUserOnline1:"
				+ ConstantsValues.isUserOnline);
		// The checks run in priority order: no network comes before not online, which comes before
		// the port being in use; for example, with no network and the user offline the banner
		// shows net_can_not_connect.
		if (ConstantsValues.connectNet.get() && ConstantsValues.isUserOnline
				&& !ConstantsValues.sipPortUsed) {
			disvisibleNotify();
		} else if (!ConstantsValues.connectNet.get()) {
			setNofity(R.string.net_can_not_connect);
		} else if (!ConstantsValues.isUserOnline) {
			setNofity(R.string.login_center_server_failed);
		} else if (ConstantsValues.sipPortUsed) {
			setNofity(R.string.port_unuseber);
		}
	}

	/**
	 * Works like initNotify, except that a false loginSucc finally replaces whatever text was
	 * chosen with server_error.
	 */
	@Deprecated
	public void initNotify(boolean loginSucc) {
		MyLogger.logE("connectNet:", "connectNet:" + ConstantsValues.connectNet.get());
		MyLogger.logE("isUserOnline:", "isUserOnline1:"
				+ ConstantsValues.isUserOnline);
		if (ConstantsValues.connectNet.get() && ConstantsValues.isUserOnline
				&& !ConstantsValues.sipPortUsed) {
			disvisibleNotify();
		} else {
			if (!ConstantsValues.connectNet.get()) {
				setNofity(R.string.net_can_not_connect);
			} else if (!ConstantsValues.isUserOnline) {
				setNofity(R.string.login_center_server_failed);
			} else if (ConstantsValues.sipPortUsed) {
				setNofity(R.string.port_unuseber);
			}
			if (null != tvNotify) {
				MyLogger.logE("isUserOnline:",
						"tvNotifyText:" + tvNotify.getText().toString());
			}
		}

		if (!loginSucc) {
			setNofity(R.string.server_error);
		}
	}

	//网络状态改变
	public void netWorkStateChange(WifiInfo wifiInfo) {
		initNotify();
	}

	public void setNofity(String str) {
		if (null != tvNotify) {
			tvNotify.setText(str);
			// An empty string falls back to initNotify, which picks the text again from the global
			// status flags and may hide the banner.
			if (StringUtils.isEmpty(str)) {
				initNotify();
			} else {
				if(!tvNotify.isShown()){
					tvNotify.setVisibility(View.VISIBLE);
					MyLogger.hLog().i("tvNotify.setVisibility(View.VISIBLE)");
				}
			}
		}
	}
	public void readAlarmMsgNotify() {
		MyLogger.hLog().i("readAlarmMsg");
	}

	protected void saveRecordingVideo() {
		MyLogger.hLog().i("saveRecondingVideo");
	}

	protected void setNofity(int notifyId) {
		if (null == tvNotify) {
			Log.e("xt_log", "setNofity:" + tvNotify);
		} else {
			tvNotify.setText(notifyId);
			// isShown is also false while the window is not visible, so saveRecordingVideo runs
			// each time the banner is made visible from a not-shown state.
			if(!tvNotify.isShown()){
				tvNotify.setVisibility(View.VISIBLE);
				MyLogger.hLog().i("tvNotify.setVisibility(View.VISIBLE)");
				saveRecordingVideo();
			}
		}
	}

	public void disvisibleNotify() {
		Log.e("xt_tag", "disvisibleNotify:" + tvNotify);
		if (null != tvNotify) {
			tvNotify.setVisibility(View.GONE);
		}
	}
	private ProgressDialog waitDialog;

	private void initWaitDialog() {
		waitDialog = new ProgressDialog(this, 3);
		// The dialog cannot be dismissed by tapping outside it, so dismissWaitDialog is the way to
		// close it.
		waitDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * A resource id of 0 hides the image; initTop must have found ivLeft first.
	 */
	protected void setLeftImage(int rId) {
		if (rId == 0) {
			ivLeft.setVisibility(View.GONE);
		} else {
			ivLeft.setVisibility(View.VISIBLE);
			ivLeft.setImageResource(rId);
		}
	}

	/**
	 * Null hides the label, while an empty string shows an empty label.
	 */
	public void setLeftText(String text) {
		if (text == null) {
			tvLeft.setVisibility(View.GONE);
		} else {
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(text);
		}
	}

	protected void setRightText(String text) {
		if (text == null) {
			tvRight.setVisibility(View.GONE);
		} else {
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(text);
		}
	}

	protected void setRightImage(int rId) {

		if (rId == 0) {
			ivRight.setVisibility(View.GONE);
		} else {
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageResource(rId);
		}
	}

	protected void clickBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the left image and the right text are handled; clicks on tvLeft or ivRight do
		// nothing unless a subclass overrides onClick.
		switch (v.getId()) {
		case R.id.iv_left:
			clickBack();
			break;
		case R.id.tv_right:
			clickRight();
			break;
		default:
			break;
		}
	}
	protected void clickRight() {
	}

	protected void clickRight(View v) {
	}

	public void showWaitDialog() {
		if (waitDialog != null && !waitDialog.isShowing()) {
			waitDialog.show();
			// The custom layout is set after show, so it replaces the layout the dialog installs
			// when it is first shown.
			waitDialog.setContentView(R.layout.progress_bar);
		}
	}

	public void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	public void setTitle(String title) {
		View viewTitle = findViewById(R.id.tv_title);
		// The call does nothing if the layout has no tv_title or that view is not a TextView.
		if (viewTitle != null && viewTitle instanceof TextView) {
			TextView tv = (TextView) viewTitle;
			tv.setText(title);
		}
	}

	public void startActivity(Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);

	}
	// ############可以由子类去实现：###############

	protected void retryRegisterSip() {
		// By default, a register retry only shows the login failure banner; subclasses override
		// this to register again.
		setNofity(R.string.login_center_server_failed);
	}

	protected void onLogin(boolean loginSuccess, String msg) {
		updateStatusUi();
	}

	protected void onStatusChanged(String sipId) {
	}

	protected void onRingSuccess() {
	}

	protected void onPlaySuccess() {
	}

	protected void onPlayTerminated() {

	}

	protected void onRingTerminated() {

	}

	protected void setMsgNum(int unReadMsg, boolean isPushMsg) {

	}
	NotificationManager notifyManager ;
	/**
	 * The target screen depends on the message type: 2 opens the alarm detail, 3 opens the task
	 * screen with the message id as the task id, and any other type opens the urgency detail.
	 * Request code 0 with FLAG_UPDATE_CURRENT and notification id 0 mean each new message replaces
	 * the previous notification and its extras.
	 */
	private void sendNewMsgNotification(CommonMsgTable newMsg) {
		notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The manager is also kept globally so that other code can cancel these notifications.
		ConstantsValues.msgNotify = notifyManager;
		Intent mainIntent = null;
		if(newMsg.getType() == 2){
			mainIntent = new Intent(BaseActivity.this,AlarmMsgDetailActivity.class);
		}else if(newMsg.getType() == 3){
			mainIntent = new Intent(BaseActivity.this,TaskShowActivity.class);
			mainIntent.putExtra("notiftyTaskId", newMsg.getMessageid());
		}else {
			mainIntent = new Intent(BaseActivity.this,UrgencyNotifyMsgDetailActivity.class);
		}
		mainIntent.putExtra("commonMsg", newMsg);
		mainIntent.putExtra("pushMsg", 100);
		PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo)
				.setAutoCancel(true)
				.setContentTitle(newMsg.getTitle())
				.setContentText(newMsg.getContent())
				.setContentIntent(mainPendingIntent);
		Notification notification = builder.build();
		// The launcher badge is set to the global unread count at the moment the notification is
		// built.
		BadgeUtil.setBadgeCount(notification,context,ConstantsValues.gUnReadMsgNum);
		notifyManager.notify(0, notification);
	}
}

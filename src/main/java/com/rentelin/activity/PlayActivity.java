/*
 * Plays live video and two-way audio from one selected device over SIP, with capture and quality
 * controls. The device list is fetched from a server into SipInfoManager, filtered by the intent's
 * projectId and shown in a sliding drawer. Picking a device sends an INVITE that carries freshly
 * opened local receive ports. When the base class reports success through onPlaySuccess, the
 * native player is started from the session's SDP. Shared flags tie the steps together: play,
 * isStartPlay, isDBSuccess, ring and startRecord decide which buttons work and what stop has to
 * tear down. stopDBPlay flips play, so one call either starts or stops the stream. Lifecycle,
 * phone-call and headset events pause, restart or reroute the audio.
 */
package com.rentelin.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.adapter.DeviceAdapter;
import com.rentelin.adapter.FramePopAdapter;
import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.ProjectDeviceInfoByDept;
import com.rentelin.domain.ProjectInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.domain.TelecomNetVideoBean;
import com.rentelin.domain.UserDevInfo;
import com.rentelin.download.DownloadManager;
import com.rentelin.encode.MediaEncode;
import com.rentelin.encode.SvrInfoEx;
import com.rentelin.http.HttpGetDevicesByDept;
import com.rentelin.sip.ConfUtil;
import com.rentelin.sip.SdpMessage;
import com.rentelin.sip.Session;
import com.rentelin.sip.SipManager;
import com.rentelin.sip.SvrInfo;
import com.rentelin.stream.SipLinkOpt;
import com.rentelin.util.AnimationManager;
import com.rentelin.util.AudioUtils;
import com.rentelin.util.DateUtils;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.GlideUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.KeyBoardUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SharePreferenceUtils;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.StringUtils;
import com.rentelin.util.ToastUtils;
import com.rentelin.util.XTUtils;
import com.rentelin.view.DividerItemDecoration;
import com.rentelin.xtview.GlRenderNative;
import com.rentelin.xtview.RenteLinPlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * Acts as a long-click listener so that a long press on the capture preview opens the popup for
 * naming the file; ordinary clicks reach the shared onClick through the base class.
 */
public class PlayActivity extends BaseActivity implements View.OnLongClickListener{

	/**
	 * Message code sent by the drawer open and close listeners; handling it through mHandler
	 * redraws the list-toggle arrow from isDrawOpen.
	 */
	public static final int DRAWER = 2555;
	/**
	 * Height-to-width ratio of 16:9 used for the player and preview sizes; a 1080 px width gives
	 * (int)(1080 * 0.5625) = 607 px.
	 */
	public static final double HEIGHT_RATIO_WIDTH = 0.5625;
	public static final long REFRESH_TIME = 1000L;
	/**
	 * Sent 3000 ms after playback starts so the large control overlay hides itself; stop, talk and
	 * overlay taps remove any pending copy.
	 */
	private static final int MSG_HIDE_OPERATOR = 1001;
	/**
	 * Static counters of native links opened in play and closed in stop or stopLink; every
	 * instance shares them, and the code only writes them to the log.
	 */
	private static int stopLink = 0, createLink = 0;
	private Call call;
	private TextView noDataTv;
	private View noDataView;
	private RelativeLayout playView;
	private SurfaceView screen;
	private TextView pbTextView;
	private SlidingDrawer sdHoistoryList;
	private TextView tvFrame, tvFrameBig, tvShowList, tvDeviceName, tvDeviceUser, tvDeviceUserRole, tvDeviceUserWork;
	private TextView tvRecord, tvRing, mTakePhotoTv, mNoticeTitleTv, errorMsgTV;
	private ImageView ivPlayStop, ivPlayStopFull, ivAudio, ivRecord, ivPhoto, ivFullScreen, ivActionSet;
	private ImageView ivAudioBig, ivRecordBig, ivPhotoBig, ivFullScreenBig;
	private TextView tvSafeHatName, tvSafeHatUser, tvSafeHatProjectName;
	private RelativeLayout llPlayContol, llPlayContolBig, rlFrameBig;
	private View largeView;
	private TextView tvShowSDraw;
	private SwipeRefreshLayout mCloudSwipeRefreshLayout;
	private RecyclerView mCloudVideosRv;
	DownloadManager mDownloadManager;
	private DeviceAdapter mDeviceAdapter;
	private RenteLinPlay renteLinPlay;
	SurfaceHolder holder;
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; onResume restarts playback
     * only while it is true.
     */
    private boolean isOnAttachToWindow = false;
	/**
	 * isStartPlay turns true only when PlayStatus reports an accepted status, and it gates photo,
	 * record and talk. isDeviceOnline is recomputed on every status change of the current device.
	 */
	private boolean isStartPlay = false, isDeviceOnline = true;
	/**
	 * True once MediaEncode started sending talk audio; stopEncode and stopRing tear the encoder
	 * down only while it is set.
	 */
	private boolean isRingSuccess = false;
	/**
	 * True after renteLinPlay.play succeeded. stop uses it to choose between stopping the player
	 * and closing only the bare link, and onPlaySuccess uses it to ignore repeat reports.
	 */
	private boolean isDBSuccess = false;
	/**
	 * Starts true, so initView opens the device drawer on first display.
	 */
	private boolean isDrawOpen = true;
	private EditText popwFileName;
    private Intent mIntent;
	private FileEntity recordEntity;
	private FileEntity photoEntity;
	/**
	 * Quality label shown before the last choice in the quality popup; restored if the device
	 * answers setVideoParamsRes with anything other than 200.
	 */
	private String beforeSharpStr;
    /**
     * sipId from the intent that should be selected automatically. receiveSipid clears it after a
     * match, so the selection happens only once and is retried after the list loads.
     */
    private String deviceId;
    private String projectId;

	// PopupWindow对象
	private PopupWindow framePopup;
	private PopupWindow renameFilePopw;
	private EditText popwFileInfo;
	private FramePopAdapter popAdapter;
	private ArrayList<FileEntity> fileEntityList;
    private float videoPlayPosition;


	/**
	 * play is the wanted playback state, flipped by the play button and stopDBPlay. startRecord
	 * tracks an open recording. isTakePhoto and isRecord tell the rename popup's dismiss listener
	 * which entity to save.
	 */
	private boolean openAudio = true, ring = false, play, startRecord, isTakePhoto, isRecord;
	public int lastPage = -1;
	private SipInfo device;	
	private ArrayList<SipInfo> devices = new ArrayList<>();
	/**
	 * Last key/value map received in getVideoParamsRes; it holds at least the bitrate the quality
	 * label is derived from.
	 */
	private Map<String, String> videoRadioMap;
	/**
	 * Entity whose fileUrl the net-video callback fills in; clickSetting hands it to the settings
	 * screen through ConstantsValues.mFileEntity.
	 */
	private FileEntity mChoosedfileEntity = null;
	private int screenWidth;
	/**
	 * True between resume (or window attach) and pause; onStatusChanged and retryRegisterSip act
	 * on the stream only while it is set.
	 */
	private boolean isActivityShow = false;
	/**
	 * Makes sure view setup and the first device fetch run once, from whichever of onCreate or
	 * onAttachedToWindow comes first.
	 */
	private boolean isInitView = false;
	/**
	 * Set whenever playback is stopped, so saveRecord can still finish a recording after play has
	 * already become false.
	 */
	boolean clickStopPlay = false;
	private View waitView;
	/**
	 * Created on the main thread without an explicit Looper, so its messages and posted runnables
	 * run on the main looper.
	 */
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Static class holding only a weak reference, so delayed messages such as the 3 s hide do not
	 * keep a finished activity in memory.
	 */
	private static class MyHandler extends Handler {

		WeakReference<PlayActivity> wr;

		public MyHandler(PlayActivity activity) {
			wr = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivity activity = wr.get();
			// Drops the message once the activity has been collected or destroyed, because the
			// handlers below touch its views.
			if (activity != null && !activity.isDestroyed()) {
				activity.handlerMessage(msg);
			}
		}
	}

	/**
	 * Dispatches mHandler messages on the main thread: redraws the drawer arrow or hides the large
	 * overlay.
	 */
	private void handlerMessage(Message msg){
		switch (msg.what) {
		case DRAWER:
			isDrawOpen(isDrawOpen);
			break;
		case MSG_HIDE_OPERATOR:
			hideOperator();
			break;
		default:
			break;
		}
	}

	private boolean showPhotoAnim = false;
	private boolean showRecordAnim = false;
	private ImageView mPreviewIv;
	private PhoneStateBroadcastReceiver phoneReceiver;

	/**
	 * Pull-to-refresh fetches the device list again for the stored user id; getDeviceByLocal stops
	 * the spinner once the request finishes.
	 */
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
		}
	};

	OkHttpUtil.HttpCallback updateUserInfoCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(final String response) {
			MyLogger.hLog().i("response:" + response);
			// Both callbacks switch to the UI thread before showing a Toast, because widgets may
			// be touched only from the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PlayActivity.this, response, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onFail(final String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PlayActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	OkHttpUtil.HttpCallback getNetVideoUrlCallback = new OkHttpUtil.HttpCallback() {
		// Set by onResponse and read by onUpdateUi. A successful onUpdateUi therefore relies on
		// onResponse having parsed the body first.
		TelecomNetVideoBean telecomNetVideoBean;

		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			telecomNetVideoBean = JsonUtil.parseJsonToTelecomNetVideoBean(response);
			MyLogger.hLog().i("telecomNetVideoBean:" + telecomNetVideoBean);
		}

		@Override
		public void onUpdateUi(boolean success, String msg) {
			MyLogger.hLog().i("msg:" + msg);
			if (success) {
				// Copies the parsed video URL into the currently chosen file entity; the entity
				// has to be non-null when a success arrives.
				mChoosedfileEntity.fileUrl = telecomNetVideoBean.videoUrl;
			} else {
				Toast.makeText(PlayActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(final String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PlayActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so initData reads the new extras, then the list is rebuilt
		// for the possibly different projectId.
		setIntent(intent);
		initData();
		refreshList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLogger.hLog().i("onCreate");
		setContentView(R.layout.activity_play);
		// initData has to run first, because getDevices and getDeviceByLocal below read projectId
		// from the intent.
		initData();
		initMsg();
		if(!isInitView){
			isInitView = true;
			initTop();
			devices = getDevices(projectId);
			getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
			initView();
		}
		// Phone-state and headset receivers are registered here and released in onDestroy.
		initPhoneStateReceiver();
		// Requests the device's current video parameters; the answer comes back as
		// getVideoParamsRes in commandSipMsg and sets the quality label.
		EncodeControl.sendGetVideoParams(device);
		registerHeadset();
	}

	private ArrayList<SipInfo> getDevices(String projId) {
		// An empty projectId gives an empty list; any other value must be a decimal integer, or
		// Integer.parseInt throws NumberFormatException.
		return TextUtils.isEmpty(projId)?new ArrayList<SipInfo>(): SipInfoManager.getDevicesByProjectId(Integer.parseInt(projId), true);
	}

	@Override
	protected void initTop() {
		super.initTop();
	}

	private void initData(){
		// Registers this activity with the native renderer before any playback starts.
		GlRenderNative.setPlayStatusEnable(this);
		mIntent = getIntent();
		//选择的设备
		device = (SipInfo) getIntent().getParcelableExtra("sipInfo");
		projectId = getIntent().getStringExtra("projectId");
		deviceId = getIntent().getStringExtra("sipId");
        Log.e("PlayActivity","projectId:"+projectId);
	}

	private void initMsg() {
		// Message 10000 carries a SIP command as a String map and goes to commandSipMsg; every
		// other code is ignored.
		mMsgCallBack = new MsgCallBack() {

			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
				case 10000:// sip命令
					Map<String, String> keyValue = (Map<String, String>) data;
					commandSipMsg(keyValue);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void receiveOutLine() {
		// The user went offline, so the notice is cleared and an active stream is stopped with a
		// BYE before the base class handles the event.
		initNotify();
		if (play) {
            Log.e("PalyActivity","PalyActivity:3");
			stopDBPlay(true);
		}
		super.receiveOutLine();
	}

	private void commandSipMsg(Map<String, String> keyValue) {
		// Commands are ignored until a device with a sipId is selected, so none of the cases below
		// needs a null check on device.
		if (device == null || StringUtils.isEmpty(device.sipId)) {
			return;
		}
		// The map must contain commandname, because a switch on a null String throws
		// NullPointerException.
		String commandname = keyValue.get("commandname");
		switch (commandname) {

		case "setVideoParamsRes":
			MyLogger.hLog().i("SET_VIDEO_PARAMS_RESPONSE");
			String response = keyValue.get("response");
			if (!"200".equals(response)) {
				tvFrame.setText(beforeSharpStr);
				tvFrameBig.setText(beforeSharpStr);
			ToastUtils.showToast("修改视频参数失败，安全帽返回异常");
			}
			break;

		case "getVideoParamsRes":// 视频参数
			MyLogger.hLog().i("GET_VIDEO_PARAMS_RESPONSE");
			videoRadioMap = keyValue;
			String bitrateStr = videoRadioMap.get("bitrate");
			// bitrate must be present and numeric, or parseInt throws.
			int bitrateInt = Integer.parseInt(bitrateStr);
			// Ranges match the bitrates the quality popup sends: 256 gives 流畅, 512 gives 高清, 1024
			// gives 超清. A value below 128 or above 1024 leaves the labels unchanged.
			if (bitrateInt >= 128 && bitrateInt < 384) {// 流畅
				tvFrame.setText("流畅");
				tvFrameBig.setText("流畅");
			} else if (bitrateInt >= 384 && bitrateInt < 756) {
				tvFrame.setText("高清");
				tvFrameBig.setText("高清");
			} else if (bitrateInt >= 756 && bitrateInt <= 1024) {
				tvFrame.setText("超清");
				tvFrameBig.setText("超清");
			}
			MyLogger.hLog().i("bitrate:" + bitrateStr);

			break;
		default:
			break;
		}
	}

	@Override
	public void  onAttachedToWindow() {
		super.onAttachedToWindow();
		MyLogger.hLog().i("onAttachedToWindow");
		isActivityShow = true;
		if(!isInitView){
			isInitView = true;
			initTop();
			devices = getDevices(projectId);
			getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
			initView();
		}
		// Applies the portrait layout: a 16:9 player under the top bar.
		setLayout(true);
		isOnAttachToWindow = true;
        Log.e("PalyActivity","PalyActivity:1");
		if(!play){
			stopDBPlay(true);
		}
	}
	
	@Override
	protected void onLogin(boolean loginSuccess, String msg) {
		super.onLogin(loginSuccess, msg);
		// A failed login stops an active stream with a BYE and reloads the list so the devices'
		// status is shown again.
		if (!loginSuccess) {
			if (play) {
				stopDBPlay(false);
			}
			if (mDeviceAdapter != null){
				refreshList();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLogger.hLog().i("onResume");
		isActivityShow = true;
		// Keeps the screen on while the activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initNotify();
        Log.e("PalyActivity","PalyActivity:0");

		// On a later resume the window is already attached, so playback restarts here; on first
		// launch onAttachedToWindow does this instead.
		if(isOnAttachToWindow && !play){
			stopDBPlay(true);
		}

		// If nothing is playing yet, the intent's sipId is selected as if tapped; receiveSipid
		// does nothing when the list does not contain it yet.
		if (!play) {
			receiveSipid(deviceId);
		}
		MyLogger.hLog().i("mCloudVideosRv:"+ mCloudVideosRv);
	}

	private void receiveSipid(String sipId) {
		// Uses the same path as a tap in the list (highlight, details, start); clearing deviceId
		// stops later resumes from selecting it again.
		SipInfo info = getDevice(sipId);
		if (info != null){
			mDeviceAdapter.setSelect(info);
			deviceItemClick(info);
			deviceId = null;
		}
	}

	/**
	 * Linear search of the filtered list by sipId; returns null for an empty id or an id that is
	 * not in the list.
	 */
	private SipInfo getDevice(String sipId) {
		if (!TextUtils.isEmpty(sipId)){
			for (SipInfo info : devices){
				if (sipId.equals(info.sipId)){
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public void onDetachedFromWindow() {
		MyLogger.hLog().i("onDetachedFromWindow");
		isOnAttachToWindow = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onPause() {
		MyLogger.hLog().i("onPause");
		// Clearing isStartPlay before stopping disables capture and talk, and changeBtnStatus
		// shows the disabled photo icon.
		isStartPlay = false;
		changeBtnStatus();
		isActivityShow = false;
		// Leaving the screen always stops the stream with a BYE, so onResume or onAttachedToWindow
		// can start it again cleanly.
		if (play) {
			MyLogger.logI("activityPlay","deviceisout:设备已掉线|3");
			stop(true);
			play = false;
			ivPlayStop.setImageResource(R.drawable.play);
			ivPlayStopFull.setImageResource(R.drawable.play);
		}
		// Ends any running talk session as well.
		stopCall();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(headsetReceiver != null){
			unRegisterHeadset();
		}
		unRegisterReceiver();
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		MyLogger.hLog().i("onDestroy");
	}


	private void initView() {
		MyLogger.hLog().i("initView");
		setTitle("视频直播");
		setLeftImage(R.drawable.back);
		initRenameFilePopw();
		tvFrame = (TextView) findViewById(R.id.tv_frame_select);
		tvFrameBig = (TextView) findViewById(R.id.tv_frame_select_big);
		tvShowList = (TextView)findViewById(R.id.tv_show_list);
		tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
		tvDeviceUser = (TextView) findViewById(R.id.tv_device_user);
		tvDeviceUserRole = (TextView) findViewById(R.id.tv_device_user_role);
		tvDeviceUserWork = (TextView) findViewById(R.id.tv_device_user_work);
		//设备列表初始化
		mCloudSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cloud_swipe_refresh_layout);
		mCloudSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
		mCloudSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		mCloudVideosRv = (RecyclerView) findViewById(R.id.rv_cloud_videos);
		mCloudVideosRv.setLayoutManager(new LinearLayoutManager(this));
		mCloudVideosRv.addItemDecoration(new DividerItemDecoration(this,1));
		mCloudSwipeRefreshLayout.setVisibility(View.VISIBLE);
		// The adapter gets the current devices list; refreshList later gives it the new list
		// through setDevices, because that method replaces the field.
		mDeviceAdapter = new DeviceAdapter( this, devices);
		mDeviceAdapter.setShowConfig(false);
		mCloudVideosRv.setAdapter(mDeviceAdapter);
		mDeviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Marks the row as selected before starting it, so the highlight matches the
				// device being played.
				mDeviceAdapter.setSelect(devices.get(position));
				deviceItemClick(devices.get(position));
			}
		});
		llPlayContol = (RelativeLayout) findViewById(R.id.ll_play_control);
		llPlayContolBig = (RelativeLayout) findViewById(R.id.rl_play_control_big);
		tvFrame.setOnClickListener(this);
		rlFrameBig = (RelativeLayout)findViewById(R.id.rl_frame_select_big);
		rlFrameBig.setOnClickListener(this);
		playView = (RelativeLayout) findViewById(R.id.rl_play_screen);
		// play_window
		screen = (SurfaceView) findViewById(R.id.play_window);
		// The surface is shown by RenteLinPlay, which is bound to it below before any call to
		// play.
		holder = screen.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceViewCallback());
		
		waitView = findViewById(R.id.rl_wait);
		pbTextView = (TextView) findViewById(R.id.tv_pb_text);
		renteLinPlay = new RenteLinPlay();
		renteLinPlay.initSurfaceView(screen);
		ivPlayStop = (ImageView) findViewById(R.id.iv_play_stop);
		ivPlayStopFull = (ImageView) findViewById(R.id.iv_play_stop_full);
		ivAudio = (ImageView) findViewById(R.id.iv_audio);
		ivRecord = (ImageView) findViewById(R.id.iv_record);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
		ivAudioBig = (ImageView) findViewById(R.id.iv_audio_big);
		ivRecordBig = (ImageView) findViewById(R.id.iv_record_big);
		ivPhotoBig = (ImageView) findViewById(R.id.iv_photo_big);
		ivFullScreenBig = (ImageView) findViewById(R.id.iv_full_screen_big);
		tvSafeHatName = (TextView) findViewById(R.id.tv_safehat_name);
		tvSafeHatProjectName = (TextView) findViewById(R.id.tv_project_name);
		tvSafeHatUser = (TextView) findViewById(R.id.tv_safehat_user);
		largeView = findViewById(R.id.rl_play_control_large);
		tvShowSDraw = (TextView) findViewById(R.id.tv_show_drawer);
		noDataView = findViewById(R.id.layout_no_data);
		noDataTv = (TextView) findViewById(R.id.tv_no_data);
		noDataTv.setText(R.string.no_cloud_videos);
		noDataView.setVisibility(View.GONE);

		mPreviewIv = (ImageView) findViewById(R.id.iv_preview);
		mPreviewIv.setOnLongClickListener(this);
		mPreviewIv.setOnClickListener(this);
		tvShowSDraw.setOnClickListener(this);
		screen.setOnClickListener(this);
		ivPlayStop.setOnClickListener(this);
		ivPlayStopFull.setOnClickListener(this);
		ivAudio.setOnClickListener(this);
		ivRecord.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
		ivFullScreen.setOnClickListener(this);
		ivAudioBig.setOnClickListener(this);
		ivRecordBig.setOnClickListener(this);
		ivPhotoBig.setOnClickListener(this);
		ivFullScreenBig.setOnClickListener(this);
		sdHoistoryList = (SlidingDrawer) findViewById(R.id.sd_device_list);
		// Open and close only update isDrawOpen and post DRAWER, so the arrow icon is redrawn
		// through the handler.
		sdHoistoryList.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				MyLogger.hLog().i("onDrawerOpened");
				isDrawOpen = true;
				mHandler.sendEmptyMessage(DRAWER);
			}
		});
		sdHoistoryList.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				MyLogger.hLog().i("onDrawerClosed");
				isDrawOpen = false;
				mHandler.sendEmptyMessage(DRAWER);
			}
		});
		
		// Applies the starting drawer state, which is open by default.
		if (isDrawOpen) {
			sdHoistoryList.open();
		} else {
			sdHoistoryList.close();
		}
		initPlayControlView();
	}
	
	/**
	 * Shows the chosen device's details and records it in the recent-device history. Picking the
	 * device already playing returns early. Otherwise the first stopDBPlay stops the current
	 * stream, device is switched, and the second stopDBPlay starts the new one, but only if its
	 * status is not 0; the new one is also asked for its video parameters.
	 */
	private void deviceItemClick(SipInfo mDevice) {
		initNotify();
		tvSafeHatName.setText(mDevice.name);
		tvSafeHatProjectName.setText(mDevice.projectName);
		tvSafeHatUser.setText(mDevice.userName);
		tvDeviceName.setText(mDevice.name);
		tvDeviceUser.setText(mDevice.userName);
		save(mDevice);
		if (play) {
			if (mDevice.sipId.equals(device.sipId)) {
				return;
			}
			stopDBPlay(true);
		}
		device = mDevice;
		// Status 0 marks an offline device: it becomes the selected device but nothing is started.
		if (mDevice.status == 0) {
			ToastUtils.showToast("设备已离线");
		} else {
			EncodeControl.sendGetVideoParams(device);
			stopDBPlay(true);
		}
	}

	private void save(SipInfo mDevice) {
		// History is kept in shared preferences under "<uid>:<projectId>reviewDevices" as entries
		// "name,sipId" separated by ":", newest first.
		String dev = SharePreferenceUtils.getString(this, sp.getString(ConstantsValues.UID, "") + ":" + projectId + "reviewDevices");
		String saveDevString = mDevice.name +","+mDevice.sipId;
		String last="";
		if(!TextUtils.isEmpty(dev)){
			// Only the first stored entry is kept. Stored "A,1:B,2" followed by a save of C,3
			// gives "C,3:A,1", so at most two entries remain. A name containing ":" or "," would
			// break the split.
			last = dev.split(":")[0];
			// Saving the device that is already newest writes nothing.
			if(last.equals(saveDevString)){
				return;
			}else{
				 last = ":"+last;
			}
		}

		SharePreferenceUtils.putString(this, sp.getString(ConstantsValues.UID, "") + ":" + projectId + "reviewDevices", saveDevString+last);
	}

	private void initRenameFilePopw(){
		renameFilePopw = new PopupWindow();
		renameFilePopw.setWidth(LayoutParams.MATCH_PARENT);
		renameFilePopw.setHeight(LayoutParams.WRAP_CONTENT);
		renameFilePopw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// setSoftInputMode stores a single mode, so the later ADJUST_RESIZE replaces the value set
		// on the line above.
		renameFilePopw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View popwView = View.inflate(this, R.layout.popw_notice, null);
		renameFilePopw.setContentView(popwView);
		renameFilePopw.setAnimationStyle(R.style.PopupAnim);
	
		mNoticeTitleTv = (TextView) popwView.findViewById(R.id.tv_notice_title);
		errorMsgTV = (TextView) popwView.findViewById(R.id.tv_error_msg);
		popwFileName = (EditText) popwView.findViewById(R.id.et_filename);
		popwFileName.addTextChangedListener(new FileNameTextChange());
		popwFileName.setOnKeyListener(onKeyListener);
		popwFileInfo = (EditText) popwView.findViewById(R.id.et_info);
		popwView.findViewById(R.id.bt_save).setOnClickListener(this);
		popwFileName.setOnClickListener(this);
		popwFileInfo.setOnClickListener(this);

		// Gives the popup a background drawable; together with setFocusable(true) below, its
		// EditTexts can take keyboard input.
		renameFilePopw.setBackgroundDrawable(new BitmapDrawable());
		renameFilePopw.setTouchable(true);
		renameFilePopw.setFocusable(true);
		renameFilePopw.setOutsideTouchable(false);
		renameFilePopw.setOnDismissListener(renameFileDismissListener);
	}

	/**
	 * Saving happens on dismiss, whether from the save button or otherwise: the entity is stored
	 * under the typed name or the hint. The flag is cleared only if saveFile succeeds, which fails
	 * only when both are empty.
	 */
	PopupWindow.OnDismissListener renameFileDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			MyLogger.hLog().i("onDismiss");
			if(isTakePhoto){
				boolean isSaveFile = saveFile(photoEntity);
				if(isSaveFile){
					popwFileName.setText("");
					isTakePhoto = false;
				}
			}else if(isRecord){
				boolean isSaveFile = saveFile(recordEntity);
				if(isSaveFile){
					popwFileName.setText("");
					isRecord = false;
				}
			}
		}
	};

	private void isDrawOpen(boolean isDrawOpen) {
		if(isDrawOpen){
			// Open drawer shows the collapse arrow below the label; closed shows the expand arrow
			// above it.
			tvShowList.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.list_unexpand));
		}else{
			tvShowList.setCompoundDrawablesRelativeWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.list_expand),null,null);
		}
	}
	/**
	 * Reads the current display width; callers refresh it before every size calculation because
	 * rotation changes it.
	 */
	private void initScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
	}

	private void initPlayControlView(){
		tvRecord = (TextView) findViewById(R.id.tv_record);
		tvRing = (TextView) findViewById(R.id.tv_ring);
		mTakePhotoTv = (TextView) findViewById(R.id.tv_take_photo);
		tvRecord.setOnClickListener(this);
		tvRing.setOnClickListener(this);
		mTakePhotoTv.setOnClickListener(this);
	}

	private void updateControlView() {
		// Requires a selected device, because the title includes device.name; onClick checks this
		// before calling.
		if(isDrawOpen){//打开抽屉 当前为回放
				sdHoistoryList.setVisibility(View.VISIBLE);
				setTitle("视频回放("+ device.name+")");
		}else {//关闭抽屉 当前为直播
				setTitle("视频直播("+ device.name+")");
		}
	}

	private void updateOperatorVisiable() {
		// Cancels any pending auto-hide, then flips the large overlay: visible becomes gone and
		// gone becomes visible.
		mHandler.removeMessages(MSG_HIDE_OPERATOR);
		if (llPlayContolBig.getVisibility() == View.VISIBLE) {
			showIvPlayStop(View.GONE);
		} else {
			showIvPlayStop(View.VISIBLE);
		}
	}

	private void showIvPlayStop(int show) {
		// ConstantsValues.ScreenMode is true in portrait (see onConfigurationChanged), where the
		// large overlay always stays hidden.
		if (ConstantsValues.ScreenMode) {
			llPlayContolBig.setVisibility(View.GONE);
		}else{
			llPlayContolBig.setVisibility(show);
		}
		// An open quality popup is dismissed whenever the overlay it belongs to is not visible.
		if (llPlayContolBig.getVisibility() != View.VISIBLE
				&& framePopup != null && framePopup.isShowing()) {
			framePopup.dismiss();
		}
	}

	/**
	 * Returns true, after showing a toast, when the user is offline or the selected device has
	 * status 0; callers go ahead only on false.
	 */
	private boolean showToast() {
		if(!ConstantsValues.isUserOnline){
			ToastUtils.showToast("您已掉线，请重新和服务连接");
			return true;
		}else if(device !=null && device.status==0){
			ToastUtils.showToast("设备已经掉线，请确认设备的连接状态");
			return true;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		MyLogger.hLog().i("onRestart");
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		MyLogger.logD("0000","clickView");
		switch (id) {
		case R.id.play_window:
			updateOperatorVisiable();
			break;
		case R.id.iv_preview:
			if(showPhotoAnim){
				Intent mIntent = new Intent(this,MyMediaActivity.class);
				mIntent.putExtra("mediaType",1);
				startActivity(mIntent);
			}else if(showRecordAnim){
				Intent mIntent = new Intent(this,MyMediaActivity.class);
				mIntent.putExtra("mediaType",2);
				startActivity(mIntent);
			}
			break;
		case R.id.iv_full_screen:
		case R.id.iv_full_screen_big:
			changeConfig();
			break;
		case R.id.iv_play_stop_full:
		case R.id.iv_play_stop:// 播放与停止播放
			if (device == null) {
				ToastUtils.showToast("请先选择设备");
				return;
			}
			// Clears isStartPlay before toggling, so capture stays disabled until PlayStatus
			// confirms the new stream.
			isStartPlay = false;
			changeBtnStatus();
			play = !play;
			if (play) {
				// Hides the overlay 3 s after a start unless the user taps again first.
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_HIDE_OPERATOR), SystemClock.uptimeMillis() + 3000);
				ivPlayStop.setImageResource(R.drawable.stop);
				ivPlayStopFull.setImageResource(R.drawable.stop);
				clickStopPlay = false;
				play();
			} else {
				ivPlayStop.setImageResource(R.drawable.play);
				ivPlayStopFull.setImageResource(R.drawable.play);
				MyLogger.logI("activityPlay","deviceisout:设备已掉线|4");
				clickStopPlay = true;
				stop(true);
				if (ring) {
					// Inside this branch ring is true, so the expression sets it to false;
					// stopRing does nothing unless ring is already false.
					ring = !ring ? true : false;
					stopRing(true);
				}
			}
			break;
		case R.id.iv_audio_big:
		case R.id.iv_audio:// 音频开关
			if (play) {
				// Audio can be toggled only during playback; isVoiceOpen switches the player's
				// stream and the speaker together.
				openAudio = !openAudio ? true : false;
				isVoiceOpen(openAudio);
			}
			break;
		case R.id.iv_record_big:
			// The record cases fall through on purpose: each one logs and then reaches record(v).
			MyLogger.hLog().i("iv_record_big");
		case R.id.iv_record:
			MyLogger.hLog().i("iv_record");
		case R.id.tv_record:
			record(v);
			break;
		case R.id.rl_frame_select_big:
		case R.id.tv_frame_select:// 选择清晰度
			// The quality popup is offered only for an online selected device; showFrameListPop
			// also refuses to create it while stopped.
			if (device == null || device.status == 0) {
				return;
			}
			showFrameListPop();
			break;
		case R.id.iv_photo_big:
		case R.id.iv_photo:
		case R.id.tv_take_photo: //照相
			photo(v);
			break;
		case R.id.tv_show_drawer:
			if (device == null) {
				return;
			}
			updateControlView();
			break;
		case R.id.tv_ring:// 对讲
			if(isStartPlay){
				ring = !ring;
				// The talk icon is switched first. createPort must run before startRing, because
				// startRing reads SipManager.sendOpt[0].
				if (ring) {
					tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk_ing,0,0);
				}else{
					tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk,0,0);
				}

				MyLogger.logD("000", "startRing:" + ring);
				if (ring) {
					createPort();
					updateOperatorVisiable();
					startRing();
				} else {
					stopRing(true);
				}
			}else{
				ToastUtils.showToast("视频还没有正常播放，不能对讲");
			}

			break;
		case R.id.tv_change_focus:// 参数调节
			break;
		case R.id.bt_save:
			// Dismissing the popup triggers renameFileDismissListener, which does the actual save.
			renameFilePopw.dismiss();
			break;
		case R.id.iv_action_setting:// 设置
			// Settings open only when showToast reports no connection problem; clickSetting also
			// finishes this activity.
			if (!showToast()) {
				clickSetting();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Works only once frames are confirmed (isStartPlay) and play is still true; when frames are
	 * not confirmed it shows a toast.
	 */
	private void photo(View v) {
		if(isStartPlay){
			if(play) {
				photoEntity = new FileEntity();
				photoEntity.fileType = 1;
				boolean takePhoto = XTUtils.takePhoto(this, renteLinPlay.getTaskIndex(), device.sipId, photoEntity);
				if (takePhoto) {
					initScreenSize();
					// Preview is one third of the screen width at 16:9; on a 1080 px screen that
					// is 360 x (int)(360 * 0.5625) = 202 px.
					int previewWidth = (int) (screenWidth * 1.0 / 3);
					int previewHeight = (int) (previewWidth * HEIGHT_RATIO_WIDTH);
					ViewGroup.LayoutParams layoutParams = mPreviewIv.getLayoutParams();
					layoutParams.width = previewWidth;
					layoutParams.height = previewHeight;
					mPreviewIv.setLayoutParams(layoutParams);
					GlideUtil.displayImageNoPlaceHolder(this, photoEntity.path, mPreviewIv);
					String defaultName = getDefaultFileName(device);
					popwFileName.setHint(defaultName);
					isTakePhoto = true;
					ObjectAnimator showPreviewIvAnimation = AnimationManager.showPreviewIvAnimation(mPreviewIv);
					showPhotoAnim= true;
					showPreviewIvAnimation.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}

						@Override
						public void onAnimationEnd(Animator animation) {
							MyLogger.hLog().i("onAnimationEnd");
							showPhotoAnim = false;
							mPreviewIv.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {}

						@Override
						public void onAnimationRepeat(Animator animation) {}
					});
					// The snapshot is saved right away under the default hint name. Long-pressing
					// the preview during its animation opens the rename popup, which saves the
					// same entity again.
					boolean isSaveFile = saveFile(photoEntity);
					if(isSaveFile){
						popwFileName.setText("");
						isTakePhoto = false;
					}
				}
			}

		}else{
			ToastUtils.showToast("视频还没有正常播放，不能抓拍");
		}

	}

	private void record(View v) {
		if(isStartPlay){
			if(play){
				// Each call toggles recording. Starting grabs a cover image before XTUtils.record
				// begins, and stopping shows that cover as the preview.
				startRecord = !startRecord;
				if (startRecord){
					recordEntity = new FileEntity();
					 XTUtils.takeRecodCover(this,renteLinPlay.getTaskIndex(), device.sipId,recordEntity);
					recordRefreshView(true);
					recordEntity.fileType = 2;
					XTUtils.record(startRecord,renteLinPlay.getTaskIndex() ,device.sipId,recordEntity);
					Toast.makeText(getApplicationContext(), "开启录像", Toast.LENGTH_SHORT).show();
				}else{
					recordRefreshView(false);
					// The entity is saved only if the recorder reports success; otherwise a
					// failure toast is shown.
					boolean record = XTUtils.record(false, renteLinPlay.getTaskIndex(), device.sipId, recordEntity);
					if(record){
						errorMsgTV.setVisibility(View.GONE);
						initScreenSize();
						int previewWidth = (int) (screenWidth * 1.0 / 3);
						int previewHeight = (int) (previewWidth * HEIGHT_RATIO_WIDTH);
						ViewGroup.LayoutParams layoutParams = mPreviewIv.getLayoutParams();
						layoutParams.width = previewWidth;
						layoutParams.height = previewHeight;
						mPreviewIv.setLayoutParams(layoutParams);
						GlideUtil.displayImageNoPlaceHolder(this, recordEntity.recordCover, mPreviewIv);
						String defaultName = getDefaultFileName(device);
						popwFileName.setHint(defaultName);
						isTakePhoto = true;
						ObjectAnimator showPreviewIvAnimation = AnimationManager.showPreviewIvAnimation(mPreviewIv);
						showRecordAnim = true;
						showPreviewIvAnimation.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {}

							@Override
							public void onAnimationEnd(Animator animation) {
								showRecordAnim = false;
								mPreviewIv.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {}

							@Override
							public void onAnimationRepeat(Animator animation) {}
						});
						// Stores the recording at once under the default name, as photo does; the
						// rename popup can save it again under a new name.
						boolean isSaveFile = saveFile(recordEntity);
						if(isSaveFile){
							popwFileName.setText("");
							isTakePhoto = false;
						}
					}else{
						Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			ToastUtils.showToast("视频还没有正常播放，不能录像");
		}
	}
	private void isVoiceOpen(boolean isOpen) {
		// Switches the player's stream 2 and then the device speaker, and updates both audio icons
		// to match.
		renteLinPlay.enableStream(2,isOpen);
		if (isOpen) {
			AudioUtils.openSpeaker(this);
			ivAudio.setImageResource(R.drawable.void_open);
			ivAudioBig.setImageResource(R.drawable.void_open);
		} else {
			AudioUtils.closeSpeaker(this);
			ivAudio.setImageResource(R.drawable.void_closed);
			ivAudioBig.setImageResource(R.drawable.void_closed);
		}
	}

    /**
     * Builds "<name>_<yyyy-MM-dd HH:mm:ss>" and adds the 安全帽 prefix only if the name does not
     * already contain it.
     */
    private String getDefaultFileName(SipInfo device) {
        String defaultName;
        String currentDate = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		if(device.name.contains("安全帽")){
			defaultName = device.name+"_"+currentDate;
		}else{
			defaultName = "安全帽"+device.name+"_"+currentDate;
		}
        return defaultName;
    }

    /**
     * Updates all three record controls, the text button and both image buttons, so they show the
     * same state.
     */
    private void recordRefreshView(boolean isStart){
		if (isStart) {
			tvRecord.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.play_record_sel,0,0);
			ivRecordBig.setImageResource(R.drawable.record_start);
			ivRecord.setImageResource(R.drawable.record_start);
		}else{
			tvRecord.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.play_record,0,0);
			ivRecordBig.setImageResource(R.drawable.record_stop);
			ivRecord.setImageResource(R.drawable.record_stop);
		}
	}

	/**
	 * Acts only once ring is false, so callers clear ring first. isNeedBye false skips the SIP BYE
	 * for sessions that are already gone.
	 */
	private void stopRing(boolean isNeedBye) {
		if (!ring) {
			tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk,0,0);
			if (isRingSuccess) {
				stopEncode();
				isRingSuccess = false;
			}
			if(isNeedBye){
				SipManager.byeRing();
			}
		}
	}
	@Override
	protected void retryRegisterSip() {
		super.retryRegisterSip();
		// On SIP re-registration while visible and playing, stopDBPlay flips play to false and
		// stops the stream with a BYE.
		if (play ==true && isActivityShow) {
            Log.e("PalyActivity","PalyActivity:4");
			stopDBPlay(true);
		}
	}

	@Override
	protected void onStatusChanged(String sipId) {
		super.onStatusChanged(sipId);
		SipInfo onLineInfo = SipInfoManager.getOnlineStatus(sipId);
		// A device without an online entry counts as status 0 (offline); the cached SipInfo gets
		// the same status.
		int status = onLineInfo==null?0:onLineInfo.status;
		MyLogger.hLog().i("onStatusChanged");
		if(SipInfoManager.getSipInfoById(sipId) != null) SipInfoManager.getSipInfoById(sipId).status = status;

		if (status != 0) {
			XTUtils.soundNotice(this);
			if(Config.isSharkOpen()){
				Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				// Pattern in ms: wait 100, vibrate 500, three times; repeat index -1 plays it
				// once.
				long[] pattern = {100, 500, 100, 500, 100, 500};
				mVibrator.vibrate(pattern, -1);
			}
		}
		if(mDeviceAdapter != null)refreshList();
		if(this.device != null){
			if(sipId.equals(this.device.sipId)){
				this.device.status = status;
			}
			// Only the selected device's own status change affects the stream, and only while the
			// activity is visible.
			if (sipId.equals(device.sipId) && isActivityShow) {
				MyLogger.logE("ActivityOnStatusChanged", "onStatusChanged");
				isDeviceOnline = true;
				if(SipInfoManager.getOnlineStatus(sipId) != null){
					SipInfo mSipinfo =  SipInfoManager.getOnlineStatus(sipId);
					if(mSipinfo.status==0){
						isDeviceOnline = false;
					}
				}else{
					isDeviceOnline = false;
				}

				if (!isDeviceOnline) {
					setNofity("设备已经掉线");
					MyLogger.logI("activityPlay","deviceisout:设备已掉线|");
					// An offline device first finishes any recording in progress, then the stream
					// is stopped.
					saveRecordingVideo();
					if (play) {
                        Log.e("PalyActivity","PalyActivity:2");
						stopDBPlay(true);
					}
				} else {
					initNotify();
				}
			}

		}
	}

	/**
	 * Flips play. From false it starts the stream of device, unless that device is offline, in
	 * which case play is reset to false. From true it stops the stream, with a BYE when isNeed is
	 * set. Nothing happens while no device is selected.
	 */
	private void stopDBPlay(boolean isNeed) {
		if(device!=null) {
			isStartPlay = false;
			changeBtnStatus();
			play = !play;
			if (play) {
				if (device == null || device.status == 0) {
					play = false;
					return;
				} else {
					mHandler.sendMessageAtTime(
							mHandler.obtainMessage(MSG_HIDE_OPERATOR), SystemClock.uptimeMillis() + 3000);

					ivPlayStop.setImageResource(R.drawable.stop);
					ivPlayStopFull.setImageResource(R.drawable.stop);
					play();
					MyLogger.hLog().i("直播");
				}
			} else {
				ivPlayStop.setImageResource(R.drawable.play);
				ivPlayStopFull.setImageResource(R.drawable.play);
				MyLogger.logI("activityPlay","deviceisout:设备已掉线|1");
				clickStopPlay = true;
				stop(isNeed);
				if (ring) {
					// ring is true here, so the expression sets it to false before stopRing, which
					// only acts on false.
					ring = !ring ? true : false;
					stopRing(isNeed);
				}
				MyLogger.hLog().i("停止直播");
			}
		}
	}

	private void changeBtnStatus() {
		// Both branches set the same talk icon; only the photo icon shows whether capture is
		// available.
		if(isStartPlay){
			tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk,0,0);
			mTakePhotoTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.iv_take_photo_drawable,0,0);
		}else{
			tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk,0,0);
			mTakePhotoTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_take_photo,0,0);
		}
	}

	/**
	 * Closes an open recording under the default name and stores it. recordEntity has to exist,
	 * which saveRecordingVideo ensures by calling this only while startRecord is set.
	 */
	private void saveRecord() {
		MyLogger.hLog().i("play:" + play);
		// clickStopPlay lets a recording be finished from stop paths that have already set play to
		// false.
		if (play || clickStopPlay) {
			String defaultName = null;
			String currentDate = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
			if(device.name.contains("安全帽")){
				defaultName = device.name+"_"+currentDate;
			}else{
				defaultName = "安全帽"+device.name+"_"+currentDate;
			}
			recordEntity.filename = defaultName;
			boolean record = XTUtils.record(false, renteLinPlay.getTaskIndex(),device.sipId, recordEntity);
			MyLogger.hLog().i("record:" + record);
			if (record) {
				safeDb(recordEntity);
			}
			Toast.makeText(getApplicationContext(), "停止录像", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Ends talk with a BYE and cancels the pending overlay hide; does nothing when no talk is
	 * active.
	 */
	private void stopCall() {
		if (ring) {
			ring = false;
			stopRing(true);
			mHandler.removeMessages(MSG_HIDE_OPERATOR);
		}

	}

	private void showFrameListPop() {
		// The popup is built once, on first use, and only while playing; later calls reuse it.
		if (framePopup == null) {
			if (!play){
				return;
			}
	
			ListView lv = new ListView(this);
			lv.setDivider(null);
			lv.setSelector(new ColorDrawable(0));
			lv.setCacheColorHint(0);
			popAdapter = new FramePopAdapter(this);
			lv.setAdapter(popAdapter);
			
			// Each row is 40 dp plus 2 dp in total; three rows give 122 dp.
			int height = DeviceUtil.dip2px(this, popAdapter.getCount() * 40 + 2);
			framePopup = new PopupWindow(lv, tvFrame.getWidth(), height,
					true);
			framePopup.setBackgroundDrawable(new BitmapDrawable());
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (!play){
						return;
					}
					if (device != null) {
						// Rows 0, 1 and 2 request bitrates 256, 512 and 1024, which map back to
						// the labels set by getVideoParamsRes.
						switch (position) {
							case 0:
								EncodeControl.sendSetVideoParams(device, "0", "0", "256");
								break;
							case 1:
								EncodeControl.sendSetVideoParams(device, "0", "0", "512");
								break;
							case 2:
								EncodeControl.sendSetVideoParams(device, "0", "0", "1024");
								break;
							default:
								break;
						}
					}
					// The label is switched before the device answers, and the old text is kept so
					// setVideoParamsRes can restore it on failure.
					beforeSharpStr = (String) tvFrame.getText();
					String succSharpStr = (String) popAdapter.getItem(position);
					tvFrame.setText(succSharpStr);
					tvFrameBig.setText(succSharpStr);
					framePopup.dismiss();
				}
			});
		}
		framePopup.setOutsideTouchable(true);
		int[] location = new int[2];
		// Anchored to the small label in portrait and to the large overlay's control otherwise;
		// subtracting the popup height places it just above the anchor.
		if (ConstantsValues.ScreenMode) {
			tvFrame.getLocationOnScreen(location);
			framePopup.showAtLocation(tvFrame, Gravity.NO_GRAVITY, location[0],
					location[1] - framePopup.getHeight() );
		} else {
			rlFrameBig.getLocationOnScreen(location);
			framePopup.showAtLocation(rlFrameBig, Gravity.NO_GRAVITY, location[0],
							location[1] - framePopup.getHeight());
		}
	}

	/**
	 * Hands the device, projectId and chosen entity to the settings screen, then finishes this
	 * activity, which stops playback through onPause.
	 */
	private void clickSetting() {
			Intent mIntent = new Intent(this, DeviceSettingActivity.class);
			mIntent.putExtra("device", device);
			mIntent.putExtra("projectId", projectId);
			ConstantsValues.mFileEntity = mChoosedfileEntity;
			startActivity(mIntent);
			finish();
	}

	private boolean saveFile(final FileEntity mFileEntity){
		// The hint holds the default name, so the hint must be set before this runs.
		String defaultName = popwFileName.getHint().toString();
		String fileName = popwFileName.getText().toString().trim();
		// An empty name shows the error line but still saves under the hint; the result is false
		// only when both are empty.
		if (TextUtils.isEmpty(fileName)) {
			errorMsgTV.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(defaultName)) {
				fileName = defaultName;
			} else {
				return  false;
			}
		}
		mFileEntity.filename = fileName;
		safeDb(mFileEntity);
		AnimationManager.startPreviewIvAnimation(mPreviewIv);
		return true;

	}

	private void safeDb(FileEntity fileEntity) {
		// A uuid is assigned only once, so saving the same entity again keeps its id.
		if(TextUtils.isEmpty(fileEntity.uuid)){
			MyLogger.hLog().i("fileEntity.uuid:" + fileEntity.uuid);
			fileEntity.uuid = UUID.randomUUID().toString();
		}
		// Links the file to the device selected at save time.
		fileEntity.belong = device;
		MyLogger.hLog().i("fileEntity.startIndex:" + fileEntity.startIndex);
		DbOperatorUtil.insertFileTable(this,fileEntity);
	}

	private void hideOperator() {
		showIvPlayStop(View.GONE);
	}

	/**
	 * Closes only the native receive link created by play; handle is null before the first play,
	 * and then nothing happens.
	 */
	private void stopLink() {

		MyLogger.logE("PlayActivity","createLink:" + createLink+";------stopLink:" + stopLink);
		if (handle != null) {
			stopLink++;

			MyLogger.logE("PlayActivity","createLink:" + createLink+";stopLink:" + stopLink);
			GlRenderNative.MediaClientCloseLink(handle[0]);
		}
	}
	/**
	 * One-element out-parameter that renteLinClientSipLink fills with the native receive link
	 * handle.
	 */
	long[] handle = null;

	private void play() {
		// Entry 0 receives video and entry 1 receives audio; their RTP ports are filled in by the
		// native call below.
		SipLinkOpt[] recvOpt = new SipLinkOpt[2];
		recvOpt[0] = new SipLinkOpt();
		recvOpt[1] = new SipLinkOpt();

		handle = new long[1];
		GlRenderNative.renteLinClientSipLink(recvOpt, handle);
		createLink++;
		MyLogger.logE("PlayActivity","createLink:" + createLink);
		SdpMessage.Media decodeVideo = ConfUtil.localDecodeVideo;
		SdpMessage.Media decodeAmr = ConfUtil.localDecodeAudio;
		// Writes the new ports into the shared local decode descriptors, so the SDP offer
		// advertises this link.
		decodeVideo.mediaPort = recvOpt[0].rtp_port;
		decodeAmr.mediaPort = recvOpt[1].rtp_port;
		// Without a local IP no INVITE is sent; play is reset to false and a network notice is
		// shown.
		if(StringUtils.isEmpty(SipManager.me.ip)){
			setNofity(R.string.net_can_not_connect);
			MyLogger.hLog().i("setNofity(R.string.net_can_not_connect)");
			this.play = false;
			return;
		}
		SdpMessage sdp = new SdpMessage(SipManager.me.sipId, SipManager.me.ip, SipManager.me.ip,
				null, null,decodeVideo, decodeAmr);
		Session ringingSession = new Session();
		ringingSession.sdp = sdp;
		ringingSession.id = device.sipId;
		ringingSession.isInvite = true;
		ringingSession.time = System.currentTimeMillis();
		// The session carries the receive handle, so onPlaySuccess can start the player on the
		// same link.
		ringingSession.recvHandle = handle[0];
		ringingSession.isPlay = true;
		SipManager.sessionList.add(ringingSession);
		SipManager.sendInvite(ringingSession.id, device.getIds(), sdp.createSdp(),!device.isLan());
		
		waitView.setVisibility(View.VISIBLE);
		pbTextView.setText("网络请求中");
		// Closes the device drawer so the player has the screen while the request runs.
		if (sdHoistoryList.isOpened() == true) {
			sdHoistoryList.close();
		}
	}

	@Override
	protected void saveRecordingVideo() {
		MyLogger.hLog().i("saveRecondingVideo");
		// Runs only while a recording is open: it finishes it, resets the record icons and clears
		// startRecord.
		if (startRecord) {
			saveRecord();
			recordRefreshView(false);
			startRecord = false;
		}
	}

	private void stop(boolean needSendBye) {
		MyLogger.hLog().i("stop");
		// The speaker is closed only if audio was on.
		if (openAudio) {
			AudioUtils.closeSpeaker(this);
		}
		// The recording is finished before the player or link is torn down, while the task index
		// is still valid.
		saveRecordingVideo();
		mHandler.removeMessages(MSG_HIDE_OPERATOR);
		MyLogger.logE("PlayActivity","createLink:" + createLink +";stop------stopLink:" + stopLink);
		// A started player is stopped together with its link; otherwise only the bare link from
		// play is closed.
		if (isDBSuccess) {
			isDBSuccess = false;
			renteLinPlay.stop();
			MyLogger.logE("PlayActivity","createLink:" + createLink+";isDBSucces true stop------stopLink:"+ ++stopLink);
		}else{
			stopLink();
		} 

		// needSendBye false only removes the local play session; onPlayTerminated uses it.
		if(needSendBye){
			SipManager.byePlay();
		}else{
			SipManager.removeSession(SipManager.getSession(true));
		}
		waitView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onRingSuccess() {
		MyLogger.hLog().i("onRingSuccess");
		// Talk was accepted. If audio was muted, it is switched on before the encoder starts, so
		// the reply can be heard.
		if (ring) {
			if(!openAudio){
				openAudio = !openAudio;
				isVoiceOpen(openAudio);//设置成功开启
			}
			encode();
		}
	}

	@Override
	protected void onPlaySuccess() {
		setNofity("");
		// Repeat success reports are ignored once the player is running.
		if (isDBSuccess) {
			return;
		}
		openAudio = true;
		ivAudio.setImageResource(R.drawable.void_open);
		ivAudioBig.setImageResource(R.drawable.void_open);
		if (play) {
			try {
				pbTextView.setText("数据加载中");
				Session mSession = SipManager.getSession(true);
				// Without a stored play session or SDP, the spinner and auto-hide are cleared and
				// nothing more is done.
				if (mSession == null || mSession.sdp == null) {
					waitView.setVisibility(View.INVISIBLE);
					mHandler.removeMessages(MSG_HIDE_OPERATOR);
					return;
				}
				isDBSuccess = renteLinPlay.play(mSession.sdp.createSdp(), mSession.recvHandle);
				// When the player fails to start, playback counts as stopped and a BYE is sent.
				// Then either the bare link is closed (no task index yet) or the started task is
				// stopped.
				if (!isDBSuccess){
					play = false;
					ivPlayStop.setImageResource(R.drawable.play);
					ivPlayStopFull.setImageResource(R.drawable.play);
					SipManager.byePlay();
					mHandler.removeMessages(MSG_HIDE_OPERATOR);
					if(renteLinPlay.getTaskIndex()<0){
						stopLink();
					}else {
						renteLinPlay.stop();
					}
					waitView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// Any exception while starting also ends the session with a BYE and hides the
				// spinner.
				SipManager.byePlay();
				waitView.setVisibility(View.INVISIBLE);
				mHandler.removeMessages(MSG_HIDE_OPERATOR);
				e.printStackTrace();
			}
		}

	}
	/**
	 * Only logs surface events; playback does not depend on them.
	 */
	private class SurfaceViewCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			MyLogger.hLog().i("surfaceCreated");
			if(mChoosedfileEntity!=null && isDrawOpen){
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
			MyLogger.hLog().i("surfaceChanged");

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			MyLogger.hLog().i("surfaceDestroyed");

		}
		
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConstantsValues.ScreenMode = !ConstantsValues.ScreenMode;
		if (ConstantsValues.ScreenMode) {
			MyLogger.hLog().i("竖屏");
			llPlayContolBig.setVisibility(View.GONE);
			llPlayContol.setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
			// Back in portrait, the drawer and overlay visibility are restored from isDrawOpen.
			if (isDrawOpen) {
				sdHoistoryList.setVisibility(View.VISIBLE);
				sdHoistoryList.open();
			} else {
				sdHoistoryList.close();
				largeView.setVisibility(View.VISIBLE);
			}
			setLayout(ConstantsValues.ScreenMode);
			sdHoistoryList.setVisibility(View.VISIBLE);
		} else {
			MyLogger.hLog().i("横屏");
			// Landscape hides the top bar, drawer and small controls so the video can fill the
			// screen.
			llPlayContol.setVisibility(View.INVISIBLE);
			topView.setVisibility(View.GONE);
			sdHoistoryList.setVisibility(View.GONE);
			setLayout(ConstantsValues.ScreenMode);
			if (!isDrawOpen) {
				largeView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Portrait gives a 16:9 box of screen width under the top bar, e.g. 1080 x 607; landscape
	 * gives the full device width and height, centred.
	 */
	private void setLayout(boolean screenVerticalMode) {
		MyLogger.hLog().i("setLayout");
		if(screenVerticalMode){
			initScreenSize();
			int height = (int) (screenWidth * HEIGHT_RATIO_WIDTH);
			MyLogger.hLog().i("height:"+height);
			RelativeLayout.LayoutParams mPlayViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
			mPlayViewLayoutParams.addRule(RelativeLayout.BELOW,R.id.top);
			playView.setLayoutParams(mPlayViewLayoutParams);

			RelativeLayout.LayoutParams mScreenLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
			mScreenLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			screen.setLayoutParams(mScreenLayoutParams);

			ivPhotoBig.setVisibility(View.VISIBLE);
			rlFrameBig.setVisibility(View.VISIBLE);
			
		}else {
			playView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			int phoneWidth = DeviceUtil.getWidth(this);
			int phoneHeight = DeviceUtil.getHeight(this);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(phoneWidth, phoneHeight);
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			screen.setLayoutParams(mLayoutParams);
			MyLogger.hLog().i("isDrawOpen:"+isDrawOpen);

		}

	}

	/**
	 * Requests the other orientation; onConfigurationChanged then adjusts the layout.
	 */
	private void changeConfig() {
		int orient = getResources().getConfiguration().orientation;
		if (orient == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLogger.hLog().i("keyCode:" + keyCode);
		// In landscape, back returns to portrait instead of leaving the activity; the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ivFullScreen.setImageResource(R.drawable.screen_full);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startRing() {
		// Builds a send-only audio offer. encodeAudio is placed in localMediaPool[1] until encode
		// clears it.
		SdpMessage.Media encodeAudio = ConfUtil.localEncodeAudio;

		// Relies on createPort having filled sendOpt[0].
		encodeAudio.mediaPort = SipManager.sendOpt[0].rtp_send_port;
		SipManager.localMediaPool[1] = encodeAudio;
		SdpMessage sdp = new SdpMessage(SipManager.me.sipId, SipManager.me.ip, SipManager.me.ip, null, encodeAudio,null, null);
		Session ringingSession = new Session();
		ringingSession.sdp = sdp;
		ringingSession.id = device.sipId;
		ringingSession.isInvite = true;
		ringingSession.time = System.currentTimeMillis();
		SipManager.sessionList.add(ringingSession);
		SipManager.sendInvite(ringingSession.id, device.getIds(),sdp.createSdp(), !device.isLan());
	}

	/**
	 * Statuses 16, 256 and 4096 count as playing; any other value leaves the state unchanged. 256
	 * shows the video-interrupted notice and background, 4096 the audio-interrupted notice, 16
	 * clears the notice.
	 */
	void PlayStatus(int nIndexTask, final int value) {
		MyLogger.logI("PlayStatus", "PlayStatusValue:" + value);
		if (value == 16
				|| value == 256
				|| value == 4096) {
			
			// The UI changes are posted to mHandler, so they run on the main looper whatever
			// thread reported the status.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String str = "";
					if(value==256){
						 str = "网络速度较慢，视频中断";
						screen.setBackgroundResource(R.drawable.playwindow_background);
					}else if(value==4096){
						 str = "网络速度较慢，音频中断";
						screen.setBackground(null);
					}else {
						screen.setBackground(null);
					}
					waitView.setVisibility(View.INVISIBLE);
					setNofity(str);
					isStartPlay = true;
					changeBtnStatus();
					// Once playing, audio follows the video-voice setting: it is switched on or
					// off through isVoiceOpen, or the speaker is only reopened when audio is
					// already on.
					if (Config.isVideoVoice()) {
						if (!openAudio) {
							openAudio = !openAudio ? true : false;
							isVoiceOpen(openAudio);
						}else{
							AudioUtils.openSpeaker(PlayActivity.this);
						}	
					}else{
						if (openAudio) {
							openAudio = !openAudio ? true : false;
							isVoiceOpen(openAudio);
						}
					}
					MyLogger.hLog().i("PlayStatus");
				}

			});
		}
	}

	/**
	 * Starts sending talk audio to the remote RTP address and port of the talk session
	 * (getSession(false)); the result is stored in isRingSuccess.
	 */
	public void encode() {
		SvrInfoEx[] info = new SvrInfoEx[1];
		
		info[0] = new SvrInfoEx();
		info[0].trackid = 1;
		info[0].isAudio = true;
		
		Session mSession = SipManager.getSession(false);
		info[0].ip = mSession.media_info[0].remote_rtp_ip;
		info[0].id = device.sipId;
		info[0].rtp_send_port = mSession.media_info[0].rtp_port;
		MyLogger.logE("...", "SvrInfoEx:" + info[0].ip + ";port:"
				+ info[0].rtp_send_port + ";sipId:" + device.sipId);
		MyLogger.hLog().i("SvrInfoEx:" + info[0].ip + ";port:"
				+ info[0].rtp_send_port + ";sipId:" + device.sipId);
		
		isRingSuccess = MediaEncode.startEncodeSipEx(null, 0, 0, 0, 0, 0,
				info, false, 0);
		MyLogger.hLog().i("isRingSuccess:"+isRingSuccess);
		// Releases the pool slot that startRing filled.
		SipManager.localMediaPool[1] = null;
	}

	/**
	 * Rebuilds the same stream description that encode used, so stopEncode names the stream to
	 * stop.
	 */
	private void stopEncode() {
		if (isRingSuccess) {
			SvrInfoEx[] info = new SvrInfoEx[1];
			
			info[0] = new SvrInfoEx();
			info[0].trackid = 1;
			info[0].isAudio = true;
			
			Session mSession = SipManager.getSession(false);
			info[0].ip = mSession.media_info[0].remote_rtp_ip;
			info[0].id = device.sipId;
			info[0].rtp_send_port = mSession.media_info[0].rtp_port;
			MediaEncode.stopEncodeSipEx(info);
			isRingSuccess = false;
		}

	}

	private void createPort() {
		// A send source is created only while sendHandle is 0 or negative, so later talk sessions
		// reuse the first one.
		if (SipManager.sendHandle <= 0) {
			int[] src_chan = new int[1];
			int[] trackids = new int[1];
			trackids[0] = 1;

			SipManager.sendOpt = new SvrInfo[1];
			SipManager.sendOpt[0] = new SvrInfo();
			int result = GlRenderNative.mediaServerCreateSrc(trackids.length, trackids,
					src_chan);
			MyLogger.logE("return", "mediaServerCreateSrc:" + result);
			SipManager.sendHandle = src_chan[0];
			GlRenderNative.getSvrInfo(src_chan[0], SipManager.sendOpt);
		}
	}

	@Override
	protected void onPlayTerminated() {
		Toast.makeText(this, "网络状况不佳点播暂缓", Toast.LENGTH_SHORT).show();
		ivPlayStop.setImageResource(R.drawable.play);
		ivPlayStopFull.setImageResource(R.drawable.play);
		MyLogger.logI("activityPlay","deviceisout:设备已掉线|2");
		stop(false);
		play = false;
	}

	@Override
	protected void onRingTerminated() {
		ring = false;
		stopEncode();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();
		// The busy toast is skipped while a phone call rings or is active.
		if(callState == TelephonyManager.CALL_STATE_IDLE){
			ToastUtils.showToast("设备正在对讲中，请稍后再试");
		}
		mHandler.removeMessages(MSG_HIDE_OPERATOR);
		
		tvRing.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.play_talk,0,0);
	}

	@Override
	public boolean onLongClick(View v) {
		// Pauses the preview animation so it stays visible while the popup is open.
		AnimationManager.pausePreviewIvAnimation(mPreviewIv);
		// The flag tells the dismiss listener whether the photo or the recording entity should be
		// renamed and saved.
		if(showPhotoAnim){
			isTakePhoto = true;
			showRenameFilePop(v);
		}else if(showRecordAnim){
			isRecord = true;
			showRenameFilePop(v);
		}

		// Consumes the long press, so no click follows it.
		return true;
	}
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			MyLogger.hLog().i("keyCode:"+keyCode);
			// Enter hides the keyboard and is consumed, so no newline reaches the field.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				MyLogger.hLog().i("keyCode==KeyEvent.KEYCODE_ENTER");
				KeyBoardUtils.hideInputKeyBoard(PlayActivity.this, v);
				return true;
			}
			return false;
		}
	};

	/**
	 * Sets a fresh default name with the current time as hint, clears the remark, and titles the
	 * popup 抓拍 or 录像 after the capture that is animating.
	 */
	private void showRenameFilePop(View v) {
		String defaultName = null;
		String currentDate = DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		if(!device.name.contains("安全帽")){
			defaultName = "安全帽"+device.name+"_"+currentDate;
		}else{
			defaultName = device.name+"_"+currentDate;
		}
		popwFileName.setHint(defaultName);
		popwFileInfo.setText("");
		if (showPhotoAnim) {
			mNoticeTitleTv.setText(String.format(getResources().getString(R.string.remark_info),"抓拍"));
		}
		if (showRecordAnim) {
			mNoticeTitleTv.setText(String.format(getResources().getString(R.string.remark_info),"录像"));
		}
		renameFilePopw.showAtLocation(v, Gravity.BOTTOM, 0, 0);


	}

	class FileNameTextChange implements TextWatcher{
		String defaultName = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The hint is read before each edit, so afterTextChanged compares with the current
			// default name.
			defaultName = popwFileName.getHint().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The error line shows only when both the hint and the field are empty, the one case
			// in which saveFile refuses.
			if (TextUtils.isEmpty(defaultName) && s.length()==0) {
				errorMsgTV.setVisibility(View.VISIBLE);
				return;
			} else {
				errorMsgTV.setVisibility(View.GONE);
			}
		}
	}

	private void getDeviceByLocal(String uid) {
		System.out.println("activityMain inidata查询");
		OkHttpUtil.post(new HttpGetDevicesByDept(uid), new OkHttpUtil.HttpDataCallback<ProjectDeviceInfoByDept>() {
			@Override
			public void onResponseListBean(ArrayList<ProjectDeviceInfoByDept> list) {
                // The global device store is cleared before it is rebuilt; a null list leaves it
                // empty.
                SipInfoManager.removeAllDevice();
				if(list !=null){
					System.out.println("activitymain 查询出来结果："+list);
					SipInfoManager.projectsbydept = list;

					// Flattens groups, then projects, then users' devices into SipInfo entries;
					// null groups, projects or device lists are skipped.
					for(ProjectDeviceInfoByDept project : list) {
						if(project.list==null)continue;
						for(ProjectInfo mProjectInfo : project.list) {
							if(mProjectInfo==null || mProjectInfo.userDev==null)continue;
							if(TextUtils.isEmpty(projectId)){
							}
							for(UserDevInfo mUserDevInfo : mProjectInfo.userDev) {
								SipInfo mSipInfo = new SipInfo();
								mSipInfo.deviceId = mUserDevInfo.deviceId;
								mSipInfo.originType = 0;
								mSipInfo.devid = mUserDevInfo.devid+"";
								mSipInfo.sipId = mUserDevInfo.sip;
								mSipInfo.devmac = mUserDevInfo.devmac;
								mSipInfo.devip = mUserDevInfo.devip;
								mSipInfo.isconfig = mUserDevInfo.isconfig;
								mSipInfo.rightList = new ArrayList<>();
								mSipInfo.type = 1;
								mSipInfo.name = mUserDevInfo.name;
								mSipInfo.projectId = mProjectInfo.id;
								mSipInfo.devserial = mUserDevInfo.devserial;
								mSipInfo.projectName = mProjectInfo.name;
								mSipInfo.userName = mUserDevInfo.realname;
								SipInfoManager.addDevice(mSipInfo);
							}
						}

					}
				}

			}

			@Override
			public void onUpdateUi(boolean success,String msg) {
				if(success){
					System.out.println("refreshList-----");
					refreshList();
					// A sipId from the intent that was not in the list before is tried again now
					// that the list is loaded.
					if (!TextUtils.isEmpty(deviceId)) {
						receiveSipid(deviceId);
					}
				}
				// Notices are shown only while the network and the user are online: no devices, or
				// a failed fetch with an empty store and the SIP port not in use.
				if (ConstantsValues.connectNet.get() && ConstantsValues.isUserOnline) {
					if (success) {
						if(SipInfoManager.getAllDevices().size() == 0){
							setNofity("你还没有安全帽，请通过管理平台添加安全帽");
						}else{
							initNotify();
						}
					} else {
						if (SipInfoManager.getAllDevices().size() == 0
								&& ConstantsValues.connectNet.get()
								&& ConstantsValues.isUserOnline && !ConstantsValues.sipPortUsed) {
							setNofity("获取设备列表数据失败");
						}
					}
				}

					System.out.println("mCloudSwipeRefreshLayout.setRefreshing(false)");
					// Always stops the pull-to-refresh spinner, whatever the result.
					mCloudSwipeRefreshLayout.setRefreshing(false);

			}



		});


	}
	public void refreshList(){
		System.out.println("刷新界面的逻辑SipInfoManager.getAllDevices()："+SipInfoManager.getAllDevices());
		// Clears the old list, which the adapter may still hold, then replaces devices with a new
		// filtered list. The adapter has to exist before this is called.
		devices.clear();
		devices = getDevices(projectId);
		System.out.println("刷新界面逻辑adapter："+mDeviceAdapter+";devices:"+devices.size());
		mDeviceAdapter.setDevices(devices);
		mDeviceAdapter.notifyDataSetChanged();
	}

	private class PhoneStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "android.intent.action.PHONE_STATE":

				// Each PHONE_STATE broadcast subscribes phoneListener to call-state changes.
				TelephonyManager telephony = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
				telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
				break;
			case "android.intent.action.NEW_OUTGOING_CALL":
				break;
			default:
				break;
			}
		}
	}
	private void initPhoneStateReceiver() {
		phoneReceiver = new PhoneStateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneReceiver, filter);
	}

	PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			//触发事件
			switch (state) {
			//电话等待接听
			case TelephonyManager.CALL_STATE_RINGING:
				// An incoming call stops playback with a BYE; stopDBPlay also ends any talk, so
				// the check below is only reached if ring is still true.
				if(play){
					stopDBPlay(true);
				}
				if (ring) {
						ring = !ring;
						stopRing(true);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			}
		}
	};
	private void unRegisterReceiver() {
		// Unregisters only if the receiver was created in onCreate.
		if(phoneReceiver != null)unregisterReceiver(phoneReceiver);
	}

	private HeadsetReceiver headsetReceiver;
	class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case Intent.ACTION_HEADSET_PLUG:
					// state 1 means a headset was plugged in, so the speaker is closed; 0 means it
					// was removed, so the speaker is opened.
					int state = intent.getIntExtra("state", 0);
					Log.e("Headset","HeadsetState:"+state);
					if (state == 1) {
						AudioUtils.closeSpeaker(PlayActivity.this);
					} else if (state == 0) {
						AudioUtils.openSpeaker(PlayActivity.this);
					}

					break;
			}
		}
	}
	/**
	 * Registered in onCreate and released in onDestroy; onDestroy checks headsetReceiver first
	 * because unregisterReceiver on a receiver that is not registered throws.
	 */
	private void registerHeadset(){
		headsetReceiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);
	}
	private void unRegisterHeadset(){
		unregisterReceiver(headsetReceiver);
	}
}

/*
 * Shows and edits the settings of one device passed in through the launching intent, filling the
 * screen from two sources: device replies and HTTP calls. onCreate builds the views, registers the
 * reply callback, reads the intent extras, then starts a device-description request and a
 * background server version check. Each onResume sends five query messages through EncodeControl.
 * Replies arrive as string maps with code 10000 and are routed by their "commandname" value; some
 * maps are kept so the click handlers can forward them as extras to the sub-screens. The update
 * tip appears once both the device version and the server version are known and differ, whichever
 * arrives second.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.AppVersion;
import com.rentelin.domain.DeviceDescriInfo;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.SipInfo;
import com.rentelin.http.HttpGetDeviceInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.HttpRequestUtils;
import com.rentelin.util.KeyBoardUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.StringUtils;
import com.rentelin.xtview.HatDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceSettingActivity extends MyBaseActivity {

	private static final String TAG = "ActivityDeviceSetting";
	private Intent mIntent;

	private boolean isDrawOpen;
	private float videoPlayPosition;
	private String projectId;
	/**
	 * Last full reply maps for the network, video and storage queries; they stay null until the
	 * matching reply arrives and are forwarded to the sub-screens as extras.
	 */
	private Map<String, String> netMap;
	private Map<String, String> vedioRadioMap;
	private Map<String, String> storeMap;

	private RelativeLayout rlNetConnect;
	private RelativeLayout rlVedioRadio;
	private RelativeLayout rlMedioStore;
	private RelativeLayout rlDeviceVersion;
	private RelativeLayout rlDeviceMore;
	private RelativeLayout rlDeviceName;
	private RelativeLayout rlDeviceLocal;
	private RelativeLayout rlControlSound;

	private TextView tvDeviceName;
	private TextView tvNetConnect;
	private TextView tvVedioRadio;
	private TextView tvMediaStore;
	private TextView tvDeviceVersion;
	private TextView tvDeviceType;
	private TextView tvAddTime;

	/**
	 * Last version reply map, forwarded to the update screen.
	 */
	private Map<String, String> deviceVersionMap;

	private TextView tvTipUpdate;

	/**
	 * Device firmware version from the last version reply; null until that reply arrives, which
	 * makes the server-side check wait.
	 */
	private String version;

	private SipInfo mSipinfo;
	private DeviceDescriInfo mDescriInfo;

	private int year, month, day;

	private boolean cloudRecordMode;

	private String devConf;

	//更新标志
	private boolean update = false;

	private TextView tvHatVolume;
	/**
	 * Volume value most recently sent to the device; it is shown only after an "audioResponse"
	 * with code 200.
	 */
	private int newHatVolumInt;
	private HatDialog hatVolumeDialog;
	//版本信息
	private AppVersion hatVersion;

	private String videoPath;

	private FileEntity mChoosedfileEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set);
		initTop();
		// initView must run before initData, because initData writes the device name into
		// tvDeviceName.
		initView();
		initMsgCallBack();
		// initData fills mSipinfo, which getDeviceInfo below reads, so it must come first.
		initData();
		//获取 dv 信息
		getDeviceInfo(mSipinfo.devid);
		//获取 app 版本信息
		checkAppVersionInfo();
	}

	private void initMsgCallBack() {
		// Only message code 10000 is handled; its payload is treated as a key/value map from a
		// device reply.
		mMsgCallBack = new BaseActivity.MsgCallBack() {

			@Override
			public void onReceiveMsg(int what, Object obj) {
				switch (what) {
				case 10000:
					Map<String, String> keyValue = (Map<String, String>) obj;
					commandSipMsg(keyValue);
					break;
				default:
					break;
				}
			}

		};

	}

	/**
	 * 处理commandSipMessage
	 * @param keyValue
	 */
	private void commandSipMsg(Map<String, String> keyValue) {
		// Replies are ignored while no device with a SIP id is set.
		if (mSipinfo == null || StringUtils.isEmpty(mSipinfo.sipId)) {
			return;
		}
		String deviceid = keyValue.get("deviceid");
		Log.e(TAG, TAG + keyValue.get("commandname"));
		Log.e(TAG, TAG + keyValue.toString());
		MyLogger.hLog().i(
				"SipMsgConstant.COMMAND_NAME_TAG:"
						+ keyValue.get("commandname"));

		// Each case refreshes one row of the screen and, where a sub-screen needs it, keeps the
		// whole map.
		switch (keyValue.get("commandname")) {
		case "getNetconfResponse":
			Log.e(TAG, TAG + "GET_NET_CONF_RESPONSE");
			String netmode = keyValue.get("netmode");
	
			netMap = keyValue;
			// Only netmode "0" and "1" are mapped to a label; any other value leaves the row
			// unchanged.
			if ("0".equals(netmode)) {
				tvNetConnect.setText("4G");
			} else if ("1".equals(netmode)) {
				tvNetConnect.setText("WIFI");
			}
			devConf = keyValue.get("dev_conf");
			MyLogger.hLog().i("devConf:" + devConf);
			break;
		case "getVideoParamsRes":
			Log.e(TAG, TAG + "GET_VIDEO_PARAMS_RESPONSE");
			String resolution = keyValue.get("resolution");
			vedioRadioMap = keyValue;
			if (!StringUtils.isEmpty(resolution)) {
				tvVedioRadio.setText("分辨率:" + resolution);
			}
			break;
		case "MediaStatResponse":
			Log.e(TAG, TAG + "MEDIA_STAT_RESPONSE");
			storeMap = keyValue;
			setStoreStat(keyValue);
			break;
		case "getVolumeParamRes":
			String volume = keyValue.get("outvolume");
			MyLogger.hLog().i("volume:" + volume);
			if (!StringUtils.isEmpty(volume)) {
				tvHatVolume.setText(volume);
			}
			break;
		case "getVersionResponse":
			Log.e(TAG, TAG + "DEVICE_VERSION_RESPONSE");
			deviceVersionMap = keyValue;
			version = keyValue.get("version");
			if (!StringUtils.isEmpty(version)) {
				tvDeviceVersion.setText(version);
				// If the server version has not loaded yet, checkAppVersionInfo makes this
				// comparison when it finishes. For example, device "1.0.2" and server "1.0.3" set
				// update and show the tip.
				if (hatVersion == null) {
					return;
				}
				if (!version.equals(hatVersion.versionName)) {
					update = true;
					tvTipUpdate.setVisibility(View.VISIBLE);
				}
			}

			break;
		case "audioResponse":
			MyLogger.hLog().i("SET_VOLUME_PARAMS_RESPONSE:" + newHatVolumInt);
			// The reply carries only a status code, so on 200 the row shows the value this screen
			// sent, not a value read back from the device.
			String responseCode = keyValue.get("response");
			if (Integer.parseInt(responseCode) == 200)
				tvHatVolume.setText(String.valueOf(newHatVolumInt));
			break;
		default:
			break;
		}
	}

	private int getColorByR(int color) {
		// Resolves a color resource id to its color value.
		return getResources().getColor(color);
	}

	/**
	 * 设置储存设备属性
	 * @param keyValue
	 */
	private void setStoreStat(Map<String, String> keyValue) {
		String statValue = keyValue.get("stat");
		// "ok" shows free over total space in black; for example free "2G" and total "8G" give
		// "2G/8G". The other known states show a red message, and any unrecognized stat leaves the
		// row as it was.
		if ("ok".equals(statValue)) {
			String total_space = keyValue.get("total_space");
			String free_space = keyValue.get("free_space");
			tvMediaStore.setText(free_space + "/" + total_space);
			tvMediaStore.setTextColor(getColorByR(R.color.black));
		} else if ("can not use".equals(statValue)) {
			tvMediaStore.setText("储存卡不可用");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		} else if ("error".equals(statValue)) {
			tvMediaStore.setText("储存卡错误");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		} else if ("formating".equals(statValue)) {
			tvMediaStore.setText("储存卡正在格式化");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		} else if ("full".equals(statValue)) {
			tvMediaStore.setText("储存卡已满");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		} else if ("not exist".equals(statValue)) {
			tvMediaStore.setText("储存卡不存在");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		} else if ("not format".equals(statValue)) {
			tvMediaStore.setText("储存卡未格式化");
			tvMediaStore.setTextColor(getColorByR(R.color.red));
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from a sub-screen queries the device again and the
		// rows refresh.
		sendSipMsg();
		super.onResume();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mIntent = getIntent();
		mSipinfo = mIntent.getParcelableExtra("device");
		projectId = mIntent.getStringExtra("projectId");
		videoPlayPosition = mIntent.getFloatExtra("videoPlayPosition", 0);
		// The field's own value (false at this point) is the default when the extra is missing.
		isDrawOpen = mIntent.getBooleanExtra("isDrawOpen", isDrawOpen);
		year = mIntent.getIntExtra("year", 0);
		month = mIntent.getIntExtra("month", 0);
		day = mIntent.getIntExtra("day", 0);
		cloudRecordMode = mIntent.getBooleanExtra("cloudRecordMode", false);
		// Shows the intent's name at once; the HTTP device description can replace it later.
		if (mSipinfo != null)
			tvDeviceName.setText(mSipinfo.name);
	}

	/**
	 * 发送SIP消息
	 */
	private void sendSipMsg() {
		//获取网络连接状态
		EncodeControl.sendGetNetConf(mSipinfo);
		//获取 储存设备 大小
		EncodeControl.sendGetMediaStatus(mSipinfo);
		//获取 设备版本
		EncodeControl.sendGetDeviceVersion(mSipinfo);
		//获取 分辨率等
		EncodeControl.sendGetVideoParams(mSipinfo);
		// 获取穿戴帽声音
		EncodeControl.sendGetHatSound(mSipinfo);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {

		rlNetConnect = (RelativeLayout) findViewById(R.id.rl_device_net_set);
		rlVedioRadio = (RelativeLayout) findViewById(R.id.rl_device_video_radio);
		rlMedioStore = (RelativeLayout) findViewById(R.id.rl_device_media_status);
		rlDeviceVersion = (RelativeLayout) findViewById(R.id.rl_device_version);
		rlDeviceMore = (RelativeLayout) findViewById(R.id.rl_device_more);
		rlDeviceName = (RelativeLayout) findViewById(R.id.rl_device_name);
		rlDeviceLocal = (RelativeLayout) findViewById(R.id.rl_device_local);
		rlControlSound = (RelativeLayout) findViewById(R.id.rl_control_sound);

		// The name row gets a listener, but onClick has no case for its id, so tapping it does
		// nothing.
		rlNetConnect.setOnClickListener(this);
		rlVedioRadio.setOnClickListener(this);
		rlMedioStore.setOnClickListener(this);
		rlDeviceVersion.setOnClickListener(this);
		rlDeviceMore.setOnClickListener(this);

		rlDeviceName.setOnClickListener(this);
		rlDeviceLocal.setOnClickListener(this);
		rlControlSound.setOnClickListener(this);

		tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
		tvNetConnect = (TextView) findViewById(R.id.tv_device_net);
		tvVedioRadio = (TextView) findViewById(R.id.tv_device_radio);
		tvMediaStore = (TextView) findViewById(R.id.tv_device_media_status);
		tvDeviceVersion = (TextView) findViewById(R.id.tv_device_version);
		tvDeviceType = (TextView) findViewById(R.id.tv_wear_hat_name);
		tvAddTime = (TextView) findViewById(R.id.tv_device_add_time);
		tvTipUpdate = (TextView) findViewById(R.id.tv_tip_update);
		tvHatVolume = (TextView) findViewById(R.id.tv_hat_sound);

		setTopTitle(R.string.device_setting_title);

	}

	/**
	 * 检测服务器app版本信息
	 */
	private void checkAppVersionInfo() {
		// Cleared before the request so a flag from an earlier check does not carry over.
		update = false;
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				// The request runs off the main thread; onPostExecute then parses and updates
				// views on the main thread.
				String url = ConstantsValues.getUpdateUrl() + "/getVersion?type=pkg";
				return HttpRequestUtils.getResponseWithoutAuth(url);
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					hatVersion = new Gson().fromJson(result,AppVersion.class);
					System.out.println("appVersion:" + hatVersion);
					// The device version reply has not arrived yet; the getVersionResponse case
					// will compare once it does.
					if(version == null){
						return;
					}
					if(!version.equals(hatVersion.versionName)){
						update = true;
						if (update) {
							tvTipUpdate.setVisibility(View.VISIBLE);
						} else
							tvTipUpdate.setVisibility(View.GONE);
					}
				}
			}
		}.execute();
	}

	/**
	 * 返回按钮
	 */
	@Override
	protected void clickBack() {
		// Every extra received in initData is passed back, so PlayActivity can restore its device,
		// project, playback position, drawer state, date and record mode.
		Intent mIntent=new Intent(this,PlayActivity.class);
		mIntent.putExtra("sipInfo", mSipinfo);
		mIntent.putExtra("projectId", projectId);
		if (mSipinfo != null)
			mIntent.putExtra("sipId", mSipinfo.sipId);
		mIntent.putExtra("videoPlayPosition", videoPlayPosition);
		mIntent.putExtra("isDrawOpen", isDrawOpen);
		MyLogger.hLog().i("isDrawOpen:"+isDrawOpen);
		mIntent.putExtra("year", year);
		mIntent.putExtra("month", month);
		mIntent.putExtra("day", day);
		mIntent.putExtra("cloudRecordMode", cloudRecordMode);
		startActivity(mIntent);
		finish();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_device_net_set:
			netSet();
			break;
		case R.id.rl_device_video_radio:
			radioSet();
			break;
		case R.id.rl_device_media_status:
			mediaStroe();
			break;
		case R.id.rl_device_local:
			setLocal();
			break;
		case R.id.rl_control_sound:
			showSetHatVolumeDialog();
			break;
		case R.id.rl_device_version:
			versionSet();
			break;
		case R.id.rl_device_more:
			moreSet();
			break;
		default:
			break;
		}

	}

	/**
	 * 更改 安全帽 音量
	 */
	private void showSetHatVolumeDialog() {
		// The positive button checks the typed text in three steps before sending: empty, not an
		// integer, or outside 0 to 100 each show a toast and keep the dialog open. For example,
		// "150" is rejected and "80" is sent.
		hatVolumeDialog = new HatDialog.Builder(this)
				.setTitle("设置安全帽声音")
				.setMessage("声音设置范围在0~100")
				.setPositiveButton(getString(R.string.sure), new HatDialog.Builder.DialogClick() {

					@Override
					public void dialogClick(View v, String newHatVolumStr) {
						if (TextUtils.isEmpty(newHatVolumStr)) {
							Toast.makeText(DeviceSettingActivity.this,
									"声音不能设置为空",
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							newHatVolumInt = Integer
									.parseInt(newHatVolumStr);
						} catch (NumberFormatException e) {
							Toast.makeText(DeviceSettingActivity.this,
									"声音设置范围在0~100",
									Toast.LENGTH_LONG).show();
							return;
						}
						if (newHatVolumInt < 0
								|| newHatVolumInt > 100) {
							Toast.makeText(DeviceSettingActivity.this,
									"声音设置范围在0~100",
									Toast.LENGTH_LONG).show();
						} else {
							// Only the command is sent here; the volume row changes when the
							// device confirms with "audioResponse".
							EncodeControl.sendSetHatSound(mSipinfo, newHatVolumInt);
							// 隐藏软键盘
							KeyBoardUtils.hideInputKeyBoard(DeviceSettingActivity.this, v);
							hatVolumeDialog.dismiss();
						}

					}
				}).setNegativeButton(getString(R.string.cancel), new HatDialog.Builder.DialogClick() {
					@Override
					public void dialogClick(View v, String content) {
						KeyBoardUtils.hideInputKeyBoard(DeviceSettingActivity.this, v);
						hatVolumeDialog.dismiss();
					}
				}).create();
		hatVolumeDialog.setCanceledOnTouchOutside(false);
		// Skips showing the dialog once the activity has been destroyed, since showing it then
		// would fail.
		if (!isDestroyed()) {
			hatVolumeDialog.show();
		}
	}

	/**
	 * 获取 dv信息
	 * @param deviceId
	 */
	private void getDeviceInfo(String deviceId) {
		// onResponseBean keeps only non-null results. onUpdateUi then fills name, creation time
		// and model from whatever was last stored, whatever isOk says, so a failed request leaves
		// the rows as they were.
		OkHttpUtil.post(new HttpGetDeviceInfo(deviceId),
				new OkHttpUtil.HttpDataCallback<DeviceDescriInfo>() {

			@Override
			public void onResponseBean(DeviceDescriInfo mDeviceDescriInfo) {
				if (mDeviceDescriInfo != null) {
					mDescriInfo = mDeviceDescriInfo;
				}
			}

			@Override
			public void onUpdateUi(boolean isOk, String errMsg) {
				if (mDescriInfo != null) {
					tvDeviceName.setText(mDescriInfo.devname);
					tvAddTime.setText(mDescriInfo.createtime);
					tvDeviceType.setText(mDescriInfo.devmodel);
				}

			}

			@Override
			public void onFail(String msg) {
				System.out.println("请求必须失败啊"+msg);

			}
		});
	}

	private void setLocal() {
	}
	/**
	 * 重命名
	 */
	private void setName() {
		Intent mIntent = new Intent(this, AlterActivity.class);
		mIntent.putExtra("type", 0);
		mIntent.putExtra("defaultValue", mSipinfo.name);
		startActivityForResult(mIntent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 设置网络
	 */
	private void netSet() {
		Intent mIntent = new Intent(this, ConfEncoderActivity.class);
		mIntent.putExtra("type", 1);
		mIntent.putExtra("sipId", mSipinfo.sipId);
		mIntent.putExtra("ip", mSipinfo.ip);
		mIntent.putExtra("deviceName", mSipinfo.name);
		// The map is copied after the explicit extras, so a reply key with the same name would
		// replace them.
		mIntent = putMapInIntent(mIntent, netMap);
		startActivity(mIntent);
	}

	/**
	 * Copies every entry as a string extra, reply keys such as "commandname" included. A null map
	 * adds nothing, so a sub-screen opened before its reply arrived gets no such extras. An entry
	 * whose key matches an earlier extra overwrites it.
	 */
	private Intent putMapInIntent(Intent mIntent, Map<String, String> map) {
		if (map != null) {
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			Iterator<Map.Entry<String, String>> it = entrySet.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				mIntent.putExtra(entry.getKey(), entry.getValue());

			}
		}
		return mIntent;
	}

	/**
	 * 设置解析度
	 */
	private void radioSet() {
		Intent mIntent = new Intent(this, RadioSetActivity.class);
		mIntent = putMapInIntent(mIntent, vedioRadioMap);
		// "device" is put after the map, so it wins over any reply key of that name.
		mIntent.putExtra("device", mSipinfo);
		startActivity(mIntent);
	}

	/**
	 * 存储卡管理
	 */
	private void mediaStroe() {
		Intent mIntent = new Intent(this, SDCardActivity.class);
		mIntent = putMapInIntent(mIntent, storeMap);
		mIntent.putExtra("device", mSipinfo);
		startActivity(mIntent);
	}

	/**
	 * 设备更新
	 */
	private void versionSet() {
		Intent mIntent = new Intent(this, HatUpdateActivity.class);
		mIntent = putMapInIntent(mIntent, deviceVersionMap);
		// The update flag and the server version are added only once the version check has loaded;
		// otherwise the update screen receives neither.
		if (hatVersion != null) {
			mIntent.putExtra("update", update);
			mIntent.putExtra("newVersion", hatVersion);
		}

		mIntent.putExtra("device", mSipinfo);
		startActivity(mIntent);
	}

	/**
	 * 设备更多设置
	 */
	private void moreSet() {
		// Only the device itself is passed; this screen gathers nothing for it.
		Intent mIntent = new Intent(this, HatSetMoreActivity.class);
		mIntent.putExtra("device", mSipinfo);
		startActivity(mIntent);

	}
	
	
}

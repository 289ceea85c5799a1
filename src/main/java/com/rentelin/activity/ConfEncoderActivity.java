/*
 * Shows a screen for choosing how a device connects, 4G or Wi-Fi, and which SSID and password it
 * should use, then applies the choice. The intent extra "type" picks the path: 0 reads the
 * device's current settings over HTTP at the given ip and writes new ones by one HTTP request plus
 * a reboot; 1 takes current settings from intent extras and passes the result on to
 * DeviceStatusActivity. One shared list backs the SSID spinner and is filled from Wi-Fi scan
 * broadcasts, the device's current SSID and hotspot entries. Command messages close the progress
 * dialog and report netconf and restart results.
 */
package com.rentelin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.SipInfo;
import com.rentelin.domain.WifiConf;
import com.rentelin.setting.encoder.WirelessParams;
import com.rentelin.sip.SipManager;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.HttpRequestUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.ToastUtils;
import com.rentelin.util.XTUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfEncoderActivity extends MyBaseActivity {

	private static final int HTTP_SET = 0;
	
	private Button nextBtn;
	
	/**
	 * Matched in onActivityResult; a RESULT_OK for this code starts updateNetParam.
	 */
	private static final int REQUEST_CODE_CONF_VIDEO = 864;// 无线网络配置
	private LocationManager locationManager;

	/**
	 * Compared with the devConf, netmode and wireWifiMode strings; a match selects the WIFI entry,
	 * index 1, of the net type spinner.
	 */
	private static final String HAVE_WIFI_MODULE = "1";//有无线网络模块
	/**
	 * Backs aPAdapter, so any change needs notifyDataSetChanged. Entries are raw scanned SSIDs or
	 * labels made of a four-character prefix plus an SSID: "当前配置" marks the device's current SSID
	 * and "本机热点" marks a hotspot.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private ArrayAdapter<String> aPAdapter;

	private EditText wireless_pwd;

	private EditText device_name;
	
	private View label_wireless_ssid;
	private View label_wireless_pwd;
	
	private String password;
	private String ssid;
	private ArrayAdapter<String> netAdapter;
	private Spinner sp_ssid;
	private Spinner sp_net_type;
	/**
	 * This phone's hotspot configuration, read only when type is 0, so it stays null on the SIP
	 * path.
	 */
	private WifiConfiguration apConf;
	/**
	 * Set by dataCheck to true when a hotspot entry was chosen, then passed to
	 * ConfNetSuccActivity.
	 */
	private boolean openAp = false;
	private ProgressDialog dialog;
	private AlertDialog alertDialog;

	private String sipId;
	private String name;
	private WifiConf wifiConf;
	
	/**
	 * Equals the net type spinner position, is overwritten by the device's reported mode, and is
	 * sent as wifimode.
	 */
	private int netType=0;//网络类型,0代表4G,1代表wifi
	
	private View rootView;
	/**
	 * The device's current SSID and password; used to restore the password when the "当前配置" entry
	 * is picked again and to keep that SSID out of later scan results.
	 */
	private String old_ssid;
	private String old_password;
	/**
	 * 0 selects the HTTP path and 1 the SIP path; read from the intent with a default of 0.
	 */
	private int type = 0;
	
	protected WirelessParams wirelessParams;

	private WifiManager wifiManager;

	private String ip;
	
	/**
	 * Type 10000 carries a command map. Type 10002 carries a SIP id, and the progress dialog is
	 * closed only when that id is this device's sipId.
	 */
	private void initMsg(){
		mMsgCallBack = new MsgCallBack() {

			@Override
			public void onReceiveMsg(int type, Object obj) {
				switch (type) {
				case 10000:
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) obj;
					commandMsg(map);
					break;
				case 10002:
					String sepId = (String) obj;
					if(sipId.equals(sepId)){
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * The commands "netconf" and "restart" are handled as failures. A "netconfResponse" of "200"
	 * sends a restart and leaves the dialog showing until "restartstatus" arrives; a
	 * "restartstatus" of "200" closes the screen.
	 */
	private void commandMsg(Map<String, String> map) {
		String commandName = map.get("commandname");
		switch (commandName) {
		case "netconf":
			dialog.dismiss();
			ToastUtils.showToast("修改安全帽网络失败，请检查网络连接");
			break;
		case "netconfResponse":
			String response = map.get("response");
			if ("200".equals(response)) {
				ToastUtils.showToast("配置网络成功，正在重启设备");
				EncodeControl.sendReStart(SipInfoManager.getSipInfoById(sipId));
			} else {
				dialog.dismiss();
				ToastUtils.showToast("修改安全帽网络失败，请检查网络连接");
			}
			break;
		case "restart":
			dialog.dismiss();
			ToastUtils.showToast("重启设备失败，请检查网络连接");
			break;
		case "restartstatus":
			dialog.dismiss();
			String response2 = map.get("response");
			if ("200".equals(response2)) {
				ToastUtils.showToast("重启设备成功");
				finish();
			} else {
				ToastUtils.showToast("重启设备失败，请检查网络连接");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_encoder);
		// Read before initData, which only loads the hotspot config and builds the GPS dialog when
		// type is 0.
		type = getIntent().getIntExtra("type", 0);
		initData();
		initView();
		initMsg();
		// On the HTTP path the current settings arrive asynchronously; on the SIP path they are
		// already in the intent.
		if(type==0){
			queryByHttp();
		}else{
			initNetMsgBySip();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so scan results are handled only while the
		// screen is in the foreground.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(receiver, filter);
		aPAdapter.notifyDataSetChanged();
		// Scan results come back later through the receiver, not from this call.
		wifiManager.startScan();
	}

	/**
	 * If netmode is not a number, the parse failure is only printed. netType is then set again by
	 * the comparison below: "1" gives WIFI and anything else, null included, gives 4G. An empty
	 * dev_conf leaves the spinner's enabled state unchanged.
	 */
	private void initNetMsgBySip() {
		Intent mIntent = getIntent();
		String netMode = mIntent.getStringExtra("netmode");
		try {
			netType = Integer.parseInt(netMode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String wirelessSSID = mIntent.getStringExtra("ssid");
		String wirelessPwd = mIntent.getStringExtra("psk");
		String devConf = mIntent.getStringExtra("dev_conf");//设置4G是否可以配置，1代表可以
		MyLogger.hLog().i("devConf:"+devConf);
		MyLogger.hLog().i("wireWifiMode:"+netMode+"--wirelessSSID:"+wirelessSSID);
		// 设置是否可以选择网络网络模块
		if (!TextUtils.isEmpty(devConf)) {
			if (HAVE_WIFI_MODULE.equals(devConf)) {
				sp_net_type.setEnabled(true);
			} else {
				sp_net_type.setEnabled(false);
			}
		}
		// 当前无线网络的设置
		if (HAVE_WIFI_MODULE.equals(netMode)) {
			sp_net_type.setSelection(1);
			netType = 1;
		} else {
			sp_net_type.setSelection(0);
			netType = 0;
		}

		// The literal text "null" counts as no value. For example, with list [A, B] and SSID B,
		// the list becomes [A, "当前配置B"] and index 1 is selected; if the SSID is not listed, the
		// label is inserted at index 0.
		if (wirelessSSID != null && !wirelessSSID.equals("null")) {
			int ssidIndex = list.indexOf(wirelessSSID);
			if (ssidIndex >= 0) {
				list.set(ssidIndex, "当前配置" + wirelessSSID);
				sp_ssid.setSelection(ssidIndex);
			} else {
				list.add(0, "当前配置" + wirelessSSID);
				sp_ssid.setSelection(0);
			}
			old_ssid = wirelessSSID;
		}

		if (apConf != null) {
			list.add("本机热点" + apConf.SSID);
		}
		if (wifiConf != null) {
			list.add("本机热点" + wifiConf.ssid);
		}
		if (wirelessPwd != null && !wirelessPwd.equals("null")) {
			wireless_pwd.setText(wirelessPwd);
			old_password = wirelessPwd;
		}
		aPAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The GPS prompt exists only on API levels above 22 and only when type is 0; parserScanResult
	 * shows it when a scan comes back empty and GPS is off.
	 */
	private void initData() {
		sipId = getIntent().getStringExtra("sipId");
		ip = getIntent().getStringExtra("ip");
		wifiConf = (WifiConf) getIntent().getSerializableExtra("wificonf");
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(type==0){
			apConf = XTUtils.getApConf(wifiManager);
		}
		if(Build.VERSION.SDK_INT>22&&type==0){
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			alertDialog = new AlertDialog.Builder(this).setMessage("该设备必须临时开启GPS才可以扫描到wifi")
					.setPositiveButton("开启", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("忽略", null).create();
		}
	}

	private void initView() {
		initTop();
		rootView = findViewById(R.id.root_view);
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("正在写入配置，请稍后...");
		device_name = (EditText) findViewById(R.id.device_name);
		String deviceName = getIntent().getStringExtra("deviceName");
		MyLogger.hLog().i("deviceName:"+deviceName);
		// With no name given, the default is the prefix plus the last two characters of sipId, so
		// "100123" gives the prefix plus "23". A name that already contains the prefix is kept as
		// it is.
		if(TextUtils.isEmpty(deviceName)){
			device_name.setText("安全帽"+sipId.substring(sipId.length()-2));
		}else if(deviceName.contains("安全帽")){
			device_name.setText(deviceName);
		}else{
			device_name.setText("安全帽"+deviceName);
		}
		Editable text = device_name.getText();
		MyLogger.hLog().i("text:"+text);
		sp_net_type = (Spinner) findViewById(R.id.sp_net_type);
		sp_ssid = (Spinner) findViewById(R.id.sp_ssid);
		label_wireless_ssid = findViewById(R.id.label_wireless_ssid);
		label_wireless_pwd = findViewById(R.id.label_wireless_pwd);
		wireless_pwd = (EditText) findViewById(R.id.wireless_pwd);
		// Prefills the password from the passed Wi-Fi config, before any SSID is selected.
		if(wifiConf!=null){
			wireless_pwd.setText(wifiConf.password);
		}
		findViewById(R.id.bt_finish).setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.bt_next);
		nextBtn.setOnClickListener(this);
		//设置wifi界面的网络类型
		netAdapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, new String[] { "4G", "WIFI" });
		//设置wifi名称
		aPAdapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, list);
		sp_net_type.setAdapter(netAdapter);
		sp_ssid.setAdapter(aPAdapter);
		// The position becomes netType directly. Position 0 (4G) hides the SSID and password
		// widgets. Later setSelection calls also run this listener.
		sp_net_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				netType = position;
				if (position == 0) {
					sp_ssid.setVisibility(View.GONE);
					label_wireless_ssid.setVisibility(View.GONE);
					label_wireless_pwd.setVisibility(View.GONE);
					wireless_pwd.setVisibility(View.GONE);
				} else {
					sp_ssid.setVisibility(View.VISIBLE);
					label_wireless_ssid.setVisibility(View.VISIBLE);
					label_wireless_pwd.setVisibility(View.VISIBLE);
					wireless_pwd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Acts only when apConf is not null. The hotspot entry fills the hotspot key with input
		// type TYPE_NULL, the current-config entry restores old_password, and any other entry
		// clears the field. With apConf null the password is left as it is.
		sp_ssid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				String content = list.get(position);
				if (content != null && apConf != null) {
					if (content.equals("本机热点" + apConf.SSID)) {
						wireless_pwd.setInputType(InputType.TYPE_NULL);
						wireless_pwd.setText(apConf.preSharedKey);
					} else if (content.equals("当前配置" + old_ssid)) {
						wireless_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
						wireless_pwd.setText(old_password);
					} else {
						wireless_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
						wireless_pwd.setText("");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Treats the keyboard as shown when the hidden part of the window is more than a quarter of
	 * the root height. For example, with a root height of 2000 and rect.bottom at 1200, 800 is
	 * hidden, which exceeds 500; a scroll view at y 1000 with height 400 then gives 1400 - 1200 =
	 * 200 as the scroll offset.
	 */
	public void addLayoutListener(final View main, final View scroll) {
		main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 1、获取main在窗体的可视区域
						main.getWindowVisibleDisplayFrame(rect);
						// 2、获取main在窗体的不可视区域高度,键盘是否弹起
						int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
						//获取屏幕高度
						int screenHeight = main.getRootView().getHeight();
						if (mainInvisibleHeight > screenHeight / 4) {
							// 3、获取scroll的窗体坐标
							int[] location = new int[2];
							scroll.getLocationInWindow(location);
							// srollViewY:scroll最底部的Y坐标
							int srollHeight = (location[1] + scroll.getHeight()) - rect.bottom;
							main.scrollTo(0, srollHeight);
						} else {
							main.scrollTo(0, 0);
						}
					}
				});
	}
	
	@Override
	protected void initTop() {
		super.initTop();
		setLeftImage(R.drawable.top_back);
		setTitle("配置连网方式");
	}
	
	/**
	 * Raw SSIDs are compared only against raw entries, so a prefixed label does not block its own
	 * SSID; old_ssid is skipped on its own to avoid listing it twice. An empty result triggers the
	 * GPS prompt only where locationManager was created.
	 */
	private void parserScanResult(List<ScanResult> result) {
		if (result != null && result.size() > 0) {
			for (ScanResult sr : result) {
				if ((old_ssid != null && old_ssid.equals(sr.SSID))
						|| list.contains(sr.SSID)) {
					continue;
				}
				list.add(sr.SSID);
			}
		} 
		aPAdapter.notifyDataSetChanged();
		if(result!=null&&result.size()==0&&Build.VERSION.SDK_INT>22&&locationManager!=null){
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				showOpenGpsDialog();
			}
		}
	}
	
	private void showOpenGpsDialog() {
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					parserScanResult(wifiManager.getScanResults());
				}
			}
		};

	/**
	 * ssid is read from the spinner only for Wi-Fi, so in 4G mode it keeps any earlier value. Both
	 * label prefixes are four characters, so substring(4) turns "本机热点MyAP" into "MyAP". A
	 * hotspot's password comes from apConf when the SSID matches, otherwise from wifiConf, with
	 * null becoming "".
	 */
	private boolean dataCheck() {
		name = device_name.getText().toString();
		if (netType == 1) {
			Object item = sp_ssid.getSelectedItem();
			if (item != null) {
				ssid = item.toString();
			}
		}
		password = wireless_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, "请输入相应的参数", 0).show();
			return false;
		}

		if (netType == 0) {
			openAp = false;
		} else {
			if (TextUtils.isEmpty(ssid)) {
				Toast.makeText(this, "请输入相应的参数", 0).show();
				return false;
			}

			if (ssid.startsWith("本机热点")) {
				ssid = ssid.substring(4);
				if (apConf != null && ssid.equals(apConf.SSID)) {
					if (apConf.preSharedKey == null) {
						password = "";
					} else {
						password = apConf.preSharedKey;
					}
				} else if (wifiConf != null) {
					password = wifiConf.password == null ? "" : wifiConf.password;
				}
				openAp = true;
			} else if (ssid.startsWith("当前配置")) {
				ssid = ssid.substring(4);
			} else {
				openAp = false;
			}
		}
		return true;
	}

	/**
	 * Runs on the thread pool while the progress dialog shows. With no wifiConf it configures over
	 * HTTP; on success it opens ConfNetSuccActivity, passing apConf only for a hotspot choice.
	 */
	private void updateNetParam(){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				if(wifiConf==null){
					return confByWifi();
				}
				return confByBluetooth();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if(!result){
					String toast = "配置失败";
					Toast.makeText(ConfEncoderActivity.this, toast, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ConfEncoderActivity.this,ConfNetSuccActivity.class);
					intent.putExtra("openAp", openAp);
					if(openAp){
						intent.putExtra("apConf", apConf);
					}
					startActivity(intent);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private boolean confByBluetooth() {
		
		return false;
	}

	/**
	 * Builds one GET URL to the device's vb.htm page. It sets the resend flag, the current local
	 * time in the form yyyy/MM/dd-HH:mm:ss, the URI-encoded SSID and password, wifimode from
	 * netType, the SIP user and a bandwidth of 1024. The SIP domain and target are added only when
	 * SipManager.server has an IP. A malformed URI returns false.
	 */
	private boolean confByWifi() {
		boolean result = false;
		String resend = "1";
		StringBuilder resendRequest = new StringBuilder();
		resendRequest.append("http://");
		resendRequest.append(ip);
		resendRequest.append("/vb.htm?id=0&set_packet_resend=" + resend);
		try {
			// 设置编码器的网络参数
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss",
					Locale.getDefault());
			String time = sdf.format(new Date());
			System.out.println("time:" + time);
			StringBuilder url = new StringBuilder();
			resendRequest.append("&newdate=" + time);
			resendRequest.append("&ssid=" + Uri.encode(ssid));
			resendRequest.append("&psk=" + Uri.encode(password));
			resendRequest.append("&wifimode=" + netType);
			resendRequest.append("&set_sip_user=" + sipId + "&set_bw=1024");
			if (SipManager.server != null && SipManager.server.getIp() != null) {
				String ip2 = SipManager.server.getIp();
				resendRequest.append("&set_sip_domain=" + ip2);
				resendRequest.append("&set_sip_target=sip:" + sipId + "@"
						+ ip2);
			}
			URI uri = new URI(resendRequest.toString());
			result = HttpRequestUtils.sendRequest(uri);
			System.out.println("设置编码器参数@@@@@@@@@@@@result：" + result);
			// 日志中隐藏无线密码
			MyLogger.hLog().i("resendRequest.toString():"+resendRequest.toString()
					.replace("&psk=" + Uri.encode(password), "&psk=***"));
			// Reboots only after the settings were accepted, then restores the phone's network: a
			// NET_TYPE of 0 re-enables the saved network id, and any other value turns Wi-Fi off.
			if (result) {
				result = HttpRequestUtils.rebootDevice(ip);
				System.out.println("设置编码器重启：" + result);
				if (ConstantsValues.NET_TYPE == 0) {
					MyLogger.hLog().i("ConstantsValues.NET_TYPE==NetUtil.NETWORK_WIFI");
					wifiManager.enableNetwork(ConstantsValues.NET_WORK_ID, true);
				} else {
					wifiManager.setWifiEnabled(false);
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void initNotify() {
		MyLogger.hLog().i("initNotify");
		if(!ConstantsValues.connectNet.get()){
			MyLogger.hLog().i("disvisibleNotify");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CONF_VIDEO:// 网络配置
                	updateNetParam();
                    break;
            }
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.bt_finish:
			// The type chosen in onCreate decides whether the values go to DeviceStatusActivity or
			// are written over HTTP.
			if(dataCheck()){
				if(type==1){
					updateNetParamSip();
				}else{
					updateNetParam();
				}
			}
			break;
		}
	}
	
	/**
	 * Sends no request here; it passes the values checked by dataCheck, along with the device's
	 * SipInfo, to DeviceStatusActivity.
	 */
	private void updateNetParamSip() {
		SipInfo mSipInfo = SipInfoManager.getSipInfoById(sipId);
		Intent intent = new Intent(this,DeviceStatusActivity.class);
		intent.putExtra("device", mSipInfo);
		intent.putExtra("netType", netType);
		intent.putExtra("ssid", ssid);
		intent.putExtra("pwd", password);
		startActivity(intent);
	}

	@Override
	public void updateStatusUi() {
		
	}

	
	/**
	 * With an empty ip nothing is queried and the SSID list holds only scan results. The result is
	 * handled on the UI thread with the same steps as initNetMsgBySip, and a null result leaves
	 * the defaults in place.
	 */
	private void queryByHttp() {
		if(ip.isEmpty()){
			return;
		}else{
			new AsyncTask<Void, Void, WirelessParams>(){

				@Override
				protected WirelessParams doInBackground(Void... params) {
					wirelessParams = HttpRequestUtils.getWirelessParams(ip, "admin", "<DEVICE_PASSWORD>");
					return wirelessParams;
				}
				
				@Override
				protected void onPostExecute(WirelessParams result) {
					if(result!=null){
						String wireWifiMode = result.getWireWifiMode();
						try {
							netType = Integer.parseInt(wireWifiMode);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						String wirelessSSID = result.getWirelessSSID();
						String wirelessPwd = result.getWirelessPwd();
						System.out.println("wireWifiMode:"+wireWifiMode+"--wirelessSSID:"+wirelessSSID);
						MyLogger.hLog().i("wireWifiMode:"+wireWifiMode+"--wirelessSSID:"+wirelessSSID);
						if (HAVE_WIFI_MODULE.equals(wireWifiMode)) {
							sp_net_type.setSelection(1);
							netType = 1;
						} else {
							sp_net_type.setSelection(0);
							netType = 0;
						}
						
						if (wirelessSSID != null && !wirelessSSID.equals("null")) {
							int ssidIndex = list.indexOf(wirelessSSID);
							if (ssidIndex >= 0) {
								list.set(ssidIndex, "当前配置" + wirelessSSID);
								sp_ssid.setSelection(ssidIndex);
							} else {
								list.add(0, "当前配置" + wirelessSSID);
								sp_ssid.setSelection(0);
							}
							old_ssid = wirelessSSID;
						}

						if (apConf != null) {
							list.add("本机热点" + apConf.SSID);
						}
						if (wifiConf != null) {
							list.add("本机热点" + wifiConf.ssid);
						}
						if (wirelessPwd != null && !wirelessPwd.equals("null")) {
							wireless_pwd.setText(wirelessPwd);
							old_password = wirelessPwd;
						}
						aPAdapter.notifyDataSetChanged();
					}
				}
				
			}.execute();
			
		}
		
	}

}

/*
 * Lists the devices of one project, taken from SipInfoManager, in a swipe-to-refresh RecyclerView
 * with an extra placeholder entry at the top. Tapping a row opens PlayActivity, but only if the
 * device's online record has a non-zero status. Tapping the settings icon first records the
 * current network in ConstantsValues, then opens ConfDeviceActivity for a result. When that
 * activity returns, onActivityResult uses the recorded values to reconnect to the earlier wifi
 * network or to turn wifi off. Status-change callbacks update the cached SipInfo, play an alert
 * and rebuild the list, as login callbacks also do.
 */
package com.rentelin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.DeviceManagerAdapter;
import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.SipInfo;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.MyLogger;
import com.rentelin.util.NetUtil;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.ToastUtils;
import com.rentelin.util.XTUtils;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 设备管理界面 ---1.初始化 2.给recyclerView设置 adapter 3.item--点击回掉方法
 * /从界面跳转到播放界面
 * 
 */
public class DeviceManagerActivity extends MyBaseActivity {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mDeviceRv;
	private DeviceManagerAdapter mDeviceAdapter;
	private int mPageIndex = 1;
	private Call call;
	private View mFooterView;
	private View mHeaderView;
	private int mUpdateType;
	private boolean isLoading = false;
	private String projectId;
	private PopupWindow mEditPop;
	/**
	 * A single list that refreshList clears and refills each time, then hands to the adapter.
	 */
	private ArrayList<SipInfo> devices = new ArrayList<SipInfo>();
	/**
	 * Request code for ConfDeviceActivity; onActivityResult matches it to restore the network
	 * afterwards.
	 */
	public static final int REQUEST_CONF_DEVICE = 0x333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		initView();
		// bindView must run before getDatas, because refreshList parses projectId and needs it to
		// be set.
		bindView();
		getDatas();
	}

	private void bindView() {
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
	}

	@Override
	protected void onLogin(boolean loginSuccess, String msg) {
		super.onLogin(loginSuccess, msg);
		// Rebuilds only once initView has created the adapter; refreshList also touches the swipe
		// layout and the adapter.
		if (mDeviceAdapter != null) {
			refreshList();
		}
	}

	private void initView() {
		initTop();
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mDeviceRv = (RecyclerView) findViewById(R.id.recycler_view);
		mDeviceRv.setItemAnimator(new DefaultItemAnimator());
		mDeviceAdapter = new DeviceManagerAdapter(this, new ArrayList<SipInfo>());
		mDeviceRv.setAdapter(mDeviceAdapter);
		LinearLayoutManager ms = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mDeviceRv.setLayoutManager(ms);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		mDeviceAdapter.setOnItemClickListener(mItemClickListener);
	}

	@Override
	protected void initTop() {
		super.initTop();
		setTopTitle(R.string.device_manager);
		setLeftImage(R.drawable.top_back);
	}

	private void getDatas() {
		// The first load goes through the same listener as a manual swipe, so both use identical
		// state resets.
		mRefreshListener.onRefresh();
	}
    //刷新组件的监听
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPageIndex = 1;
			isLoading = true;
			// -101 is the same update code that refreshList passes to setDatas.
			mUpdateType = -101;
			mSwipeRefreshLayout.setRefreshing(true);
			refreshList();
		}
	};

	public void refreshList() {
		// The list is built synchronously from in-memory data, so the spinner turned on in
		// onRefresh is cleared straight away.
		mSwipeRefreshLayout.setRefreshing(false);
		System.out.println("刷新界面的逻辑SipInfoManager.getAllDevices()："
				+ SipInfoManager.getAllDevices());
		devices.clear();
		// The first entry is an empty SipInfo marked originType 2, so a project with 3 devices
		// gives the adapter 4 entries.
		SipInfo info = new SipInfo();
		info.originType = 2;
		devices.add(info);
		ArrayList<SipInfo> filterSipInfos = SipInfoManager
				.getDevicesByProjectId(Integer.parseInt(projectId), true);
	    devices.addAll(filterSipInfos);
		System.out.println("刷新界面逻辑adapter：" + mDeviceAdapter + ";devices:"
				+ devices.size());
		if (devices != null) {
			mDeviceAdapter.setDatas(devices, -101);
		}
	}

	private EndlessScrollListener mScrollListener = new EndlessScrollListener() {
		@Override
		public void onLoadMore() {
		}
	};

	private BaseAdapter.OnItemLongClickListener mItemLongClickListener = new BaseAdapter.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int pos) {
			return false;
		}
	};
	/**
	 * 给条目设置点击事件
	 */
	private BaseAdapter.OnItemClickListener mItemClickListener = new BaseAdapter.OnItemClickListener() {
		
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
			// The adapter position is mapped through getRealPosition before the data is read, so
			// the device matches the tapped row.
			int mPosition = mDeviceAdapter.getRealPosition(position);
			final SipInfo device = (SipInfo) mDeviceAdapter
					.getDataByPosition(mPosition);
			switch (view.getId()) {
			case R.id.rl_device:
				SipInfo mInfo = SipInfoManager.getOnlineStatus(device.sipId);
				// A missing online record counts as offline, just like status 0; the user sees a
				// toast and no screen opens.
				if (mInfo == null || mInfo.status == 0) {
					ToastUtils.showToast("设备已离线");
					break;
				}
				Intent playIntent = new Intent(DeviceManagerActivity.this,
						PlayActivity.class);
				playIntent.putExtra("projectId", projectId);
				playIntent.putExtra("sipId", device.sipId);
				playIntent.putExtra("sipInfo", device);
				startActivity(playIntent);
				break;
			case R.id.iv_set:
				Intent goToActivityExtraIntent = new Intent(
						DeviceManagerActivity.this, ConfDeviceActivity.class);
				MyLogger.hLog().i("deviceName:" + device.name);
				goToActivityExtraIntent.putExtra("devserial",
						device.devserial);
				goToActivityExtraIntent.putExtra("deviceId", device.sipId);
				goToActivityExtraIntent.putExtra("deviceAp", device.devmac);
				goToActivityExtraIntent.putExtra("prepare", true);
				goToActivityExtraIntent.putExtra("deviceIp", device.devip);
				goToActivityExtraIntent.putExtra("apassword", "123456789");
                goToActivityExtraIntent.putExtra("deviceName", device.name);
				goToActivityExtraIntent.putExtra("msg", "");
				
			    // Must run before startActivityForResult, so that NET_TYPE and NET_WORK_ID hold
			    // the pre-configuration network when onActivityResult reads them.
			    getCurrentNetInfo();
				startActivityForResult(goToActivityExtraIntent,
						REQUEST_CONF_DEVICE);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onStatusChanged(String sipId) {
		super.onStatusChanged(sipId);
		SipInfo onLineInfo = SipInfoManager.getOnlineStatus(sipId);
		// A device with no online record is treated as status 0.
		int i = onLineInfo == null ? 0 : onLineInfo.status;
		MyLogger.hLog().i("onStatusChanged");
		// Updates the cached record in place, so the refreshList call below shows the new status.
		if (SipInfoManager.getSipInfoById(sipId) != null) {
			SipInfoManager.getSipInfoById(sipId).status = i;
		}

		// The sound plays for any non-zero status; vibration is added only when
		// Config.isSharkOpen() returns true.
		if (i != 0) {
			// 状态改变 声音和震动 提醒
			XTUtils.soundNotice(this);
			if (Config.isSharkOpen()) {
				// 获取系统震动服务
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 100, 500, 100, 500, 100, 500 }; // 停止 开启 停止 开启 停止 开启 毫秒
				vibrator.vibrate(pattern, -1); // -1 不重复
			}
		}
		if (mDeviceAdapter != null) {
			refreshList();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDeviceRv.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any outstanding request held in call when the screen leaves the foreground.
		if (call != null) {
			call.cancel();
		}
		mDeviceRv.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			mEditPop.dismiss();
			break;
		case R.id.bt_sure:
			Intent intent = new Intent(this, AddUserActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONF_DEVICE:
			
			WifiManager  mWifiManager =(WifiManager)getSystemService(Context.WIFI_SERVICE);	
			// 0 is the network type for which getCurrentNetInfo stored a wifi network id.
			if(ConstantsValues.NET_TYPE == 0){
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					// Reconnects only when the phone is now on a different network id; passing
					// true to enableNetwork also disables the other configured networks.
					if(wifiInfo.getNetworkId()!=ConstantsValues.NET_WORK_ID){
						System.out.println("我去连接旧的wifi:"+ConstantsValues.NET_WORK_ID);
						boolean result = mWifiManager.enableNetwork(ConstantsValues.NET_WORK_ID,true);
						System.out.println("连接的结果为:"+result);
					}
			}else{   //如果当前界面连接的为非wifi则关闭wifi
				 // If the recorded type was not 0, wifi is switched off, so the phone does not
				 // stay on whatever wifi the configuration step used.
				 mWifiManager.setWifiEnabled(false);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 记录当前网络类型, wifi 下同时记录当前网络 id
	 */
	private void getCurrentNetInfo() {
		// 网络类型
		int   netType =  NetUtil.getNetWorkState(this);
        ConstantsValues.NET_TYPE = netType;
        MyLogger.hLog().i("ConstantsValues.NET_TYPE:" + ConstantsValues.NET_TYPE);
		// The network id is only recorded for type 0; for any other type NET_WORK_ID keeps its
		// earlier value.
		if(netType == 0){
			WifiManager  mWifiManager =(WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo =  mWifiManager.getConnectionInfo();
			// If getConnectionInfo returns null, the previous NET_WORK_ID is left unchanged.
			if(wifiInfo!=null){
				ConstantsValues.NET_WORK_ID = wifiInfo.getNetworkId();
			}
			MyLogger.hLog().i("	ConstantsValues.NET_WORK_ID:" + ConstantsValues.NET_WORK_ID);
		}
	}

}

/*
 * Map tab fragment that centres a map on the chosen project or a default coordinate and draws one
 * marker per project that has coordinates in the shared ConstantsValues.PROJECT_INFO_PAGE pages.
 * Tapping a marker fills and shows a detail panel and stores that project in clickProjectInfo. The
 * panel's buttons read clickProjectInfo to open the detail, video and area-device screens, or to
 * toggle the user's follow state over HTTP. A follow toggle updates the panel at once, and its
 * callback then confirms or reverts that change and closes the host's wait dialog. An OK result
 * from the detail screen clears the map and redraws the markers, and the map view's resume and
 * pause follow the fragment lifecycle.
 */
package com.rentelin.fragment;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.tj.telecom.R;
import com.rentelin.activity.AreaDeviceActivity;
import com.rentelin.activity.MainActivity;
import com.rentelin.activity.PlayActivity;
import com.rentelin.activity.ProjectDetailActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.Location;
import com.rentelin.domain.ProjectDetailInfo;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.http.HttpAddFocusProject;
import com.rentelin.http.HttpDeleteFocusProject;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.OverLapBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图页面
 */
public class MapFragment extends BaseFragment implements View.OnClickListener {


	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mMyLocationIv;
	/**
	 * Has the same value as the literal 1 passed in startProjectDetail and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_PROJECT_FOCUS = 1;
	//百度地图配置
	private MapStatus mapStatus;

	//百度SDK定位
	private LocationClient mLocationClient;
	//系统服务里的位置管理
	private LocationManager mLocationManager;

	// 默认经纬度
	public double longitude = 114.408417;
	/**
	 * Fallback centre, used both at setup and by the locate button whenever no project is chosen.
	 */
	public double latitude = 30.4821;
	//选择的项目
	private ProjectSimpleInfo chooseProject;
	//选择项目的详细
	private ProjectDetailInfo chooseProjectDetail;
	/**详情*/
	private RelativeLayout mProjectDetailRl;
	//项目名称、项目位置信息、播放、关注...
	private TextView mProjectNameTv,mProjectLocalTv,mProjectTypeTv,mPlayTv,mFocusProjectTv,mAreaDeviceTv;
	/**
	 * Project behind the most recently tapped marker; null until a marker is tapped, and kept
	 * after the panel is hidden.
	 */
	private ProjectSimpleInfo clickProjectInfo;
	private ArrayList<ProjectSimpleInfoPage> projectSimpleInfoPages;

	//我的当前位置的图标
	private Marker me;
	private TextView title_tv;
	private Button mButton;

	@Override
	protected void initView() {
		setResAndTitle(R.layout.fragment_map);

		mProjectDetailRl = (RelativeLayout) rootView.findViewById(R.id.rl_project_detail);
		mPlayTv = (TextView) rootView.findViewById(R.id.tv_play);
		mAreaDeviceTv = (TextView) rootView.findViewById(R.id.tv_area_device);
		mProjectNameTv = (TextView) rootView.findViewById(R.id.tv_project_name);
		mProjectLocalTv = (TextView) rootView.findViewById(R.id.tv_project_local);
		mFocusProjectTv = (TextView) rootView.findViewById(R.id.tv_focus_project);
		mProjectTypeTv = (TextView) rootView.findViewById(R.id.tv_project_type);

		mMapView = (MapView) rootView.findViewById(R.id.id_bmapView);
		mMyLocationIv = (ImageView) rootView.findViewById(R.id.iv_my_location);
		mMyLocationIv.setOnClickListener(this);
		mProjectDetailRl.setOnClickListener(this);
		mAreaDeviceTv.setOnClickListener(this);
		mFocusProjectTv.setOnClickListener(this);
		mPlayTv.setOnClickListener(this);
		// initMap must run after the views above are found, because it writes the chosen project's
		// name and location into the panel; getProjectById then starts a request whose callback
		// may replace that location text later.
		initMap();
		getProjectById();
	}

	private void initMap() {
		// The shared chosen project is read only here, so this fragment keeps whatever project was
		// chosen when its view was built.
		chooseProject = ConstantsValues.CHOOSED_PROJECT;

		// 去掉放大缩小控件和缩放功能标志
		// 删除百度地图logo
		mMapView.getChildAt(1).setVisibility(View.GONE);
		// 删除百度地图比例尺，只能通过手势来控制比例尺
		mMapView.getChildAt(2).setVisibility(View.GONE);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setCompassEnabled(false);

		if (chooseProject == null) {
			LatLng latLng = new LatLng(latitude, longitude);
			setMapStatus(latLng);
		}else{
			// Project coordinates are held as strings and parsed to doubles.
			LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local
					.latitude), Double.parseDouble(chooseProject.local
					.longitude));
			setMapStatus(latLng);
			mProjectNameTv.setText(chooseProject.projectName);
			mProjectLocalTv.setText(chooseProject.projectLocal);
		}

		// 去掉放大缩小控件和缩放功能标志
		// 删除百度地图logo
		mMapView.getChildAt(1).setVisibility(View.GONE);
		// 删除百度地图比例尺，只能通过手势来控制比例尺
		mMapView.getChildAt(2).setVisibility(View.GONE);
		mBaiduMap = mMapView.getMap();
		// setMapStatus already applied mapStatus to the map; it is applied once more after the map
		// reference is fetched again.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		mBaiduMap.getUiSettings().setCompassEnabled(false);

		addProjectOverlay();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// Every marker made by adddOverlay4 carries its ProjectSimpleInfo under
				// "projectInfo", which is how a tap maps back to its project.
				Bundle bundle = marker.getExtraInfo();
				clickProjectInfo = (ProjectSimpleInfo) bundle
						.getSerializable("projectInfo");
				mProjectNameTv.setText(clickProjectInfo.projectName);
				mProjectLocalTv.setText(clickProjectInfo.projectLocal);
				mProjectDetailRl.setVisibility(View.VISIBLE);
				// Type 0 shows the build-project label, and any other value shows the city-project
				// label.
				if(clickProjectInfo.type == 0){
					mProjectTypeTv.setText(R.string.build_project);
				}else{
					mProjectTypeTv.setText(R.string.city_project);
				}
				//0 没 1 有关注
				if (clickProjectInfo.isAttention == 1){
					mFocusProjectTv.setSelected(true);
					mFocusProjectTv.setText(R.string.attentioned);
				}else{
					mFocusProjectTv.setSelected(false);
					mFocusProjectTv.setText(R.string.no_attentioned);
				}

				// Returning true marks the tap as handled.
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			public void onMapClick(LatLng arg0) {
				// A tap on empty map closes the panel, while POI taps return false and leave the
				// panel as it is.
				mBaiduMap.hideInfoWindow();
				mProjectDetailRl.setVisibility(View.GONE);
			}
		});
	}

	private void addProjectOverlay() {
		projectSimpleInfoPages = ConstantsValues.PROJECT_INFO_PAGE;
		// If no pages have been loaded into the shared constant, no marker is drawn.
		if (projectSimpleInfoPages != null) {
			for (int i = 0; i<projectSimpleInfoPages.size(); i++){
				ProjectSimpleInfoPage projectSimpleInfoPage = projectSimpleInfoPages.get(i);
				for (int j = 0; j<projectSimpleInfoPage.project.size(); j++){
					ProjectSimpleInfo projectSimpleInfo = projectSimpleInfoPage.project.get(j);
					// Projects with an empty latitude or longitude string are skipped, because
					// adddOverlay4 parses both values as doubles.
					if (!TextUtils.isEmpty(projectSimpleInfo.local.latitude) && !TextUtils.isEmpty(projectSimpleInfo.local.longitude)){
						adddOverlay4(projectSimpleInfo);
					}
				}
			}
		}
	}

	private Marker adddOverlay4(ProjectSimpleInfo info) {
		// Without an attached activity the marker's icon view cannot be built, so no marker is
		// added; the caller ignores the returned value.
		if (getActivity() == null){
			return null;
		}

		LatLng mLatLng = new LatLng(Double.parseDouble(info.local
				.latitude), Double.parseDouble(info.local
				.longitude));
		// The icon is a view made from the project name and the building drawable, turned into a
		// bitmap descriptor.
		OverlayOptions option = new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(getActivity(), info.projectName, R.drawable.building_project))).zIndex(5);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
// 将项目信息设置给 Marker
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectInfo", info);
		// The bundle links the marker back to its project for the marker click listener.
		marker.setExtraInfo(bundle);
		return marker;
	}

	/**
	 * 获取项目详细信息
	 */
	private void getProjectById() {
		HashMap<String, String> params = new HashMap<String, String>();
		// With no chosen project, the request carries only the uid.
		if (ConstantsValues.CHOOSED_PROJECT != null){
			params.put("projectId", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId));
		}
		params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));

		String getProjectLocalUrl = ConstantsValues.getHttpUrl("/Project/getProjectById");
		OkHttpUtil.post(getProjectLocalUrl, params, getProjectByIdCallback);
	}
	/**
	 * 获取项目详细信息回调
	 */
	OkHttpUtil.HttpCallback getProjectByIdCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			// onResponse only parses the reply into chooseProjectDetail, and the text view is
			// changed later in onUpdateUi.
			chooseProjectDetail = JsonUtil.parseJsonToProjectDetailInfo(response);
			MyLogger.hLog().i("projectDetailInfo" + chooseProjectDetail);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			MyLogger.hLog().i("success:" + success);
			// The panel's location text is replaced only when parsing produced a detail whose
			// projectLocal is not null.
			if (chooseProjectDetail != null && chooseProjectDetail.projectLocal != null) {
				mProjectLocalTv.setText(chooseProjectDetail.projectLocal);
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};

	@Override
	public void onClick(View v) {
		if (getActivity() == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.iv_my_location:
			// The locate button goes back to the default coordinate or to the chosen project, not
			// to the device's position.
			if (chooseProject == null) {
				LatLng latLng = new LatLng(latitude, longitude);
				setMapStatus(latLng);
			}else{
				LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local
						.latitude), Double.parseDouble(chooseProject.local
						.longitude));
				setMapStatus(latLng);
			}
			break;
		case R.id.rl_project_detail:
			startProjectDetail();
			break;
		case R.id.tv_play:
			startPlayActivity();
			break;
		case R.id.tv_area_device:
			startAreaDeviceActivity();
			break;
		case R.id.tv_focus_project:
			if (getActivity() == null) {
				return;
			}
			MainActivity mainActivity = (MainActivity) getActivity();
			// The wait dialog opened here is closed in the onUpdateUi of the add or delete
			// callback.
			mainActivity.showWaitDialog();
			//0 没 1 有关注
			int attention = clickProjectInfo.isAttention;
			// The panel and the cached flag flip before the request is sent, and the callback sets
			// them again from the result; for example, isAttention 1 becomes 0 at once and goes
			// back to 1 if the delete fails.
			if (attention == 1){
				mFocusProjectTv.setSelected(false);
				mFocusProjectTv.setText(R.string.no_attentioned);
				clickProjectInfo.isAttention = 0;
				deleteFocusProject(XTApplication.sp.getString(ConstantsValues.UID, "") , String.valueOf(clickProjectInfo.projectId));
			}else {
				mFocusProjectTv.setSelected(true);
				mFocusProjectTv.setText(R.string.attentioned);
				clickProjectInfo.isAttention = 1;
				addFocusProject(XTApplication.sp.getString(ConstantsValues.UID, "") , String.valueOf(clickProjectInfo.projectId));
			}
			break;
		}
	}
	/**
	 * 取消关注
     */
	private void deleteFocusProject(String uid , String projectId) {

		HttpDeleteFocusProject httpDeleteFocusProject = new HttpDeleteFocusProject(uid, projectId, "0");
		OkHttpUtil.post(httpDeleteFocusProject, new OkHttpUtil.HttpCallback() {
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "response:" + response);
				try {
					// Parsing serves only as a shape check: a reply that is not a JSON object goes
					// to onFail with a message, and the parsed value is discarded.
					JSON.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					onFail("服务端返回数据结构错误");
				}
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				// If the fragment has detached, neither the dialog nor the panel is touched.
				if (getActivity() == null){
					return;
				}
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.dismissWaitDialog();
				// Success keeps the unfollowed state, while failure restores the followed state
				// and shows a toast.
				if (success){
					mFocusProjectTv.setSelected(false);
					mFocusProjectTv.setText(R.string.no_attentioned);
					clickProjectInfo.isAttention = 0;
				}else{
					mFocusProjectTv.setSelected(true);
					mFocusProjectTv.setText(R.string.attentioned);
					clickProjectInfo.isAttention = 1;
					Toast.makeText(getActivity(), "取消关注，失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void addFocusProject(String uid , String projectId) {

		HttpAddFocusProject httpAddFocusProject = new HttpAddFocusProject(uid, projectId , "0");
		OkHttpUtil.post(httpAddFocusProject, new OkHttpUtil.HttpCallback() {
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "taskAssign:" + response);
				try {
					JSON.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					onFail("服务端返回数据结构错误");
				}
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				System.out.println("success:" + success);
				// If the fragment has detached, neither the dialog nor the panel is touched.
				if (getActivity() == null){
					return;
				}

				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.dismissWaitDialog();
				// Success keeps the followed state, while failure restores the unfollowed state
				// and shows a toast.
				if (success){
					mFocusProjectTv.setSelected(true);
					mFocusProjectTv.setText(R.string.attentioned);
					clickProjectInfo.isAttention = 1;
				}else{
					mFocusProjectTv.setSelected(false);
					mFocusProjectTv.setText(R.string.no_attentioned);
					clickProjectInfo.isAttention = 0;
					Toast.makeText(getActivity(), "关注，失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 *
	 * @param latLng 可以是我的位置地点，也可以是选中的定位
     */
	private void setMapStatus(LatLng latLng) {
		// Every recentre uses zoom 10, rotation -60 and overlook -270, and keeps the result in
		// mapStatus, which initMap applies again.
		mapStatus = new MapStatus.Builder()
				.target(latLng).zoom(10)
				.rotate(-60)
				.overlook(-270).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	/**
	 * 打开项目详情
	 */
	private void startProjectDetail() {
		Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
		// This opens the project of the marker last clicked, whose panel is shown.
		intent.putExtra("projectId", String.valueOf(clickProjectInfo.projectId));
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK){
			switch (requestCode) {
				case 1:
					// Clearing removes every overlay, including any route line, before the markers
					// are rebuilt from whatever the shared pages now hold.
					mBaiduMap.clear();
					addProjectOverlay();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 打开视频
	 */
	private void startPlayActivity() {
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		// Without a tapped project, the player starts with no projectId extra.
		if (clickProjectInfo != null){
			intent.putExtra("projectId", String.valueOf(clickProjectInfo.projectId));
		}
		startActivity(intent);
	}
	/**
	 * 点击地图上图标，打开区域设备列表
	 */
	private void startAreaDeviceActivity() {
		Intent intent = new Intent(getActivity(), AreaDeviceActivity.class);
		if (clickProjectInfo != null){
			// The whole project object is passed as a serializable extra.
			intent.putExtra("clickProjectInfo", clickProjectInfo);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		super.onPause();
		mMapView.onPause();
		// Leaving the tab also hides the detail panel, so it starts hidden on return.
		mProjectDetailRl.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 全程路线
	 */
	private Polyline mPolyLine;
	PolylineOptions polylineOptions = new PolylineOptions();
	/**
	 * These are shared across route replies: points is cleared and refilled on each reply, and the
	 * same options object is reused for each polyline.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	OkHttpUtil.HttpCallback getProjectLocalCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			List<Location> locations = JsonUtil.parseJsonToLocations(response);

			// Clearing first means each reply replaces the previous route rather than extending
			// it.
			points.clear();
			for (int i = 0; i < locations.size(); i++) {
				Location location = locations.get(i);
				LatLng latLng = new LatLng(Double.valueOf(location.latitude),
						Double.valueOf(location.longitude));
				points.add(latLng);
			}
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			MyLogger.hLog().i("success:" + success);
			// 描绘地图上路线
			if (points.size() > 1) {
				polylineOptions.width(10).color(0xAAFF0000).points(points);
				mPolyLine = (Polyline) mBaiduMap.addOverlay(polylineOptions);
				mPolyLine.setDottedLine(true);
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};
}

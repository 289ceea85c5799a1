/*
 * Shows a map screen under a titled top bar and passes the activity's resume, pause and destroy
 * calls on to its MapView, so the map follows the activity lifecycle.
 */
package com.rentelin.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.tj.telecom.R;

/**
 * 轨迹追踪：鹰眼服务通知栏点击进入，显示地图
 */
public class TracingActivity extends MyBaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracing);
		initTop();
		setTopTitle("轨迹追踪");
		mMapView = (MapView) findViewById(R.id.tracing_mapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 地图生命周期跟随Activity
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy, while the activity is still intact.
		mMapView.onDestroy();
		super.onDestroy();
	}
}

/*
 * Shows one project on a Baidu map with its project marker, a dotted border, and markers for the
 * project's online devices. onCreate builds the map and views, then getBorder posts a request. Its
 * callback fills the border points in onResponse. Both onUpdateUi and onFail then call
 * getOnlineDevice. That method filters SipInfoManager.online down to this project and calls
 * showHatLocation, which clears the map and redraws everything. onStatusChanged patches the device
 * list and redraws it the same way. Tapping a device marker stores it in clickSipInfo, which the
 * play button hands to PlayActivity.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.Location;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.OverLapBitmap;
import com.rentelin.util.SipInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AreaDeviceActivity extends MyBaseActivity {

    private MapView mMapView;
    private MapStatus mapStatus;
    private BaiduMap mBaiduMap;
    private String projectId;
    /**
     * Taken from the "clickProjectInfo" intent extra, or else from
     * ConstantsValues.CHOOSED_PROJECT. Its local coordinates centre the map and are the base point
     * for every device marker.
     */
    private ProjectSimpleInfo chooseProject;
    /**
     * Set only by tapping a marker of type HAT_TYPE; the play button reads it when starting
     * PlayActivity.
     */
    private SipInfo clickSipInfo;
    MarkerOptions markerOptions;
    OverlayOptions ooPolyline;
    /**
     * One options object is reused for every border redraw; drawBorderDotLine gives it a fresh
     * point list each time.
     */
    PolylineOptions polylineOptions = new PolylineOptions();
    /**
     * Fallback map centre, used by initMap and the location button when chooseProject is null.
     */
    public double latitude = 30.4821;
    public double longitude = 114.408417;

    private ImageView mMyLocationIv;
    private TextView mHatNameTv;
    private TextView mUserNameTv;
    private TextView mPlayHatTv;
    private RelativeLayout mHatDetailRl;
    private Polyline mPolyLine;
    //marker类型：1表示帽子，2表示项目
    public static final int HAT_TYPE = 1;
    public static final int PROJECT_TYPE = 2;
    public static final String PERSON_TYPE = "0";
    /**
     * Static, so the list belongs to the class rather than one screen. getOnlineDevice rebuilds it
     * and onStatusChanged edits its entries in place.
     */
    private static ArrayList<SipInfo> projectDevices = new ArrayList<>();
    //缩放倍数，用于模拟定位
    public static final double SCALE_MULTIPLE = 0.001;


    /**
     * Order matters here. The layout must be set before initView looks up views. initMap must
     * resolve chooseProject and mBaiduMap before getBorder reads the project id and its callbacks
     * draw on the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_device);
        initView();
        initTop();
        getBorder();
    }

    @Override
    protected void initTop() {
        super.initTop();
        setTopTitle(R.string.tour);
        setLeftImage(R.drawable.top_back);
    }

    protected void initView(){
        initMap();
        initControls();
    }

    private void initMap() {
        chooseProject = (ProjectSimpleInfo) getIntent().getSerializableExtra("clickProjectInfo");
        // A passed-in project takes priority over the globally chosen one; projectId is kept as a
        // String for the request and the PlayActivity extra.
        if (chooseProject != null){
            projectId = String.valueOf(chooseProject.projectId);
        }else {
            chooseProject = ConstantsValues.CHOOSED_PROJECT;
            projectId = String.valueOf(chooseProject.projectId);
        }
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        mMyLocationIv = (ImageView)findViewById(R.id.iv_my_location);
        mMyLocationIv.setOnClickListener(this);
        mMapView.getChildAt(1).setVisibility(View.GONE);   //隐藏百度logo
        mMapView.getChildAt(2).setVisibility(View.GONE);   //隐藏缩放比例尺控件
        mBaiduMap = mMapView.getMap();  //获得BaiduMap
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        if(chooseProject == null){
            LatLng latLng = new LatLng(latitude, longitude);
            setMapStatus(latLng);
        }else {
            // Coordinates are stored as strings, so a non-numeric value makes Double.parseDouble
            // throw NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local.latitude), Double.parseDouble(chooseProject.local.longitude));
            setMapStatus(latLng);
        }
        if(chooseProject != null){
            adddOverlay4(chooseProject);
        }
        // Markers carry their kind in the extra bundle under "type". Only HAT_TYPE markers carry
        // "sipInfo" and open the detail panel; project markers are ignored. Returning true marks
        // the click as handled.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                int type = bundle.getInt("type");
                if(type == HAT_TYPE){
                    clickSipInfo =  bundle.getParcelable("sipInfo");
                    mHatNameTv.setText(clickSipInfo.name);
                    mUserNameTv.setText(clickSipInfo.userName);
                    mHatDetailRl.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Tapping empty map hides the device panel; POI taps are only logged and returning false
        // leaves them unhandled.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                MyLogger.hLog().i("onMapPoiClick");
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                MyLogger.hLog().i("onMapClick");
                mHatDetailRl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs after initMap, which is fine because the listeners there touch these views only when a
     * click happens.
     */
    private void initControls(){
        mHatDetailRl = (RelativeLayout)findViewById(R.id.rl_hat_detail);
        mHatNameTv = (TextView)findViewById(R.id.tv_hat_name);
        mUserNameTv = (TextView)findViewById(R.id.tv_use_name);
        mPlayHatTv = (TextView)findViewById(R.id.tv_play_hat);
        mPlayHatTv.setOnClickListener(this);
    }

    /**
     * Project marker: labelled with the project name, tagged PROJECT_TYPE and given no "sipInfo",
     * so tapping it does nothing.
     */
    private Marker adddOverlay4(ProjectSimpleInfo projectSimpleInfo) {
        LatLng latLng4 = new LatLng(Double.parseDouble(projectSimpleInfo.local.latitude), Double.parseDouble(projectSimpleInfo.local.longitude));
        OverlayOptions overlayOptions = new MarkerOptions()
                .position(latLng4)
                .icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(this, projectSimpleInfo.projectName, R.drawable.building_project)))
                .zIndex(5);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        Bundle bundle = new Bundle();
        bundle.putInt("type", PROJECT_TYPE);
        marker.setExtraInfo(bundle);
        return marker;
    }

    /**
     * Device marker: drawn at the SipInfo's current latitude/longitude and carrying the SipInfo
     * itself, which the marker click listener reads back.
     */
    private Marker adddOverlay4(SipInfo sipInfo) {
        LatLng latLng4 = new LatLng(sipInfo.latitude, sipInfo.longitude);
        OverlayOptions overlayOptions = new MarkerOptions()
                .position(latLng4)
                .icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(this, sipInfo.name, R.drawable.tj_hat_select)))
                .zIndex(5);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        Bundle bundle = new Bundle();
        bundle.putInt("type", HAT_TYPE);
        bundle.putParcelable("sipInfo", sipInfo);
        marker.setExtraInfo(bundle);
        return marker;
    }
    /**
     * Replaces the whole map status, not just the centre, so each call also resets zoom 17,
     * rotation and overlook.
     */
    private void setMapStatus(LatLng latLng){
        mapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(17)//比例尺
                .rotate(-60)  // 地图旋转角度
                .overlook(-270)   // 俯角
                .build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    @Override
    protected void clickRight(View view) {
        super.clickRight(view);
    }
    //获取当前项目的在线设备
    private void getOnlineDevice(){
        // Cleared first so repeated calls rebuild the list rather than append duplicates.
        projectDevices.clear();
        Map<String, SipInfo> onLineSipInfos = SipInfoManager.online;
        // Iterates a copied key list; each id is looked up again in the device cache rather than
        // using the online entry directly.
        ArrayList<String> sipids = new ArrayList<String>(onLineSipInfos.keySet());
        for (int i = 0; i < sipids.size(); i++){
            String sipId = sipids.get(i);
            SipInfo onlineSip = SipInfoManager.getSipInfoById(sipId);
            // Only devices whose projectId matches the chosen project are kept; projectId is held
            // as a String, so it is parsed back to int for the comparison. Online ids missing from
            // the device cache (users, the center) are not this project's devices.
            if (onlineSip != null && onlineSip.projectId == Integer.parseInt(projectId)){
                // The cached record keeps the status it had when the cache was built; the online
                // map holds the current one, which showHatLocation reads from the record.
                onlineSip.status = onLineSipInfos.get(sipId).status;
                projectDevices.add(onlineSip);
            }
        }
        // Called even when no device matched, so the map still gets its border and project marker.
        showHatLocation();
    }
    //渲染帽子在地图上的位置
    private void showHatLocation(){
        // clear removes every overlay, including the border and project marker, which is why both
        // are redrawn before the devices.
        mBaiduMap.clear();
        drawBorderDotLine();
        if(chooseProject != null){
            adddOverlay4(chooseProject);
        }
        Location local = chooseProject.local;
        // The index i picks the quadrant via i%4 and skipped offline devices still use up an
        // index. Example: base latitude "30.0", base longitude "120.0", i=1, x=0.5, y=0.2 gives
        // 29.9995 and 120.0002. A new Random is drawn on every redraw, so markers move each time
        // the map is redrawn.
        for(int i = 0; i < projectDevices.size(); i++){
            SipInfo sipInfo = projectDevices.get(i);
            // Status 0 means offline, so the device stays in the list but gets no marker.
            if(sipInfo.status == 0){
                continue;
            }
            Random random = new Random();
            double x = random.nextDouble();
            double y = random.nextDouble();
            double newlatitude = 0;
            double newlongitude = 0;
            if(i%4 == 0)
            {
                newlatitude = Double.parseDouble(local.latitude) + x*SCALE_MULTIPLE;
                newlongitude = Double.parseDouble(local.longitude) + y*SCALE_MULTIPLE;
            }else if(i%4 == 1){
                newlatitude = Double.parseDouble(local.latitude) - x*SCALE_MULTIPLE;
                newlongitude = Double.parseDouble(local.longitude) + y*SCALE_MULTIPLE;
            }else if(i%4 == 2){
                newlatitude = Double.parseDouble(local.latitude) + x*SCALE_MULTIPLE;
                newlongitude = Double.parseDouble(local.longitude) - y*SCALE_MULTIPLE;
            }
            else if(i%4 == 3){
                newlatitude = Double.parseDouble(local.latitude) - x*SCALE_MULTIPLE;
                newlongitude = Double.parseDouble(local.longitude) - y*SCALE_MULTIPLE;
            }
            // The computed position is written back into the list entry, and the marker is created
            // from it.
            sipInfo.latitude = newlatitude;
            sipInfo.longitude = newlongitude;
            adddOverlay4(sipInfo);
        }
    }

    @Override
    protected void onStatusChanged(String sipId){
        MyLogger.hLog().i("onStatusChanged");
        SipInfo sipInfo = SipInfoManager.getOnlineStatus(sipId);
        if(sipInfo == null || sipInfo.status == 0){
            //表示人下线了
            //1.把列表里的人标记为下线
            for (int i =0; i < projectDevices.size(); i++){
                SipInfo s = projectDevices.get(i);
                if (s.sipId.equals(sipId)){
                    s.status = 0;
                    projectDevices.set(i,s);
                    //2.重新渲染地图
                    showHatLocation();
                    break;
                }
            }
        }else if(sipInfo.status != 0){
            // The device's record is marked online again in place, only when this sipId is already
            // in the list; the loop stops at the first match, and no redraw happens when none matches.
            for (int i =0; i < projectDevices.size(); i++){
                // The cached record, not the online one, replaces the list entry, so its position
                // is whatever the cache holds until showHatLocation overwrites it.
                SipInfo personOnlineInfo = SipInfoManager.getSipInfoById(sipId);
                SipInfo s = projectDevices.get(i);
                if (s.sipId.equals(sipId)){
                    personOnlineInfo.status = sipInfo.status;
                    projectDevices.set(i, personOnlineInfo);
                    //重新渲染地图
                    showHatLocation();
                    break;
                }

            }
        }
    }

    //地图上画多边形虚线
    List<LatLng> points = new ArrayList<LatLng>();
    private void drawBorderDotLine(){
        // Fewer than three points cannot form an area, so no border is drawn. The first point is
        // appended to a copy of the points list to close the ring.
        if(points.size() >= 3){
            LatLng latLng = points.get(0);
            List<LatLng> ring = new ArrayList<LatLng>(points);
            ring.add(latLng);
            // Width 10 and a dotted style are set on each draw; the closed ring means a
            // three-point border draws three sides.
            polylineOptions.width(10).color(0xAAFF0000).points(ring);
            mPolyLine = (Polyline)mBaiduMap.addOverlay(polylineOptions);
            mPolyLine.setDottedLine(true);
        }
    }

    /**
     * The location button recentres on the project (or the fallback point). The play button sends
     * projectId, sipId and the whole SipInfo of the last tapped device.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_my_location:
                if(chooseProject == null){
                    LatLng latLng = new LatLng(latitude, longitude);
                    setMapStatus(latLng);
                }else {
                    LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local.latitude), Double.parseDouble(chooseProject.local.longitude));
                    setMapStatus(latLng);
                }
                break;
            // The play button lives in the detail panel, which only becomes visible after a device
            // marker tap has set clickSipInfo.
            case R.id.tv_play_hat:
                Intent playIntent = new Intent(this, PlayActivity.class);
                playIntent.putExtra("projectId", projectId);
                playIntent.putExtra("sipId", clickSipInfo.sipId);
                playIntent.putExtra("sipInfo", clickSipInfo);
                startActivity(playIntent);
                break;
        }
    }
    /**
     * Starts PlayActivity with no extras, unlike the play button path in onClick.
     */
    private void startPlayActivity(){
        Intent intent = new Intent(this, PlayActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the stored uid (empty string when none is saved) and the project id to
     * /Position/getProjectLocal.
     */
    private void getBorder(){
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
            params.put("projectId",String.valueOf(chooseProject.projectId));
            String getProjectLocalUrl = ConstantsValues.getHttpUrl("/Position/getProjectLocal");
            OkHttpUtil.post(getProjectLocalUrl, params, getProjectLocalCallback);
    }

    /**
     * onResponse fills the border points. onUpdateUi and onFail both go on to getOnlineDevice, so
     * devices are drawn whether or not the border request succeeded. The border shows only if
     * points were filled before that redraw.
     */
    OkHttpUtil.HttpCallback getProjectLocalCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
                List<Location> locations = JsonUtil.parseJsonToLocations(response);
                // Cleared so a new response replaces the previous border instead of extending it.
                points.clear();
                for(int i = 0; i < locations.size(); i ++){
                    Location location = locations.get(i);
                    // Each location's coordinates arrive as strings and are parsed with
                    // Double.valueOf; an unparsable value throws here.
                    LatLng latLng = new LatLng(Double.valueOf(location.latitude), Double.valueOf(location.longitude));
                    points.add(latLng);
                }
        }

        @Override
        public void onUpdateUi(boolean success, String response) {
            MyLogger.hLog().i("success:" + success);
            getOnlineDevice();
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败："+msg);
            getOnlineDevice();
        }
    };

    /**
     * Map view lifecycle follows the activity so the map pauses and resumes with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * On destroy only the map view's drawing cache is released.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        mMapView.destroyDrawingCache();
    }
}

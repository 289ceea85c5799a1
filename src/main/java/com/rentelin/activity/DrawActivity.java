/*
 * Lets the user trace a project's border on a Baidu map, either by tapping points by hand or by
 * walking while the location client records fixes, and then saves or deletes that border on the
 * server. A popup offers draw, walk and delete; the first two open an edit panel and turn the
 * right-hand top text into a save button. Both modes share the `points` list and redraw the whole
 * map from it after each change. Walking is a polling loop: a delayed handler message asks for a
 * fix, and each fix handled schedules the next. On start the stored border is fetched, and after a
 * save or delete the server callbacks reset the mode flags and the map.
 */
package com.rentelin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.Location;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.OverLapBitmap;
import com.rentelin.util.ToastUtils;
import com.rentelin.view.CommonPopupWindow;
import com.rentelin.view.MyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the editing state as plain fields touched only from UI callbacks: `draw` gates map taps,
 * `getCurrentPos` gates location fixes, and `points` is the border under edit.
 */
public class DrawActivity extends MyBaseActivity {
    private View rootView;
    private View top;
    private BaiduMap mBaiduMap;
    private RelativeLayout mDrawRl, mWalkRl, mDeleteRl;
    private LocationManager mLocationManager;
    private MapStatus mapStatus;
    private RelativeLayout mEditDrawRl, mEditWalkRl;
    private ImageView mDeleteDrawIv, mBackOutIv;
    private Polyline mPolyLine;
    /**
     * Shared by `drawDotLine` and the loaded-border callback, which each reset width, color and
     * points before adding it, so stale settings never carry over.
     */
    PolylineOptions polylineOptions = new PolylineOptions();
    private LocationClient mLocationClient;
    private MapView mMapView;
    private ImageView mMyLocationIv, mStartWalkIv, mNoticeCloseIv, mDeleteWalkIv;
    /**
     * Map centre used for the initial view and the location button when no project is chosen.
     */
    public double latitude = 30.482100;
    public double longitude = 114.408417;
    private ProjectSimpleInfo chooseProject;
    private RelativeLayout mDrawNoticeRl;
    private TextView mDrawNoticeTv, mDistanceTv;
    /**
     * Border vertices in drawing order, filled by map taps, walk fixes or the server; the first
     * and last entries get the start and end icons in `drawDotLine`.
     */
    List<LatLng> points = new ArrayList<>();
    /**
     * `draw` lets map taps add points; `getCurrentPos` lets location fixes add points and keeps
     * the polling loop alive.
     */
    private boolean draw = false, getCurrentPos = false;
    private CommonPopupWindow popupWindow;
    /**
     * Ensures the option popup is shown automatically only on the first window focus change.
     */
    boolean fristLoading = true;
    /**
     * Running walked distance in metres, reset when walk mode is entered; as an int it keeps only
     * whole metres.
     */
    int totalDistance = 0;
    private MarkerOptions options;
    private LatLng myLocationlatLng;
    private Marker me;
    private String projectId;
    /**
     * One handler per activity, holding it weakly, so delayed poll messages neither keep a
     * finished activity alive nor reach a destroyed one.
     */
    private final MyHandler mHandler = new MyHandler(this);
    public static final int GET_LOCATION_DELAY_WHAT = 1;
    /**
     * Interval between location polls in walk mode: each poll is sent 5000 ms after the previous
     * fix or the start tap.
     */
    public static final long GET_LOCATION_DELAY_TIME = 5000L;
    /**
     * Minimum move in metres, as returned by `DistanceUtil`, before a walk fix counts as a new
     * vertex once the border already has three points.
     */
    public static final int TWO_POINT_DISTANCE = 5;
    public static final String PERSON_TYPE = "0";
    /**
     * Delete-dialog actions: 100 removes the saved border on the server, 101 only clears the
     * border being edited and stops walking.
     */
    public static final int DELETE_BORDER_NET = 100;
    public static final int DELETE_BORDER_CACHE = 101;


    /**
     * Static so it holds no implicit outer reference; it looks the activity up through the weak
     * reference and drops messages once the activity is gone or destroyed.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DrawActivity> mActivity;

        public MyHandler(DrawActivity activity) {
            mActivity = new WeakReference<DrawActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DrawActivity activity = mActivity.get();
            if (activity != null) {
                if (activity.isDestroyed())
                    return;
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler's looper; a poll message only requests a fix while walking is on, so a
     * message already queued when walking stops does nothing.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case GET_LOCATION_DELAY_WHAT:
                if (getCurrentPos)
                    mLocationClient.requestLocation();
                break;
        }
    }

    /**
     * Back first leaves an open draw or walk panel: it hides the editing UI, stops taps and fixes
     * from adding points, clears the unsaved points and reopens the option popup. Only when no
     * panel is visible does back close the activity.
     */
    @Override
    protected void clickBack() {
        if (mEditDrawRl.getVisibility() == View.VISIBLE || mEditWalkRl.getVisibility() == View.VISIBLE) {
            mEditDrawRl.setVisibility(View.GONE);
            mEditWalkRl.setVisibility(View.GONE);
            mDrawNoticeRl.setVisibility(View.GONE);
            mDistanceTv.setVisibility(View.GONE);
            setRightText(null);
            draw = false;
            getCurrentPos = false;
            clearMap();
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.show(rootView, false);
            }
        } else {
            finish();

        }
    }

    /**
     * On a network-change broadcast it shows a toast when offline; once online it rebuilds the
     * location options and starts the client, since `initMap` starts it only when a connection
     * exists at creation.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLogger.hLog().i("Singlee local Receiver action--->" + action);
            if ("net.change.action".equals(action)) {
                if (!ConstantsValues.connectNet.get()) {
                    MyLogger.hLog().i("mOfflineNoticeTv.setVisibility(View.VISIBLE)");
                    Toast.makeText(DrawActivity.this, "定位失败，请开启网络", Toast.LENGTH_SHORT).show();
                } else {
                    initLocation();
                    mLocationClient.start();
                    MyLogger.hLog().i("mOfflineNoticeTv.setVisibility(View.GONE)");
                }
            }
        }
    };

    /**
     * Registered through the local broadcast manager, so only broadcasts sent in-process with this
     * action arrive; it is removed in `onDestroy`.
     */
    private void registerReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.change.action");
        localBroadcastManager.registerReceiver(mLocalReceiver, intentFilter);
    }

    /**
     * `bindView` must run before `getBorder`, because the fetch posts the `projectId` that
     * `bindView` reads from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        initView();
        bindView();
        getBorder();
    }

    @Override
    protected void initTop() {
        super.initTop();
        setLeftImage(R.drawable.top_back);
        setTopTitle(R.string.border_draw);
    }

    protected void initView() {
        initTop();
        initMap();
        initControls();
        registerReceiver();
    }

    private void bindView() {
        projectId = getIntent().getStringExtra("projectId");
    }

    /**
     * The chosen project comes from the global `ConstantsValues.CHOOSED_PROJECT`, while the server
     * fetch and delete use the intent's `projectId`; saving uses this object's id.
     */
    private void initMap() {
        chooseProject = ConstantsValues.CHOOSED_PROJECT;
        rootView = findViewById(R.id.root_view);
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        mMyLocationIv = (ImageView) findViewById(R.id.iv_my_location);
        mMyLocationIv.setOnClickListener(this);

        // Hides the map view's second and third child views by index, which assumes the view has
        // at least three children.
        mMapView.getChildAt(1).setVisibility(View.GONE);
        mMapView.getChildAt(2).setVisibility(View.GONE);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyLocationListener());
        // The location client starts only when a connection exists; otherwise the network receiver
        // starts it later.
        if (ConstantsValues.connectNet.get()) {
            initLocation();
            mLocationClient.start();
        }

        // A chosen project must carry `local` coordinates that parse as numbers, or `parseDouble`
        // throws here and in the other places that recentre on it.
        if (chooseProject == null) {
            LatLng latLng = new LatLng(latitude, longitude);
            setMapStatus(latLng);
        } else {
            LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local.latitude),
                    Double.parseDouble(chooseProject.local.longitude));
            setMapStatus(latLng);
        }

        if (ConstantsValues.CHOOSED_PROJECT != null) {
            adddOverlay4(chooseProject);
        }

        // Returning true consumes every marker tap, so tapping a marker never triggers the map's
        // default marker handling.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // Only plain map taps add vertices, and only in draw mode; returning false from the POI
        // handler leaves POI taps to the map's default behaviour.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                MyLogger.hLog().i("onMapPoiClick");
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                MyLogger.hLog().i("onMapClick");
                if (draw) {
                    points.add(latLng);
                    drawDotLine();
                }
            }
        });
    }

    /**
     * Redraws the whole map from `points`: it clears every overlay, restores the project marker,
     * adds a dotted red polyline once there are two or more points and puts an icon on each point.
     * For example, three points give a start icon, one middle icon and an end icon; a single point
     * shows only the start icon.
     */
    private void drawDotLine() {
        mBaiduMap.clear();
        if (chooseProject != null) {
            adddOverlay4(chooseProject);
        }
        if (points.size() > 1) {
            polylineOptions.width(10).color(0xAAFF0000).points(points);
            mPolyLine = (Polyline) mBaiduMap.addOverlay(polylineOptions);
            mPolyLine.setDottedLine(true);
        }
        for (int i = 0; i < points.size(); i++) {
            LatLng latLng = points.get(i);
            BitmapDescriptor bitmapDescriptor;
            if (i == 0) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.start_index);
            } else if (i == points.size() - 1) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.end_index);
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.process_index);
            }
            markerOptions = new MarkerOptions().position(latLng)
                    .icon(bitmapDescriptor);
            mBaiduMap.addOverlay(markerOptions);
        }
    }

    MarkerOptions markerOptions;
    OverlayOptions ooPolyline;

    private void initControls() {
        top = findViewById(R.id.top);
        mDrawNoticeRl = (RelativeLayout) findViewById(R.id.rl_draw_notice);
        mDrawNoticeTv = (TextView) findViewById(R.id.tv_draw_notice);
        mNoticeCloseIv = (ImageView) findViewById(R.id.iv_close_notice);

        mEditDrawRl = (RelativeLayout) findViewById(R.id.rl_edit_draw);
        mBackOutIv = (ImageView) findViewById(R.id.iv_back_out);
        mDeleteDrawIv = (ImageView) findViewById(R.id.iv_delete_draw);

        mEditWalkRl = (RelativeLayout) findViewById(R.id.rl_edit_walk);
        mDeleteWalkIv = (ImageView) findViewById(R.id.iv_delete_walk);
        mStartWalkIv = (ImageView) findViewById(R.id.iv_start_walk);
        mDistanceTv = (TextView) findViewById(R.id.tv_distance);


        mNoticeCloseIv.setOnClickListener(this);
        mDeleteDrawIv.setOnClickListener(this);
        mBackOutIv.setOnClickListener(this);
        mStartWalkIv.setOnClickListener(this);
        mDeleteWalkIv.setOnClickListener(this);

    }

    /**
     * Adds the project marker, an icon view built with the project name over a fixed drawable, at
     * z-index 5 so it sits above the border markers, and returns the marker.
     */
    private Marker adddOverlay4(ProjectSimpleInfo projectSimpleInfo) {
        LatLng llA = new LatLng(Double.parseDouble(projectSimpleInfo.local.latitude), Double.parseDouble(projectSimpleInfo.local.longitude));
        OverlayOptions ooA = new MarkerOptions()
                .position(llA)
                .icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(DrawActivity.this, projectSimpleInfo.projectName, R.drawable.building_project))).zIndex(5);
        return (Marker) mBaiduMap.addOverlay(ooA);
    }

    /**
     * Same marker style as the project marker but fixed label text at the given position; walk
     * mode uses it and `adddEndLay` to mark the first and last recorded fix.
     */
    private Marker adddStartLay(LatLng llA) {
        OverlayOptions ooA = new MarkerOptions()
                .position(llA)
                .icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(DrawActivity.this, "起点", R.drawable.map_index))).zIndex(5);
        return (Marker) mBaiduMap.addOverlay(ooA);
    }

    private Marker adddEndLay(LatLng llA) {
        OverlayOptions ooA = new MarkerOptions()
                .position(llA)
                .icon(BitmapDescriptorFactory.fromView(new OverLapBitmap().getView4(DrawActivity.this, "终点", R.drawable.map_index))).zIndex(5);
        return (Marker) mBaiduMap.addOverlay(ooA);
    }

    /**
     * Replaces the whole map status at once: it centres on the point at zoom 17 with fixed rotate
     * and overlook values, so any zoom or pan the user made is reset.
     */
    private void setMapStatus(LatLng latLng) {
        mapStatus = new MapStatus.Builder().target(latLng).zoom(17)
                .rotate(-60)
                .overlook(-270)
                .build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * The same right-hand text acts as save while editing and as the popup opener otherwise, so
     * the branch is chosen by the text it currently shows.
     */
    @Override
    protected void clickRight(View v) {
        super.clickRight(v);
        TextView mRightTv = (TextView) v;
        String text = (String) mRightTv.getText();
        if (text.equals(getString(R.string.save))) {
            if (chooseProject != null) {
                // A border needs at least three user points; with fewer it shows a toast and sends
                // nothing.
                if (points.size() >= 3) {
                    // close the border by returning to the first point
                    LatLng startLatLng = points.get(0);
                    // For example, four tapped points become five entries here, indexed 0 to 4,
                    // with the last entry equal to the first.
                    points.add(startLatLng);
                    drawDotLine();
                    ArrayList<Location> locations = new ArrayList<>();
                    for (int i = 0; i < points.size(); i++) {
                        LatLng latLng = points.get(i);
                        Location location = new Location();
                        location.index = i;
                        location.latitude = String.valueOf(latLng.latitude);
                        location.longitude = String.valueOf(latLng.longitude);
                        locations.add(location);
                    }
                    // Removes the closing point again so `points` holds only the user's vertices
                    // if editing goes on; the map still shows the closed outline drawn just above.
                    points.remove(points.size() - 1);
                    Gson gson = new Gson();
                    String locationsJson = gson.toJson(locations);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
                    params.put("projectId", String.valueOf(chooseProject.projectId));
                    params.put("data", locationsJson);
                    String setProjectLocalUrl = ConstantsValues.getHttpUrl("/Position/setProjectLocal");
                    OkHttpUtil.post(setProjectLocalUrl, params, setprojectLocalCallback);
                } else
                    ToastUtils.showToast(getString(R.string.border_too_small));
            }

        } else {
            // Any other right text reopens the option popup and then clears the text, so the
            // button is hidden until a mode sets it to save again.
            showHandleBorder(v);
            setRightText(null);
        }
    }

    /**
     * Inflates a new popup each time and replaces `popupWindow`; its three rows go to `onClick`,
     * and the popup is set not to close on outside taps, so it closes only when an option is
     * chosen.
     */
    private void showHandleBorder(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_draw_border, null);
        popupWindow = new CommonPopupWindow(DrawActivity.this, contentView);
        mDrawRl = (RelativeLayout) contentView.findViewById(R.id.rl_draw);
        mWalkRl = (RelativeLayout) contentView.findViewById(R.id.rl_walk);
        mDeleteRl = (RelativeLayout) contentView.findViewById(R.id.rl_delete);

        mDrawRl.setOnClickListener(this);
        mWalkRl.setOnClickListener(this);
        mDeleteRl.setOnClickListener(this);
        popupWindow.setOutsideNoDismiss();
        popupWindow.show(v, false);
    }

    /**
     * Sets options only when GPS or the network provider is on; otherwise it shows a toast and
     * leaves the client's options as they were. It asks for high-accuracy bd09ll coordinates with
     * address, GPS and location notifications.
     */
    private void initLocation() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            int span = 10;
            option.setScanSpan(span);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            mLocationClient.setLocOption(option);
            MyLogger.hLog().i("mLocationManager!=null");
        } else {
            ToastUtils.showToast("请打开GPS定位设置");
            MyLogger.hLog().i("mLocationManager==null");
        }
    }

    /**
     * Single click handler for the map button, the notice close, both edit panels and the popup
     * rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_location:
                if (chooseProject == null) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    setMapStatus(latLng);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local.latitude),
                            Double.parseDouble(chooseProject.local.longitude));
                    setMapStatus(latLng);
                }
                break;

            case R.id.iv_close_notice:
                mDrawNoticeRl.setVisibility(View.GONE);
                break;

            // Undo removes the last tapped point, only in draw mode. When none remain it clears
            // the map and restores the project marker directly; otherwise `drawDotLine` redraws
            // the rest.
            case R.id.iv_back_out:
                if (draw) {
                    if (points.size() > 0) {
                        points.remove(points.size() - 1);
                        if (points.size() == 0) {
                            mBaiduMap.clear();
                            if (chooseProject != null) {
                                adddOverlay4(chooseProject);
                            }
                        } else {
                            drawDotLine();
                        }
                    } else {
                        Toast.makeText(DrawActivity.this, "暂无边界，撤销失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Clearing local points asks for confirmation first and never calls the server; it
            // works only when there is something to clear.
            case R.id.iv_delete_draw:
                if (points.size() == 0)
                    Toast.makeText(DrawActivity.this, "无边界，删除失败", Toast.LENGTH_SHORT).show();
                else
                    deleteNotice(DELETE_BORDER_CACHE);
                break;

            // Tapping the walk panel itself recentres the map, the same as the location button.
            case R.id.rl_edit_walk:
                if (chooseProject == null) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    setMapStatus(latLng);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(chooseProject.local.latitude),
                            Double.parseDouble(chooseProject.local.longitude));
                    setMapStatus(latLng);
                }

                break;

            // Toggles walking. Turning it on swaps the icon, asks for a fix now and queues a poll
            // 5 s ahead; turning it off removes queued polls so the loop stops.
            case R.id.iv_start_walk:
                getCurrentPos = getCurrentPos ? false : true;
                if (getCurrentPos) {
                    mStartWalkIv.setImageResource(R.drawable.pause_walk);
                    mHandler.sendEmptyMessageDelayed(GET_LOCATION_DELAY_WHAT, GET_LOCATION_DELAY_TIME);
                    mLocationClient.requestLocation();
                } else {
                    mStartWalkIv.setImageResource(R.drawable.start_walk);
                    mHandler.removeMessages(GET_LOCATION_DELAY_WHAT);
                }

                break;

            case R.id.iv_delete_walk:
                if (points.size() == 0)
                    Toast.makeText(DrawActivity.this, "无边界，删除失败", Toast.LENGTH_SHORT).show();
                else {
                    deleteNotice(DELETE_BORDER_CACHE);
                }
                break;


            // Enters draw mode from a clean map: it hides the walk panel, shows the tip and the
            // save text, lets taps add points and drops any loaded or earlier points.
            case R.id.rl_draw:
                popupWindow.dismiss();
                mDrawNoticeRl.setVisibility(View.VISIBLE);

                mEditDrawRl.setVisibility(View.VISIBLE);
                mEditWalkRl.setVisibility(View.GONE);
                draw = true;
                setRightText(getString(R.string.save));
                points.clear();
                mBaiduMap.clear();
                if (chooseProject != null) {
                    adddOverlay4(chooseProject);
                }
                break;

            // Enters walk mode with zero distance and an empty border; recording waits for the
            // start button, and `draw` is not set, so map taps add nothing.
            case R.id.rl_walk:
                mDistanceTv.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                mEditWalkRl.setVisibility(View.VISIBLE);
                mEditDrawRl.setVisibility(View.GONE);
                setRightText(getString(R.string.save));
                totalDistance = 0;
                points.clear();
                mBaiduMap.clear();
                if (chooseProject != null) {
                    adddOverlay4(chooseProject);
                }
                break;

            // The delete row removes the saved border on the server after confirmation; it is
            // refused when `points` is empty, so it relies on a loaded or drawn border being
            // present.
            case R.id.rl_delete:
                if (points.size() == 0)
                    Toast.makeText(DrawActivity.this, "无边界，删除失败", Toast.LENGTH_SHORT).show();
                else
                    deleteNotice(DELETE_BORDER_NET);
                break;
        }
    }

    /**
     * Resets the map to only the project marker and drops all points, but leaves the mode flags
     * unchanged.
     */
    private void clearMap() {
        points.clear();
        mBaiduMap.clear();
        if (chooseProject != null) {
            adddOverlay4(chooseProject);
        }
    }

    /**
     * The negative button's listener does nothing; the positive button performs the chosen delete
     * type.
     */
    private void deleteNotice(final int deleteType) {
        new MyDialog(this).setMessage(getString(R.string.delete_border_notice))
                .setNegativeButton("否", new MyDialog.ButtonClickListener() {
                    @Override
                    public void onClick(MyDialog dlg, int which) {

                    }
                }).setPositiveButton("是", new MyDialog.ButtonClickListener() {
            @Override
            public void onClick(MyDialog dlg, int which) {
                // A server delete changes local state only when its callback reports success; a
                // local delete also stops the walk loop and resets the start icon before clearing.
                if (deleteType == DELETE_BORDER_NET) {
                    deleteBorder();
                } else if (deleteType == DELETE_BORDER_CACHE) {
                    getCurrentPos = false;
                    mStartWalkIv.setImageResource(R.drawable.start_walk);
                    mHandler.removeMessages(GET_LOCATION_DELAY_WHAT);
                    clearMap();
                }

            }
        }).show();
    }

    private void startPlayActivity() {
        Intent intent = new Intent(this, PlayActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the user id from shared preferences and the intent's `projectId`; the reply goes to
     * `getProjectLocalCallback`.
     */
    private void getBorder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
        params.put("projectId", projectId);
        String getProjectLocalUrl = ConstantsValues.getHttpUrl("/Position/getProjectLocal");
        OkHttpUtil.post(getProjectLocalUrl, params, getProjectLocalCallback);
    }

    /**
     * On a successful save it leaves both edit modes, stops walking and any queued poll, hides the
     * tip and reopens the option popup. On failure the editing state stays, so the user can save
     * again.
     */
    OkHttpUtil.HttpCallback setprojectLocalCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean success, String data) {
            MyLogger.hLog().i("success:" + success);
            if (success) {
                setRightText(null);
                mEditDrawRl.setVisibility(View.GONE);
                mEditWalkRl.setVisibility(View.GONE);
                draw = false;
                getCurrentPos = false;
                mStartWalkIv.setImageResource(R.drawable.start_walk);
                mHandler.removeMessages(GET_LOCATION_DELAY_WHAT);
                mDrawNoticeRl.setVisibility(View.GONE);
                Toast.makeText(XTApplication.getInstance(), "边界保存成功", Toast.LENGTH_SHORT).show();
                popupWindow.show(rootView, false);

            }

        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };

    /**
     * `onResponse` replaces `points` with the parsed server locations, and `onUpdateUi` then uses
     * that list.
     */
    OkHttpUtil.HttpCallback getProjectLocalCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
            // Every parsed location must have numeric coordinate strings, or `Double.valueOf`
            // throws during the loop.
            List<Location> locations = JsonUtil.parseJsonToLocations(response);
            points.clear();
            for (int i = 0; i < locations.size(); i++) {
                Location location = locations.get(i);
                LatLng latLng = new LatLng(Double.valueOf(location.latitude), Double.valueOf(location.longitude));
                points.add(latLng);
            }
        }

        @Override
        public void onUpdateUi(boolean success, String data) {
            MyLogger.hLog().i("success:" + success);
            // The save text is hidden when nothing was loaded or the request failed.
            if (points.size() == 0 || !success)
                setRightText(null);
            // With three or more loaded points it appends the first again and draws a closed
            // dotted outline, with no vertex markers. The appended point stays in `points`, so
            // four loaded points leave five entries.
            if (points.size() >= 3) {
                LatLng startLatLng = points.get(0);
                points.add(startLatLng);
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

    /**
     * On success it drops the local border, leaves draw mode and hides the right text; on failure
     * only the log records it.
     */
    OkHttpUtil.HttpCallback deleteBorderCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean success, String data) {
            MyLogger.hLog().i("success:" + success);
            if (success) {
                points.clear();
                mBaiduMap.clear();
                if (chooseProject != null) {
                    adddOverlay4(chooseProject);
                }
                draw = false;
                setRightText(null);
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };

    /**
     * Uses the intent's `projectId`, the same as the fetch, and runs only from the confirmed
     * delete dialog.
     */
    private void deleteBorder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
        params.put("projectId", projectId);
        String deleteProjectLocalUrl = ConstantsValues.getHttpUrl("/Position/deleteProjectLocal");
        OkHttpUtil.post(deleteProjectLocalUrl, params, deleteBorderCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Sends the chosen project's coordinates with type `PERSON_TYPE` each time the activity
        // resumes, and only when the project has a location.
        if (chooseProject != null && chooseProject.local != null)
            EncodeControl.sendPersonLocation(chooseProject.local.latitude, chooseProject.local.longitude, PERSON_TYPE);
    }

    /**
     * The first popup is delayed until the first focus change, when the activity window is
     * attached; a popup shown earlier in `onCreate` would have no window to anchor to.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (fristLoading) {
            showHandleBorder(rootView);
            fristLoading = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Stops location updates before the map view is destroyed, then removes the local receiver.
     */
    @Override
    public void onDestroy() {
        mLocationClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mLocalReceiver);
    }

    /**
     * Handles every fix from the location client but acts only while walking is on. Each accepted
     * fix redraws the whole map and schedules the next poll, which keeps the polling loop running.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            MyLogger.hLog().i("onReceiveLocation");
            // The map is cleared before the new fix is placed; the border line, end markers and
            // project marker are then all added again below.
            if (getCurrentPos) {
                mBaiduMap.clear();
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                LatLng newnestLatLng = new LatLng(latitude, longitude);
                // The first three fixes are stored without a distance check and are not added to
                // `totalDistance`. From then on a fix is kept only when it is more than 5 m from
                // the last stored point.
                if (points.size() > 2) {
                    LatLng prelatLng = points.get(points.size() - 1);
                    double distance = DistanceUtil.getDistance(prelatLng, newnestLatLng);
                    Toast.makeText(DrawActivity.this, "distance:" + distance, Toast.LENGTH_SHORT).show();
                    // only record a new point once the walker has moved far enough
                    if (distance > TWO_POINT_DISTANCE) {
                        LatLng latLng = points.get(points.size() - 1);
                        double currentDistance = DistanceUtil.getDistance(latLng, newnestLatLng);
                        // The sum is cast back to int, so each step drops its fraction: a total of
                        // 12 plus a step of 6.8 gives 18.
                        totalDistance += currentDistance;
                        mDistanceTv.setText(String.valueOf(totalDistance));
                        points.add(newnestLatLng);
                    }
                } else {
                    points.add(newnestLatLng);
                }
                mDistanceTv.setText(String.valueOf(totalDistance));
                // The line and start/end markers appear only once more than two points exist, so
                // the first two fixes show only the project marker.
                if (points.size() > 2) {
                    PolylineOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                    Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
                    mPolyline.setDottedLine(true);
                    adddStartLay(points.get(0));
                    adddEndLay(points.get(points.size() - 1));
                }

                if (chooseProject != null)
                    adddOverlay4(chooseProject);
                // Removing before sending leaves at most one poll queued, even when a fix arrives
                // from a request that was not made by the handler.
                mHandler.removeMessages(GET_LOCATION_DELAY_WHAT);
                mHandler.sendEmptyMessageDelayed(GET_LOCATION_DELAY_WHAT, GET_LOCATION_DELAY_TIME);
            }

        }
    }

}

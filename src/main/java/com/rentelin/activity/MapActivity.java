package com.rentelin.activity;

import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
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
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.view.CommonPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map centred on the chosen project and draws a dotted red line through five fixed points.
 */
public class MapActivity extends MyBaseActivity {

    private RelativeLayout mWalkRl, mDeleteRl, mDrawRl;
    private ImageView mMyLocationIv;
    private TextView backOutBtn, drawBtn;

    private CommonPopupWindow popupWindow;

    private boolean draw = false;

    PolylineOptions polylineOptions = new PolylineOptions();

    private Polyline mPolyLine;
    /**
     * The current location *
     */
    private LatLng myLocationlatLng;
    private MarkerOptions options;
    private Marker me;

    public double latitude = 30.4821;

    public double longitude = 114.408417;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private LocationClient mLocationClient;
    private LocationManager mLocationManager;
    OverlayOptions ooPolyline;
    MarkerOptions markerOptions;
    List<LatLng> points = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw);

        // initView runs before initTop; the map is set up first.
        initView();
        initTop();

        setTopTitle(R.string.border_draw);
        setRightText(getString(R.string.alter));
    }

    protected void initView() {
        initMap();
    }


    private void initMap() {

        // ConstantsValues.CHOOSED_PROJECT must be set, with numeric coordinate strings. Otherwise
        // parseDouble below throws.
        ProjectSimpleInfo chooseProject = ConstantsValues.CHOOSED_PROJECT;
        mMapView = (MapView) findViewById(R.id.id_bmapView);
        MapStatus target = new MapStatus.Builder().target(new LatLng(Double.parseDouble(chooseProject.local.latitude), Double.parseDouble(chooseProject.local.longitude))).zoom(19).rotate(-60).overlook(-270).build();
        // Hides MapView children by index, so this depends on the child order MapView creates.
        mMapView.getChildAt(1).setVisibility(View.GONE);
        mMapView.getChildAt(2).setVisibility(View.GONE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(target));

        LatLng pointA = new LatLng(Double.valueOf("30.482540768001197"), Double.valueOf("114.40585413664641"));
        points.add(pointA);
        LatLng pointB = new LatLng(Double.valueOf("30.481552622756336"), Double.valueOf("114.40807295125605"));
        points.add(pointB);
        LatLng pointC = new LatLng(Double.valueOf("30.48320211939478"), Double.valueOf("114.40789329015405"));
        points.add(pointC);
        LatLng pointD = new LatLng(Double.valueOf("30.483295486284728"), Double.valueOf("114.4058721027566"));
        points.add(pointD);
        LatLng pointE = new LatLng(Double.valueOf("30.482571890521502"), Double.valueOf("114.4059709163627"));
        points.add(pointE);

        // The color is ARGB, where alpha 0xAA (170 of 255) gives a red at about 67% opacity. The
        // line runs A to E and is not closed.
        polylineOptions.width(10).color(0xAAFF0000 ).points(points);
        // The cast holds because the options passed are PolylineOptions.
        mPolyLine = (Polyline) mBaiduMap.addOverlay(polylineOptions);

        mPolyLine.setDottedLine(true);

    }


}

package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.SipInfoManager;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The map tab, a project's helmets on the map, drawing and walking a project's border. */
public class MapsTest extends AppTest {

    @Test
    public void mapTabShowsProjectsAndFollowsOne() throws Exception {
        MainActivity main = loginAsZhangsan();
        waitFor(() -> ConstantsValues.PROJECT_INFO_PAGE != null && ConstantsValues.CHOOSED_PROJECT != null);
        main.findViewById(R.id.rl_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = map(main.findViewById(R.id.id_bmapView));
        List<Marker> markers = markers(map);
        assertEquals(2, markers.size());
        Marker road = markers.get(1);
        assertEquals("雄楚大道改造", label(road));
        assertEquals(30.505, road.getPosition().latitude, 1e-9);

        map.tapMarker(road);
        assertTrue(main.findViewById(R.id.rl_project_detail).isShown());
        assertEquals("雄楚大道改造", text(main, R.id.tv_project_name));
        assertEquals("武汉市洪山区雄楚大道", text(main, R.id.tv_project_local));
        assertEquals(main.getString(R.string.city_project), text(main, R.id.tv_project_type));
        assertEquals(main.getString(R.string.no_attentioned), text(main, R.id.tv_focus_project));

        main.findViewById(R.id.tv_focus_project).performClick();
        waitFor(() -> attention(118) == 1 && text(main, R.id.tv_focus_project).equals(main.getString(R.string.attentioned)));
        main.findViewById(R.id.tv_focus_project).performClick();
        waitFor(() -> attention(118) == 0 && text(main, R.id.tv_focus_project).equals(main.getString(R.string.no_attentioned)));

        // The panel opens the player and the area map of the tapped project, and the detail of the platform's project.
        main.findViewById(R.id.tv_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("118", play.getStringExtra("projectId"));
        main.findViewById(R.id.tv_area_device).performClick();
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaDeviceActivity.class.getName(), area.getComponent().getClassName());
        assertEquals(118, ((ProjectSimpleInfo) area.getSerializableExtra("clickProjectInfo")).projectId);
        main.findViewById(R.id.rl_project_detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("117", detail.getStringExtra("projectId"));
    }

    @Test
    public void areaMapShowsBorderAndOnlineHelmets() throws Exception {
        MainActivity main = loginAsZhangsan();
        waitFor(() -> ConstantsValues.PROJECT_INFO_PAGE != null && SipInfoManager.getDevicesNumByProjectId(117)[1] == 2);
        main.findViewById(R.id.rl_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap tab = map(main.findViewById(R.id.id_bmapView));
        tab.tapMarker(markers(tab).get(0));
        main.findViewById(R.id.tv_area_device).performClick();
        AreaDeviceActivity area = Robolectric.buildActivity(AreaDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BaiduMap map = map(area.findViewById(R.id.id_bmapView));
        waitFor(() -> markers(map).size() == 3);
        List<LatLng> border = polylines(map).get(0).getPoints();
        assertEquals(6, border.size());
        assertEquals(30.483, border.get(0).latitude, 1e-9);
        assertEquals(114.407, border.get(1).longitude, 1e-9);
        assertEquals(border.get(0), border.get(5));
        assertEquals("光谷科技园一期", label(markers(map).get(0)));
        Marker hat = markers(map).get(1);
        assertTrue(Math.abs(hat.getPosition().latitude - 30.482) <= 0.001);

        map.tapMarker(hat);
        assertTrue(area.findViewById(R.id.rl_hat_detail).isShown());
        String name = text(area, R.id.tv_hat_name);
        assertEquals(label(hat), name);
        assertEquals("1号安全帽".equals(name) ? "李四" : "王五", text(area, R.id.tv_use_name));
        area.findViewById(R.id.tv_play_hat).performClick();
        Intent play = shadowOf(area).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("117", play.getStringExtra("projectId"));
        assertEquals(name, ((SipInfo) play.getParcelableExtra("sipInfo")).name);
        assertEquals(((SipInfo) play.getParcelableExtra("sipInfo")).sipId, play.getStringExtra("sipId"));

        map.tapMap(border.get(0));
        assertEquals(View.GONE, area.findViewById(R.id.rl_hat_detail).getVisibility());
    }

    private static int attention(int projectId) throws Exception {
        return platform("/Project/getProjectById", "uid=1&projectId=" + projectId).getJSONObject("data").getIntValue("isAttention");
    }

    private static BaiduMap map(View mapView) {
        return ((MapView) mapView).getMap();
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    private static List<Polyline> polylines(BaiduMap map) {
        List<Polyline> lines = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                lines.add((Polyline) o);
            }
        }
        return lines;
    }

    private static String label(Marker marker) {
        return ((TextView) marker.getIcon().getView().findViewById(R.id.textview)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the stand-in platform answers now, asked through its own API. */
    private static JSONObject platform(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8380/xt-aqm-sm" + path + "?" + query).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }
}

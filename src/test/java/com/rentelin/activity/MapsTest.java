package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.SipInfoManager;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServers;

/** The map tab, a project's helmets on the map, drawing and walking a project's border. */
public class MapsTest extends AppTest {
    /**
     * SIP ids of project 117's two helmets, labelled 1号安全帽 and 2号安全帽 on the map.
     */
    private static final String HAT1 = "34020000001320000001", HAT2 = "34020000001320000002";

    @Test
    public void mapTabShowsProjectsAndFollowsOne() throws Exception {
        MainActivity main = loginAsZhangsan();
        // Both the project page and the chosen project are filled by replies after login, and the
        // tab draws from them.
        waitFor(() -> ConstantsValues.PROJECT_INFO_PAGE != null && ConstantsValues.CHOOSED_PROJECT != null);
        main.findViewById(R.id.rl_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = map(main.findViewById(R.id.id_bmapView));
        // The tab's own request for the chosen project's detail has come back.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        // The tab's chooseProjectDetail field is read by reflection; markers are checked only once
        // it is set, when the detail reply has been handled.
        waitFor(() -> ReflectionHelpers.getField(tab, "chooseProjectDetail") != null);
        List<Marker> markers = markers(map);
        // Two project markers; the one at index 1 is project 118, whose latitude must be exactly
        // 30.505.
        assertEquals(2, markers.size());
        Marker road = markers.get(1);
        assertEquals("雄楚大道改造", label(road));
        assertEquals(30.505, road.getPosition().latitude, 1e-9);

        // Tapping a marker opens the detail panel for that project.
        map.tapMarker(road);
        assertTrue(main.findViewById(R.id.rl_project_detail).isShown());
        assertEquals("雄楚大道改造", text(main, R.id.tv_project_name));
        assertEquals("武汉市洪山区雄楚大道", text(main, R.id.tv_project_local));
        assertEquals(main.getString(R.string.city_project), text(main, R.id.tv_project_type));
        assertEquals(main.getString(R.string.no_attentioned), text(main, R.id.tv_focus_project));

        // each tap waits for the app's own answer (its wait dialog gone), as a user does
        main.findViewById(R.id.tv_focus_project).performClick();
        // Following project 118 sets isAttention to 1 on the platform and unfollowing sets it back
        // to 0. The wait for the wait dialog to close keeps the second tap from landing while the
        // first request is still running.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && attention(118) == 1
                && text(main, R.id.tv_focus_project).equals(main.getString(R.string.attentioned)));
        main.findViewById(R.id.tv_focus_project).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && attention(118) == 0
                && text(main, R.id.tv_focus_project).equals(main.getString(R.string.no_attentioned)));

        // The panel opens the player, the area map and the detail of the tapped project.
        main.findViewById(R.id.tv_play).performClick();
        // Clicks start screens synchronously, so the intents are read at once without polling.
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
        ProjectDetailActivity shown = Robolectric.buildActivity(ProjectDetailActivity.class, detail).setup().get();
        waitFor(() -> "雄楚大道改造".equals(text(shown, R.id.tv_project_name)));
    }

    @Test
    public void areaMapShowsBorderAndOnlineHelmets() throws Exception {
        AreaDeviceActivity area = openArea();
        BaiduMap map = map(area.findViewById(R.id.id_bmapView));
        // Three markers: the project's own marker and one for each online helmet.
        waitFor(() -> markers(map).size() == 3);
        // The border the platform holds, closed back to its first point.
        JSONArray held = platform("/Position/getProjectLocal", "uid=1&projectId=117").getJSONArray("data");
        List<LatLng> border = polylines(map).get(0).getPoints();
        // The drawn line has one point more than the platform's list, since it closes the ring by
        // repeating the first point at the end.
        assertEquals(held.size() + 1, border.size());
        for (int i = 0; i < held.size(); i++) {
            assertEquals(held.getJSONObject(i).getDoubleValue("latitude"), border.get(i).latitude, 1e-9);
            assertEquals(held.getJSONObject(i).getDoubleValue("longitude"), border.get(i).longitude, 1e-9);
        }
        assertEquals(at(border.get(0)), at(border.get(held.size())));
        assertEquals("光谷科技园一期", label(markers(map).get(0)));
        Marker hat = markers(map).get(1);
        // Marker 1 is a helmet near latitude 30.482, within 0.001 degree.
        assertTrue(Math.abs(hat.getPosition().latitude - 30.482) <= 0.001);

        map.tapMarker(hat);
        assertTrue(area.findViewById(R.id.rl_hat_detail).isShown());
        String name = text(area, R.id.tv_hat_name);
        assertEquals(label(hat), name);
        // Which helmet sits at index 1 is not fixed, so the expected user follows from its name:
        // 1号 goes with 李四, otherwise 王五.
        assertEquals("1号安全帽".equals(name) ? "李四" : "王五", text(area, R.id.tv_use_name));
        area.findViewById(R.id.tv_play_hat).performClick();
        Intent play = shadowOf(area).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("117", play.getStringExtra("projectId"));
        assertEquals(name, ((SipInfo) play.getParcelableExtra("sipInfo")).name);
        // The player gets the helmet both as the SipInfo parcel and as its sipId string, and the
        // two must agree.
        assertEquals(((SipInfo) play.getParcelableExtra("sipInfo")).sipId, play.getStringExtra("sipId"));

        // A tap on empty map closes the helmet panel.
        map.tapMap(border.get(0));
        assertEquals(View.GONE, area.findViewById(R.id.rl_hat_detail).getVisibility());
    }

    @Test
    public void areaMapDropsAHelmetThatGoesOfflineAndShowsItBack() throws Exception {
        AreaDeviceActivity area = openArea();
        BaiduMap map = map(area.findViewById(R.id.id_bmapView));
        waitFor(() -> markers(map).size() == 3);
        // A helmet going offline loses its marker: three markers become two, leaving 2号 at index
        // 1.
        StubServers.setHelmetOnline(HAT1, false);
        waitFor(() -> markers(map).size() == 2);
        assertEquals("2号安全帽", label(markers(map).get(1)));
        StubServers.setHelmetOnline(HAT1, true);
        waitFor(() -> markers(map).size() == 3);
        // After HAT1 comes back, only the presence of both labels is checked, not the order of the
        // markers.
        List<String> labels = new ArrayList<>();
        for (Marker m : markers(map)) {
            labels.add(label(m));
        }
        assertTrue(labels.containsAll(Arrays.asList("1号安全帽", "2号安全帽")));
    }

    /**
     * Opens the area map of the first project (117) from its panel on the map tab, once both its helmets are online. They
     * are switched off and on again after the login: the login's own "register again" broadcast clears the presence it
     * may have already received, as it reaches the paused main looper late.
     */
    private AreaDeviceActivity openArea() throws Exception {
        MainActivity main = loginAsZhangsan();
        StubServers.setHelmetOnline(HAT1, false);
        StubServers.setHelmetOnline(HAT2, false);
        // Element 1 of the count is the project's online helmets, as these waits read it.
        waitFor(() -> SipInfoManager.getDevicesNumByProjectId(117)[1] == 0);
        StubServers.setHelmetOnline(HAT1, true);
        StubServers.setHelmetOnline(HAT2, true);
        // Both helmets are brought back only after the count has reached 0, so the presence the
        // area map reads is from after the login.
        waitFor(() -> ConstantsValues.PROJECT_INFO_PAGE != null && SipInfoManager.getDevicesNumByProjectId(117)[1] == 2);
        main.findViewById(R.id.rl_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap tab = map(main.findViewById(R.id.id_bmapView));
        // The first marker on the tab is project 117's, whose panel opens the area map.
        tab.tapMarker(markers(tab).get(0));
        main.findViewById(R.id.tv_area_device).performClick();
        return Robolectric.buildActivity(AreaDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void drawBorderUndoClearSaveAndDelete() throws Exception {
        ActivityController<DrawActivity> draw = openDraw();
        DrawActivity activity = draw.get();
        BaiduMap map = map(activity.findViewById(R.id.id_bmapView));
        // The menu's delete removes the platform's border after the dialog.
        waitFor(() -> polylines(map).size() == 1);
        menu().findViewById(R.id.rl_delete).performClick();
        confirm();
        // Deleting clears both the platform's list and the line on the map.
        waitFor(() -> border(117).isEmpty() && polylines(map).isEmpty());

        // Draw mode turns the right title button into save.
        menu().findViewById(R.id.rl_draw).performClick();
        assertEquals(activity.getString(R.string.save), text(activity, R.id.tv_right));
        LatLng a = new LatLng(30.4801, 114.4051), b = new LatLng(30.4802, 114.4062), c = new LatLng(30.4791, 114.4063);
        map.tapMap(a);
        map.tapMap(new LatLng(30.47, 114.40));
        activity.findViewById(R.id.iv_back_out).performClick();
        map.tapMap(b);
        // Worked case: a, a stray point, then undo, then b leaves [a, b], because undo removes
        // only the last point.
        assertEquals(at(a, b), at(polylines(map).get(0).getPoints()));
        activity.findViewById(R.id.iv_delete_draw).performClick();
        confirm();
        // Clear asks for confirmation and then removes every point.
        assertTrue(polylines(map).isEmpty());
        map.tapMap(a);
        map.tapMap(b);
        map.tapMap(c);
        assertEquals(at(a, b, c), at(polylines(map).get(0).getPoints()));
        assertEquals(4, markers(map).size());

        activity.findViewById(R.id.tv_right).performClick();
        // Saving closes the ring by adding a again, giving [a, b, c, a], and the platform then
        // holds those four points.
        assertEquals(at(a, b, c, a), at(polylines(map).get(0).getPoints()));
        waitFor(() -> border(117).size() == 4);
        assertEquals(at(a, b, c, a), at(border(117)));
        waitFor(() -> "边界保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save hides the edit bar.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_edit_draw).getVisibility());
    }

    @Test
    public void drawRefusesTooFewPointsAndEmptyUndoOrClear() throws Exception {
        DrawActivity activity = openDraw().get();
        BaiduMap map = map(activity.findViewById(R.id.id_bmapView));
        waitFor(() -> polylines(map).size() == 1);
        List<LatLng> held = border(117);
        menu().findViewById(R.id.rl_draw).performClick();
        activity.findViewById(R.id.iv_back_out).performClick();
        // Undo and clear with no points only show toasts.
        assertEquals("暂无边界，撤销失败", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_delete_draw).performClick();
        assertEquals("无边界，删除失败", ShadowToast.getTextOfLatestToast());
        map.tapMap(new LatLng(30.4801, 114.4051));
        map.tapMap(new LatLng(30.4802, 114.4062));
        activity.findViewById(R.id.tv_right).performClick();
        // Two points are too few for a border, so saving is refused, the edit bar stays and the
        // platform keeps its old border.
        assertEquals(activity.getString(R.string.border_too_small), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.rl_edit_draw).isShown());
        assertEquals(at(held), at(border(117)));
    }

    @Test
    public void walkedFixesMakeTheBorderAndShowTheDistance() throws Exception {
        DrawActivity activity = openDraw().get();
        BaiduMap map = map(activity.findViewById(R.id.id_bmapView));
        waitFor(() -> polylines(map).size() == 1);
        LatLng a = new LatLng(30.4800, 114.4050), b = new LatLng(30.4803, 114.4050), c = new LatLng(30.4803, 114.4052),
                d = new LatLng(30.4800, 114.4052);
        // The first position is reported before walk mode starts, so the walk begins at a.
        fix(a);
        menu().findViewById(R.id.rl_walk).performClick();
        assertTrue(activity.findViewById(R.id.tv_distance).isShown());
        activity.findViewById(R.id.iv_start_walk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One fix each poll period.
        for (LatLng next : Arrays.asList(b, c, d)) {
            fix(next);
            walk();
        }
        assertEquals(at(a, b, c, d), at(polylines(map).get(0).getPoints()));
        // The distance shown is that of the last step, from c to d, truncated to an int.
        assertEquals(String.valueOf((int) DistanceUtil.getDistance(c, d)), text(activity, R.id.tv_distance));
        List<String> labels = new ArrayList<>();
        for (Marker m : markers(map)) {
            labels.add(label(m));
        }
        // The walked line gets start and end markers labelled 起点 and 终点.
        assertTrue(labels.containsAll(Arrays.asList("起点", "终点")));

        activity.findViewById(R.id.tv_right).performClick();
        // Saving a walked line closes it as well: the platform holds a, b, c, d, a.
        waitFor(() -> at(a, b, c, d, a).equals(at(border(117))));
        waitFor(() -> "边界保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walkedFixIsAddedOnlyPastFiveMetresAfterTheFirstThree() throws Exception {
        DrawActivity activity = openDraw().get();
        BaiduMap map = map(activity.findViewById(R.id.id_bmapView));
        waitFor(() -> polylines(map).size() == 1);
        LatLng a = new LatLng(30.4800, 114.4050);
        fix(a);
        menu().findViewById(R.id.rl_walk).performClick();
        activity.findViewById(R.id.iv_start_walk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first three fixes are kept whatever their distance, even in one place.
        walk();
        walk();
        assertEquals(at(a, a, a), at(polylines(map).get(0).getPoints()));
        // One degree of latitude is about 111195 m, so near is about 4 m north of a and far about
        // 6.5 m north.
        LatLng near = new LatLng(a.latitude + 4 / 111195.0, a.longitude), far = new LatLng(a.latitude + 6.5 / 111195.0, a.longitude);
        fix(near);
        walk();
        assertEquals(at(a, a, a), at(polylines(map).get(0).getPoints()));
        // Worked case: the 4 m step is below the 5 m threshold, so it is dropped and the distance
        // stays "0".
        assertEquals("0", text(activity, R.id.tv_distance));
        fix(far);
        walk();
        assertEquals(at(a, a, a, far), at(polylines(map).get(0).getPoints()));
        // The 6.5 m step is past 5 m, so it is added, and the distance shows 6 after truncation.
        assertEquals("6", text(activity, R.id.tv_distance));
    }

    @Test
    public void mapAndTracingScreensShowWhatTheyDraw() throws Exception {
        loginAsZhangsan();
        waitFor(() -> ConstantsValues.CHOOSED_PROJECT != null);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.border_draw), text(activity, R.id.tv_title));
        assertEquals(activity.getString(R.string.alter), text(activity, R.id.tv_right));
        Polyline line = polylines(map(activity.findViewById(R.id.id_bmapView))).get(0);
        assertTrue(line.isDottedLine());
        // The project's border shows as a dotted line of five points; the first point's string is
        // compared to all its digits.
        assertEquals(5, line.getPoints().size());
        assertEquals("30.482540768001197,114.40585413664641", at(line.getPoints()).get(0));

        // The track service's notification opens the tracing screen.
        TracingActivity tracing = Robolectric.buildActivity(TracingActivity.class, new Intent(app, TracingActivity.class)).setup().get();
        assertEquals("轨迹追踪", text(tracing, R.id.tv_title));
        assertTrue(tracing.findViewById(R.id.tracing_mapView).isShown());
    }

    @Test
    public void borderRepliesParseToTheirPointsInOrder() {
        // Coordinates stay strings exactly as sent, and each point keeps its index.
        List<com.rentelin.domain.Location> border = JsonUtil.parseJsonToLocations("{\"success\":true,\"msg\":\"成功\",\"data\":["
                + "{\"index\":0,\"latitude\":\"30.4830\",\"longitude\":\"114.4050\"},{\"index\":1,\"latitude\":\"30.4810\",\"longitude\":\"114.4070\"}]}");
        assertEquals(2, border.size());
        assertEquals(1, border.get(1).index);
        assertEquals("30.4810", border.get(1).latitude);
        assertEquals("114.4070", border.get(1).longitude);
        // A refusal, an empty border or a body that is not JSON gives no points.
        assertTrue(JsonUtil.parseJsonToLocations("{\"success\":false,\"msg\":\"项目不存在\"}").isEmpty());
        assertTrue(JsonUtil.parseJsonToLocations("{\"success\":true,\"msg\":\"成功\",\"data\":[]}").isEmpty());
        assertTrue(JsonUtil.parseJsonToLocations("<html>").isEmpty());
    }

    /**
     * Starts at the test's construction time and grows by 1000 ms with each reported position, so
     * each position is one second newer than the last.
     */
    private long fixTime = System.currentTimeMillis();

    /** The host's position, as Android's location service reports it. */
    private void fix(LatLng at) {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider is enabled on every call so that the simulated location is delivered
        // even if nothing enabled it before.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(fixTime += 1000);
        locations.simulateLocation(fix);
    }

    /** One period of the screen's location polling. */
    private static void walk() {
        // Advances the main looper clock by DrawActivity's location delay, running every task due
        // in that time, including one location poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DrawActivity.GET_LOCATION_DELAY_TIME));
    }

    /** Opens the border screen from the management tab, as a user does; its menu opens on first focus. */
    private ActivityController<DrawActivity> openDraw() throws Exception {
        MainActivity main = loginAsZhangsan();
        waitFor(() -> ConstantsValues.CHOOSED_PROJECT != null);
        main.findViewById(R.id.rl_tab_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_draw).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The management tab passes the chosen project, 117, to the draw screen.
        assertEquals("117", intent.getStringExtra("projectId"));
        ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class, intent).setup();
        // setup() never gives the window focus, and the screen opens its menu on first focus, so
        // focus is given by hand.
        draw.windowFocusChanged(true);
        return draw;
    }

    private static List<String> at(LatLng... points) {
        return at(Arrays.asList(points));
    }

    private static List<String> at(List<LatLng> points) {
        List<String> at = new ArrayList<>();
        for (LatLng p : points) {
            // Plain string concatenation of the doubles; two lists are equal only with the same
            // points in the same order.
            at.add(p.latitude + "," + p.longitude);
        }
        return at;
    }

    private static View menu() {
        // The popup is read from the application shadow, where Robolectric records the latest one
        // shown; the assertion fails the test if it has already closed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
    }

    private static List<LatLng> border(int projectId) throws Exception {
        List<LatLng> points = new ArrayList<>();
        JSONArray held = platform("/Position/getProjectLocal", "uid=1&projectId=" + projectId).getJSONArray("data");
        for (int i = 0; i < held.size(); i++) {
            // Indices must run 0, 1, 2… in list order, so the returned points are in border order.
            assertEquals(i, held.getJSONObject(i).getIntValue("index"));
            points.add(new LatLng(held.getJSONObject(i).getDoubleValue("latitude"), held.getJSONObject(i).getDoubleValue("longitude")));
        }
        return points;
    }

    private static int attention(int projectId) throws Exception {
        // isAttention is 1 while the user follows the project and 0 otherwise, as the map tab test
        // toggles it.
        return platform("/Project/getProjectById", "uid=1&projectId=" + projectId).getJSONObject("data").getIntValue("isAttention");
    }

    private static BaiduMap map(View mapView) {
        return ((MapView) mapView).getMap();
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        // Keeps the overlays' order, so index 0 is the first marker the screen added.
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
        // Each marker's icon is built from a view whose TextView with id textview holds the label.
        return ((TextView) marker.getIcon().getView().findViewById(R.id.textview)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the stand-in platform answers now, asked through its own API. */
    private static JSONObject platform(String path, String query) throws Exception {
        // The query is sent in the URL of a POST request without a body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8380/xt-aqm-sm" + path + "?" + query).openConnection();
        c.setRequestMethod("POST");
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body makes next() throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }
}

/*
 * Robolectric tests that drive the app's helmet screens against the helmets and platform run by
 * StubServers. Each test logs in, waits in loginWithHelmet until SipInfoManager lists the chosen
 * helmet as online, and then opens screens one after another. Each screen is built by open() from
 * the intent the previous screen started, which started() takes off that screen. Results are
 * checked twice: in the views, and in the state StubServers keeps for the helmet. SipInfoManager
 * and StubServers are shared by every screen in a test, so a helmet restart is checked by waiting
 * for its presence to go offline and then online.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentelin.domain.SipInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.fragment.HatFragment;
import com.rentelin.util.SipInfoManager;
import com.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentelin.setting.encoder.WirelessParams;
import com.rentelin.util.HttpRequestUtils;
import com.tj.telecom.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServers;

/** Helmets: the project's list, Wi-Fi setup through the hotspot, remote settings, firmware and restart. */
public class HelmetTest extends AppTest {
    /**
     * SIP ids of the three helmets the tests use; SipInfoManager lookups and StubServers state are
     * both keyed by these strings.
     */
    private static final String H1 = "34020000001320000001";
    private static final String H2 = "34020000001320000002";
    private static final String H3 = "34020000001320000003";

    /**
     * Runs before each test. The MediaInfo gives the sound a 500 ms duration and no preparation
     * delay, so the list can play it when a helmet's presence changes.
     */
    @Before
    public void notificationSound() {
        // The host's default notification sound, which the list plays on a presence change.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Logs in and waits until the helmet list the home tab fetched holds this helmet, online. */
    private MainActivity loginWithHelmet(String sip) throws Exception {
        MainActivity main = loginAsZhangsan();
        // SipInfoManager keeps the listing and the presence apart, so both are checked: a listed
        // helmet whose presence has not arrived yet does not count as online.
        waitFor(() -> SipInfoManager.getSipInfoById(sip) != null && online(sip));
        // The center tells a user who is online a second after it registers; screens that take any
        // presence message for their helmet as its restart are opened after that.
        long settled = System.currentTimeMillis() + 1500;
        // The deadline is fixed in a local before the wait, so the lambda compares against one
        // point in time; waitFor simply polls until 1.5 s of wall clock have passed.
        waitFor(() -> System.currentTimeMillis() > settled);
        return main;
    }

    private static boolean online(String sip) {
        // A helmet with no presence record yet (null) counts as offline, and so does status 0;
        // every other status counts as online.
        SipInfo s = SipInfoManager.getOnlineStatus(sip);
        return s != null && s.status != 0;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and the requests it sends from those callbacks have gone out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the activity starts. */
    private static Intent started(Activity from) throws Exception {
        // One-element array because a lambda cannot assign a captured local.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each successful call consumes
        // one started screen and a later call sees the next one.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity a, int id) {
        // The cast assumes the id names a TextView or subclass in this activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The settings screen as the player opens it, once the helmet has answered every query. */
    private DeviceSettingActivity settings(String sip) {
        // Returns right after setup without waiting; each caller waits for the fields it needs,
        // which the helmet's replies fill.
        Intent i = new Intent(app, DeviceSettingActivity.class);
        // The SipInfo from SipInfoManager is passed as the "device" extra, the same key the tests
        // use for DeviceStatusActivity and RadioSetActivity.
        i.putExtra("device", SipInfoManager.getSipInfoById(sip));
        return open(DeviceSettingActivity.class, i);
    }

    private static View row(RecyclerView rv, String name) {
        // RecyclerView only creates child views during layout, and nothing lays it out under
        // Robolectric, so each call measures and lays it out at 1080x1920. That also picks up
        // adapter changes since the last call.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only rows that fit in the laid-out height exist as children. The first row whose
        // tv_device_name equals the name is returned; null if none does, which callers inside
        // waitFor treat as not yet.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_device_name);
            if (t != null && name.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String s : ssids) {
            // Every entry gets the same BSSID, a WPA2 capability string, -50 dBm and 2437 MHz;
            // only the SSID tells them apart.
            results.add(ShadowScanResult.newInstance(s, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2437));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        // The broadcast makes the app's receivers re-read the scan results. Idling the main looper
        // runs them before the method returns, so the caller can check the result at once.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Spinner spinner, String item) {
        // Compares with equals against each adapter item, so it only matches adapters whose items
        // are Strings; the first match is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails the test naming the missing entry, rather than silently leaving the old selection.
        throw new AssertionError("no " + item);
    }

    private static boolean hasItem(Spinner spinner, String item) {
        // Same search as pick but without selecting or failing, so it can poll inside waitFor
        // while the spinner fills.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void projectHelmetListFollowsPresenceAndOpensPlayer() throws Exception {
        MainActivity main = loginWithHelmet(H1);
        // Idling after each tab click lets the tab's fragment switch and its first requests run
        // before its views are clicked.
        main.findViewById(R.id.rl_tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_device).performClick();
        // The home tab's device tile starts the helmet list; started() takes that intent off the
        // queue so the next check sees only the manager tab's intent.
        assertEquals(DeviceManagerActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.rl_tab_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_device).performClick();
        Intent intent = started(main);
        // The manager tab passes the chosen project as the "projectId" string extra; project 117
        // holds helmets 1号 and 2号.
        assertEquals("117", intent.getStringExtra("projectId"));
        // Robolectric never launches started activities itself, so the list is built from the
        // captured intent.
        DeviceManagerActivity list = open(DeviceManagerActivity.class, intent);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertNotNull(row(rv, "2号安全帽"));
        assertEquals("在线", ((TextView) row(rv, "1号安全帽").findViewById(R.id.iv_device_status_text)).getText().toString());

        // Taking H1 offline in StubServers reaches the list through presence; the row's status
        // text is polled until it reads offline.
        StubServers.setHelmetOnline(H1, false);
        waitFor(() -> "离线".equals(((TextView) row(rv, "1号安全帽").findViewById(R.id.iv_device_status_text)).getText().toString()));
        row(rv, "1号安全帽").performClick();
        // A click on an offline row only shows a toast and starts nothing.
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // Brought back online before the end so the following checks, and the next test's login,
        // see the helmet online.
        StubServers.setHelmetOnline(H1, true);

        waitFor(() -> "在线".equals(((TextView) row(rv, "1号安全帽").findViewById(R.id.iv_device_status_text)).getText().toString()));
        row(rv, "1号安全帽").performClick();
        Intent play = started(list);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(H1, play.getStringExtra("sipId"));
    }

    @Test
    public void helmetJoinsWifiThroughItsHotspot() throws Exception {
        loginWithHelmet(H1);
        Intent li = new Intent(app, DeviceManagerActivity.class).putExtra("projectId", "117");
        DeviceManagerActivity list = open(DeviceManagerActivity.class, li);
        row(list.findViewById(R.id.recycler_view), "1号安全帽").findViewById(R.id.iv_set).performClick();
        // The row's settings icon opens the configuration screen for that helmet, showing its
        // serial number.
        ConfDeviceActivity conf = open(ConfDeviceActivity.class, started(list));
        assertEquals("序列号:XT18030001", text(conf, R.id.tv_serial_num));
        conf.findViewById(R.id.btn_connet_net).performClick();
        // Taken now but opened after the scan below, so the initialisation screen finds the scan
        // results already present when it is created.
        Intent initIntent = started(conf);

        // The phone's scan sees the helmet's hotspot; the app asks to join it.
        scan("XTHAT_0001", "XT-Site");
        InitDeviceActivity init = open(InitDeviceActivity.class, initIntent);
        init.findViewById(R.id.btn_conf_net).performClick();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration.SSID is usually stored in double quotes, so contains() rather than
        // equals() finds the hotspot entry once the app has added it.
        waitFor(() -> {
            for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                if (c.SSID.contains("XTHAT_0001")) {
                    return true;
                }
            }
            return false;
        });
        // The phone is now on the hotspot: the app logs in to the helmet's own pages.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("XTHAT_0001");
        shadowOf(wifi).setConnectionInfo(info);
        // The connected-network broadcast is what moves the initialisation screen on to the
        // encoder screen, captured by started(init).
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        ConfEncoderActivity encoder = open(ConfEncoderActivity.class, started(init));
        // Scanned again because the encoder screen fills its SSID list from scan results it
        // receives itself.
        scan("XTHAT_0001", "XT-Site");
        Spinner ssids = encoder.findViewById(R.id.sp_ssid);
        // The list holds the helmet's current network with the "当前配置" prefix, followed by the
        // scanned networks; both must be present before picking.
        waitFor(() -> hasItem(ssids, "当前配置" + StubServers.helmetState(H1, "ssid")) && hasItem(ssids, "XT-Site"));
        pick(ssids, "XT-Site");
        ((EditText) encoder.findViewById(R.id.wireless_pwd)).setText("site2026");
        encoder.findViewById(R.id.bt_finish).performClick();
        assertEquals(ConfNetSuccActivity.class.getName(), started(encoder).getComponent().getClassName());
        assertEquals("XT-Site", StubServers.helmetState(H1, "ssid"));
        assertEquals("site2026", StubServers.helmetState(H1, "psk"));
        // "1" is the Wi-Fi network mode; the settings test shows "WIFI" for it and "4G" for
        // anything else.
        assertEquals("1", StubServers.helmetState(H1, "netmode"));
        // Written, then restarted: the helmet goes offline and comes back.
        waitFor(() -> !online(H1));
        waitFor(() -> online(H1));
        // its static network settings, as WirelessParams writes them, are kept and read back
        WirelessParams net = HttpRequestUtils.getWirelessParams("127.0.0.1:8101", "admin", "");
        assertEquals("255.0.0.0", net.getWirelessNetMask());
        net.setWirelessNetMask("255.255.255.0");
        assertTrue(HttpRequestUtils.sendRequest(net.getSetWirelessRequestURL().toURI()));
        assertEquals("255.255.255.0", HttpRequestUtils.getWirelessParams("127.0.0.1:8101", "admin", "").getWirelessNetMask());
    }

    @Test
    public void missingHotspotShowsTheNotice() throws Exception {
        loginWithHelmet(H1);
        // Only the site network is scanned, so the hotspot named in "deviceAp" is absent when the
        // button is pressed.
        scan("XT-Site");
        // The extras give the screen everything it would otherwise get from the configuration
        // screen, so it can be opened directly.
        Intent i = new Intent(app, InitDeviceActivity.class).putExtra("deviceId", H1).putExtra("deviceAp", "XTHAT_0001")
                .putExtra("prepare", true).putExtra("deviceIp", "127.0.0.1:8101").putExtra("apassword", "123456789")
                .putExtra("deviceName", "1号安全帽");
        InitDeviceActivity init = open(InitDeviceActivity.class, i);
        init.findViewById(R.id.btn_conf_net).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未搜索到安全帽热点，请确认安全帽是否在身边且开启！", shadowOf(alert).getMessage().toString());
        // With the hotspot missing the screen stays put: only the alert appears and no next screen
        // is started.
        assertEquals(null, shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void remoteNetworkChangeRestartsHelmetAndStepsFinish() throws Exception {
        loginWithHelmet(H1);
        DeviceSettingActivity set = settings(H1);
        // The network row shows "WIFI" only once the helmet has answered with network mode "1";
        // clicking earlier could start the editor with another type.
        waitFor(() -> "WIFI".equals(text(set, R.id.tv_device_net)));
        set.findViewById(R.id.rl_device_net_set).performClick();
        Intent ci = started(set);
        // Type 1 is the network setting that the settings screen passes to the encoder screen; the
        // default 0 would mean the extra was missing.
        assertEquals(1, ci.getIntExtra("type", 0));
        ConfEncoderActivity encoder = open(ConfEncoderActivity.class, ci);
        scan("XT-Road");
        Spinner ssids = encoder.findViewById(R.id.sp_ssid);
        pick(ssids, "XT-Road");
        ((EditText) encoder.findViewById(R.id.wireless_pwd)).setText("road2026");
        encoder.findViewById(R.id.bt_finish).performClick();
        // Finishing the encoder screen hands the new SSID and password to DeviceStatusActivity,
        // which sends them to the helmet and then follows its restart.
        DeviceStatusActivity status = open(DeviceStatusActivity.class, started(encoder));
        waitFor(() -> "XT-Road".equals(StubServers.helmetState(H1, "ssid")));
        assertEquals("road2026", StubServers.helmetState(H1, "psk"));
        // The helmet restarts, goes offline and comes back.
        waitFor(() -> !online(H1));
        // Both the presence and the screen's success notice are required, since the notice is set
        // from the presence message.
        waitFor(() -> online(H1) && status.getString(R.string.device_onling_succ).equals(text(status, R.id.tv_notice)));
        // Two seconds of looper time let the screen's delayed return to MainActivity run, which
        // started() then picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started(status).getComponent().getClassName());
    }

    @Test
    public void refusedNetworkShowsTheFailure() throws Exception {
        loginWithHelmet(H1);
        // netType 1 with SSID "XT-Short" and password "123" is a network setting the helmet turns
        // down.
        Intent i = new Intent(app, DeviceStatusActivity.class).putExtra("device", SipInfoManager.getSipInfoById(H1))
                .putExtra("netType", 1).putExtra("ssid", "XT-Short").putExtra("pwd", "123");
        DeviceStatusActivity status = open(DeviceStatusActivity.class, i);
        waitFor(() -> status.getString(R.string.set_net_params_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the screen still returns to MainActivity after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started(status).getComponent().getClassName());
        // The refused SSID is never written into the helmet's state.
        assertTrue(!"XT-Short".equals(StubServers.helmetState(H1, "ssid")));
    }

    @Test
    public void settingsShowHelmetAndPlatformValuesAndSetVolume() throws Exception {
        loginWithHelmet(H1);
        DeviceSettingActivity set = settings(H1);
        // Each field is filled by its own helmet or platform reply and they arrive in any order,
        // so all five are awaited together before any is checked.
        waitFor(() -> !text(set, R.id.tv_hat_sound).isEmpty() && !text(set, R.id.tv_device_version).isEmpty()
                && !text(set, R.id.tv_device_add_time).isEmpty() && !text(set, R.id.tv_device_media_status).isEmpty()
                && !text(set, R.id.tv_device_radio).isEmpty());
        // Worked mapping: network mode "1" shows as "WIFI", any other value as "4G".
        assertEquals("1".equals(StubServers.helmetState(H1, "netmode")) ? "WIFI" : "4G", text(set, R.id.tv_device_net));
        assertEquals("分辨率:" + StubServers.helmetState(H1, "resolution"), text(set, R.id.tv_device_radio));
        // Storage shows as free/total in that order, both taken unchanged from the helmet.
        assertEquals(StubServers.helmetState(H1, "free_space") + "/" + StubServers.helmetState(H1, "total_space"), text(set, R.id.tv_device_media_status));
        assertEquals(StubServers.helmetState(H1, "version"), text(set, R.id.tv_device_version));
        assertEquals(StubServers.helmetState(H1, "outvolume"), text(set, R.id.tv_hat_sound));
        assertEquals("1号安全帽", text(set, R.id.tv_device_name));
        // Name, add time and wearer name come from the platform's record of the helmet, not from
        // the helmet.
        assertEquals("2018-03-05 09:00:00", text(set, R.id.tv_device_add_time));
        assertEquals("XT-H1", text(set, R.id.tv_wear_hat_name));
        // The update server offers V1.0.2, newer than the helmet's.
        waitFor(() -> set.findViewById(R.id.tv_tip_update).getVisibility() == View.VISIBLE);

        set.findViewById(R.id.rl_control_sound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's layout has the number field at child 1 and a button row at child 2, whose
        // child 1 is the confirm button.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // A number too long for an int is refused like one out of range.
        ((EditText) content.getChildAt(1)).setText("99999999999");
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick();
        // Worked case: "99999999999" has 11 digits and exceeds Integer.MAX_VALUE (2147483647), yet
        // it gets the same 0~100 range toast as an in-range-sized value like 101, and the dialog
        // stays open.
        assertEquals("声音设置范围在0~100", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) content.getChildAt(1)).setText("35");
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick();
        // 35 is in range, so it goes to the helmet; the label changes only after the new value is
        // stored there.
        waitFor(() -> "35".equals(text(set, R.id.tv_hat_sound)));
        assertEquals("35", StubServers.helmetState(H1, "outvolume"));
    }

    @Test
    public void videoParamsAreHeldAfterRestart() throws Exception {
        loginWithHelmet(H2);
        // H2 is used so that changes to video settings stay separate from the H1 tests.
        DeviceSettingActivity set = settings(H2);
        waitFor(() -> !text(set, R.id.tv_device_radio).isEmpty());
        set.findViewById(R.id.rl_device_video_radio).performClick();
        RadioSetActivity radio = open(RadioSetActivity.class, started(set));
        // The set button is visible when the screen is opened from settings with the helmet's
        // values.
        assertEquals(View.VISIBLE, radio.findViewById(R.id.btn_set).getVisibility());
        pick(radio.findViewById(R.id.video_out_resolution), "1280x720");
        ((EditText) radio.findViewById(R.id.video_framerate)).setText("15");
        ((EditText) radio.findViewById(R.id.video_bitrate)).setText("768");
        radio.findViewById(R.id.btn_set).performClick();
        DeviceStatusActivity status = open(DeviceStatusActivity.class, started(radio));
        // Bitrate is awaited first; once it has changed, the other two values are checked as
        // stored in the same request.
        waitFor(() -> "768".equals(StubServers.helmetState(H2, "bitrate")));
        assertEquals("1280x720", StubServers.helmetState(H2, "resolution"));
        assertEquals("15", StubServers.helmetState(H2, "framerate"));
        waitFor(() -> !online(H2));
        // Writing video parameters restarts the helmet, and the status screen reports its return
        // as for a network change.
        waitFor(() -> online(H2) && status.getString(R.string.device_onling_succ).equals(text(status, R.id.tv_notice)));
    }

    @Test
    public void frameRateAndBitRateOutOfRangeAreRefused() throws Exception {
        loginWithHelmet(H2);
        // Opened directly with valid starting values (1920x1080, 25 fps, 512), so each step
        // changes only one field.
        Intent i = new Intent(app, RadioSetActivity.class).putExtra("resolution", "1920x1080").putExtra("framerate", "25")
                .putExtra("bitrate", "512").putExtra("device", SipInfoManager.getSipInfoById(H2));
        RadioSetActivity radio = open(RadioSetActivity.class, i);
        ((EditText) radio.findViewById(R.id.video_framerate)).setText("40");
        radio.findViewById(R.id.btn_set).performClick();
        // 40 fps is above the 5-30 range; the toast is shown and nothing is sent.
        assertEquals("帧率必须在5-30之间", ShadowToast.getTextOfLatestToast());
        ((EditText) radio.findViewById(R.id.video_framerate)).setText("25");
        ((EditText) radio.findViewById(R.id.video_bitrate)).setText("7000");
        radio.findViewById(R.id.btn_set).performClick();
        // 25 fps is valid again, but a bitrate of 7000 is above the 64-6000 range, so the request
        // is still refused.
        assertEquals("比特率必须在64-6000之间", ShadowToast.getTextOfLatestToast());
        // Nothing was sent to the helmet (a presence message for it may still lead home).
        for (Intent next; (next = shadowOf(radio).getNextStartedActivity()) != null;) {
            assertNotEquals(DeviceStatusActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    private static void pickTime(Activity a, int id, int hour, int minute) {
        // The click opens the screen's TimePickerDialog, the latest dialog Robolectric recorded.
        a.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Only the positive button passes the picked time to the screen; updateTime alone changes
        // only the dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sdCardFormatsAndKeepsTheUploadWindow() throws Exception {
        loginWithHelmet(H2);
        // Read before the screen opens, because formatting changes free_space; total is the value
        // it is expected to equal afterwards.
        String free = StubServers.helmetState(H2, "free_space");
        String total = StubServers.helmetState(H2, "total_space");
        DeviceSettingActivity set = settings(H2);
        waitFor(() -> !text(set, R.id.tv_device_media_status).isEmpty());
        set.findViewById(R.id.rl_device_media_status).performClick();
        SDCardActivity sd = open(SDCardActivity.class, started(set));
        assertEquals("可用/全部:" + free + "/" + total, text(sd, R.id.tv_sd_msg));
        waitFor(() -> !text(sd, R.id.tv_start_time).isEmpty());
        assertEquals(StubServers.helmetState(H2, "starttime"), text(sd, R.id.tv_start_time));
        assertEquals(StubServers.helmetState(H2, "endtime"), text(sd, R.id.tv_end_time));
        // The auto-upload box is checked for every update mode except "0".
        assertEquals(!"0".equals(StubServers.helmetState(H2, "updatemode")), ((CheckBox) sd.findViewById(R.id.cb_update_auto)).isChecked());
        sd.findViewById(R.id.bt_format_sd).performClick();
        // The button shows the formatting text while the request runs and gets its label back when
        // the helmet answers.
        assertEquals("正在格式化...", text(sd, R.id.bt_format_sd));
        waitFor(() -> "格式化".equals(text(sd, R.id.bt_format_sd)));
        assertEquals("sd格式化成功", ShadowToast.getTextOfLatestToast());
        // A formatted card has all its space free.
        assertEquals(total, StubServers.helmetState(H2, "free_space"));

        pickTime(sd, R.id.tv_start_time, 7, 30);
        pickTime(sd, R.id.tv_end_time, 19, 5);
        sd.findViewById(R.id.bt_submit_update).performClick();
        // The apply button's label returning to "应用" marks the end of the request. Times are
        // stored zero-padded, so 19:05 becomes "19:05" and 7:30 becomes "07:30".
        waitFor(() -> "19:05".equals(StubServers.helmetState(H2, "endtime")) && "应用".equals(text(sd, R.id.bt_submit_update)));
        assertEquals("07:30", StubServers.helmetState(H2, "starttime"));

        pickTime(sd, R.id.tv_end_time, 6, 0);
        sd.findViewById(R.id.bt_submit_update).performClick();
        // Worked case: an end of 06:00 is before the start of 07:30, so the screen refuses it with
        // a toast, and the helmet keeps "19:05".
        assertEquals("结束时间应该大于开始时间，请重新先把", ShadowToast.getTextOfLatestToast());
        assertEquals("19:05", StubServers.helmetState(H2, "endtime"));

        // The helmet going offline with no format running says nothing of the card.
        ShadowToast.reset();
        StubServers.setHelmetOnline(H2, false);
        waitFor(() -> !online(H2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("sd格式化成功"));
        // Restored so that later presence waits in other tests start from an online helmet.
        StubServers.setHelmetOnline(H2, true);
    }

    @Test
    public void firmwareUpgradeReachesHelmetThenNoNewerVersionJustReturns() throws Exception {
        loginWithHelmet(H2);
        DeviceSettingActivity set = settings(H2);
        // The update tip shows once the update server's version has been compared with the
        // helmet's, so the version screen has a newer version to offer.
        waitFor(() -> set.findViewById(R.id.tv_tip_update).getVisibility() == View.VISIBLE);
        set.findViewById(R.id.rl_device_version).performClick();
        HatUpdateActivity update = open(HatUpdateActivity.class, started(set));
        assertEquals("V1.0.2", text(update, R.id.tv_version_new));
        // Upgrading opens the status screen, which follows the helmet's restart just as for
        // network and video changes.
        update.findViewById(R.id.btn_hat_update).performClick();
        DeviceStatusActivity status = open(DeviceStatusActivity.class, started(update));
        waitFor(() -> "V1.0.2".equals(StubServers.helmetState(H2, "version")));
        waitFor(() -> !online(H2));
        waitFor(() -> online(H2) && status.getString(R.string.device_onling_succ).equals(text(status, R.id.tv_notice)));

        DeviceSettingActivity again = settings(H2);
        // A fresh settings screen reads the version again, now the upgraded one.
        waitFor(() -> "V1.0.2".equals(text(again, R.id.tv_device_version)));
        // Idling lets the queued main-looper work of the new screen run before the version row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.rl_device_version).performClick();
        HatUpdateActivity none = open(HatUpdateActivity.class, started(again));
        // With no newer version the button reads "返回"; pressing it finishes the screen and starts
        // nothing.
        assertEquals("返回", text(none, R.id.btn_hat_update));
        none.findViewById(R.id.btn_hat_update).performClick();
        assertTrue(none.isFinishing());
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void restartTakesHelmetOfflineAndBack() throws Exception {
        loginWithHelmet(H1);
        DeviceSettingActivity set = settings(H1);
        set.findViewById(R.id.rl_device_more).performClick();
        HatSetMoreActivity more = open(HatSetMoreActivity.class, started(set));
        more.findViewById(R.id.btn_restart).performClick();
        // The button shows the restarting text until the helmet's presence comes back, then its
        // normal label again.
        assertEquals("正在重启...", text(more, R.id.btn_restart));
        waitFor(() -> !online(H1));
        waitFor(() -> online(H1));
        assertEquals("重启设备", text(more, R.id.btn_restart));
    }

    @Test
    public void deviceDetailShowsPlatformInfo() throws Exception {
        loginWithHelmet(H1);
        DeviceDetailActivity detail = open(DeviceDetailActivity.class,
                new Intent(app, DeviceDetailActivity.class).putExtra("sipInfo", SipInfoManager.getSipInfoById(H1)));
        waitFor(() -> !text(detail, R.id.tv_device_name).isEmpty());
        assertEquals("1号安全帽", text(detail, R.id.tv_device_name));
        assertEquals("2018-03-05 09:00:00", text(detail, R.id.tv_device_add_time));
        // "正常" is the status the detail screen shows for this helmet from the platform record.
        assertEquals("正常", text(detail, R.id.tv_device_status));
    }

    /** The helmet label's QR code, where the scanner stand-in reads it. */
    private static void printLabel(String text) throws Exception {
        // 240x240 QR matrix from ZXing; set modules become black pixels and the rest white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The test expects CaptureActivity to return exactly the text encoded in the image at this
        // path; mkdirs creates the XTHAT folder if it is not there yet.
        File f = new File(Environment.getExternalStorageDirectory(), "XTHAT/scan.png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    @Test
    public void hatTabRefreshesUnbindsAndAddsByScan() throws Exception {
        MainActivity main = loginWithHelmet(H3);
        HatFragment hat = new HatFragment();
        // commitNow attaches the fragment at once, so its view can be used on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.tabcontent, hat).commitNow();
        SwipeRefreshLayout pull = hat.getView().findViewById(R.id.swipe_refresh_layout);
        // setRefreshing(true) does not call the refresh listener, so the private listener is read
        // by reflection and called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView rv = hat.getView().findViewById(R.id.rv_my_devices);
        // The wait also requires the spinner to stop, so the refresh reply has been handled before
        // the rows are checked.
        waitFor(() -> row(rv, "3号安全帽") != null && online(H3) && !pull.isRefreshing());
        assertEquals("在线", ((TextView) row(rv, "3号安全帽").findViewById(R.id.iv_device_status_text)).getText().toString());
        assertNotNull(row(rv, "1号安全帽"));

        // A long press unbinds the helmet from the project on the platform.
        row(rv, "3号安全帽").performLongClick();
        waitFor(() -> "删除设备成功".equals(ShadowToast.getTextOfLatestToast()));
        // After unbinding, the platform holds project id 0 for H3.
        assertEquals(0, Integer.parseInt(StubServers.helmetState(H3, "projectId")));

        // Scanning its label adds it again.
        printLabel("http://127.0.0.1/hat?serial=XT18040003&model=XT-H2");
        hat.getView().findViewById(R.id.iv_right).performClick();
        // The right icon opens a popup window; its add entry starts the scanner through
        // startActivityForResult on the main activity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_device).performClick();
        Intent scanIntent = started(main);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        assertEquals("http://127.0.0.1/hat?serial=XT18040003&model=XT-H2", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        // The scanner's result is given back with the same intent that started it, so the request
        // code matches and the main activity goes on to add the scanned helmet.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> "安全帽添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Any non-zero project id shows the helmet is bound to a project again.
        assertTrue(Integer.parseInt(StubServers.helmetState(H3, "projectId")) != 0);
        assertNotNull(SipInfoManager.getSipInfoById(H3));
    }

    @Test
    public void cardErrorStateAndVideoParamsMessageRules() throws Exception {
        loginWithHelmet(H3);
        DeviceSettingActivity set = settings(H3);
        // A card the helmet reports as not formatted shows the error in red.
        waitFor(() -> !text(set, R.id.tv_device_media_status).isEmpty());
        // H3's card state is one the helmet reports as not formatted; the text replaces the
        // free/total figures.
        assertEquals("储存卡未格式化", text(set, R.id.tv_device_media_status));
        assertEquals(set.getResources().getColor(R.color.red), ((TextView) set.findViewById(R.id.tv_device_media_status)).getCurrentTextColor());
        // "0" leaves a video parameter out of the message: the helmet keeps it.
        String resolution = StubServers.helmetState(H3, "resolution");
        String framerate = StubServers.helmetState(H3, "framerate");
        // Worked case: resolution "0" and framerate "0" are left out of the message and bitrate
        // 384 is sent, so only bitrate changes and the other two keep the values read above.
        EncodeControl.sendSetVideoParams(SipInfoManager.getSipInfoById(H3), "0", "0", "384");
        waitFor(() -> "384".equals(StubServers.helmetState(H3, "bitrate")));
        assertEquals(resolution, StubServers.helmetState(H3, "resolution"));
        assertEquals(framerate, StubServers.helmetState(H3, "framerate"));
    }
}

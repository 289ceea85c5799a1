/*
 * Drives PlayActivity under Robolectric against the SIP and platform servers that StubServers
 * controls, checking the screen, SipManager's sessions, the helmets' call counts and the local
 * file table together. The open helper logs in, waits until a helmet is known and online, and
 * builds the player with the same extras a helmet-list row passes. The watch helper then waits
 * until that helmet holds exactly one call and the play session has its 200 OK.
 * SipManager.sessionList and the helmets' state in StubServers are static and outlive each test.
 * For that reason leavePlayer ends every player, and any test that takes a helmet offline brings
 * it back in a finally block. The last two tests call SdpMessage and SipCallback directly, with no
 * screen.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentelin.callback.SipCallback;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.FileTable;
import com.rentelin.encode.MediaEncode;
import com.rentelin.sip.ConfUtil;
import com.rentelin.sip.SdpMessage;
import com.rentelin.sip.Session;
import com.rentelin.sip.SipManager;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.SipInfoManager;
import com.tj.telecom.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/** Live video (PlayActivity): watching a helmet and the player's controls, against the stand-in SIP center and helmets. */
public class PlayActivityTest extends AppTest {
    /**
     * SIP ids of the three helmets the tests use: HAT1 and HAT2 appear in project 117's drawer and
     * HAT3 is opened under project 118.
     */
    static final String HAT1 = "34020000001320000001";
    static final String HAT2 = "34020000001320000002";
    static final String HAT3 = "34020000001320000003";

    /**
     * Kept so that a test can return to the main screen after the player. Any test that builds a
     * player itself must store it in player, or leavePlayer will not end its sessions.
     */
    private MainActivity main;
    private ActivityController<PlayActivity> player;

    /** Leaves the player as a user does, so that the helmets end the sessions before the next test. */
    @After
    public void leavePlayer() throws Exception {
        // Skips players that a test has already destroyed, so the lifecycle is not driven a second
        // time.
        if (player != null && !player.get().isDestroyed()) {
            player.pause().stop().destroy();
        }
        // Every helmet must have answered its BYE. A call left open would make the next test's
        // checks such as helmetCalls(x) == 1 start from a wrong count.
        waitFor(() -> StubServers.helmetCalls(HAT1) + StubServers.helmetCalls(HAT2) + StubServers.helmetCalls(HAT3) == 0);
    }

    /** Logs in and opens the player as a row of the helmet list does (projectId, sipId, sipInfo). */
    private ActivityController<PlayActivity> open(String projectId, String sipId) throws Exception {
        // Logging in is what fills SipInfoManager with the project's helmets and their online
        // states.
        main = loginAsZhangsan();
        // Status 0 is what the offline tests wait for after setHelmetOnline(false), so a nonzero
        // status here means the helmet is reachable before the INVITE.
        waitFor(() -> SipInfoManager.getSipInfoById(sipId) != null && SipInfoManager.getOnlineStatus(sipId) != null
                && SipInfoManager.getOnlineStatus(sipId).status != 0);
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("sipId", sipId);
        // The whole SipInfo object goes in the extra, and it travels as a Parcelable, which is how
        // the settings test reads it back.
        intent.putExtra("sipInfo", SipInfoManager.getSipInfoById(sipId));
        // setup() runs the activity up to resumed, which is when the player sends its INVITE.
        return player = Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    /** Opens the player and waits until the helmet's video plays (the wait view gone, controls enabled). */
    private PlayActivity watch(ActivityController<PlayActivity> controller, String sipId) throws Exception {
        PlayActivity play = controller.get();
        // Exactly one call is the video INVITE; starting a talk makes it 2, as
        // talkSendsAudioToTheHelmetAndStopsWithBye shows.
        waitFor(() -> StubServers.helmetCalls(sipId) == 1);
        // getSession(true) is the play session. Its isReceive200OK, together with the hidden wait
        // overlay, marks the stream as started.
        waitFor(() -> play.findViewById(R.id.rl_wait).getVisibility() != View.VISIBLE && SipManager.getSession(true) != null
                && SipManager.getSession(true).isReceive200OK);
        // The placeholder 画质 stays until the helmet's bit rate is known, so the label tests must
        // wait past it.
        waitFor(() -> !text(play, R.id.tv_frame_select).equals("画质"));
        return play;
    }

    private static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    /**
     * Type 1 rows are photos and type 2 rows are recordings, matching the Photos and Records
     * folders checked below.
     */
    private List<FileTable> files(String deviceId, int type) {
        return DbOperatorUtil.deviceIdAndFileTypeQuery(app, deviceId, type);
    }

    /** The rows of the local file table that are not in before. */
    private List<FileTable> added(List<FileTable> before, String deviceId, int type) {
        // Compares rows by uuid, each new row against every old row. With an empty before list it
        // returns every row; for example, before {a} and now {a, b} gives [b].
        List<FileTable> added = new ArrayList<>();
        for (FileTable f : files(deviceId, type)) {
            boolean old = false;
            for (FileTable b : before) {
                // Uses |= so that a row counts as old if any earlier row shares its uuid.
                old |= b.getUuid().equals(f.getUuid());
            }
            if (!old) {
                added.add(f);
            }
        }
        return added;
    }

    @Test
    public void watchInvitesTheHelmetAndLeavingSendsBye() throws Exception {
        ActivityController<PlayActivity> controller = open("117", HAT1);
        PlayActivity play = watch(controller, HAT1);
        // the helmet's bit rate (1024) gives the label
        assertEquals("超清", text(play, R.id.tv_frame_select));
        assertEquals("超清", text(play, R.id.tv_frame_select_big));
        assertEquals("1号安全帽", text(play, R.id.tv_safehat_name));
        // Only the video session exists; no talk has been started.
        assertEquals(1, SipManager.sessionList.size());
        // a phone-state broadcast makes the player follow the phone's calls, until the player is left
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The player's listener only starts watching call state once this broadcast arrives.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first lets the receiver run before the registered flags are read.
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());
        controller.pause().stop().destroy();
        // Both the helmet's call and the session list must clear before the flags are checked,
        // because leaving sends the BYE before the session is removed.
        waitFor(() -> StubServers.helmetCalls(HAT1) == 0 && SipManager.sessionList.isEmpty());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void soundTurnsOffAndOn() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The speaker is switched on once the stream plays, so the test waits for it before
        // toggling.
        waitFor(audio::isSpeakerphoneOn);
        play.findViewById(R.id.iv_audio).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.void_closed, shadowOf(((android.widget.ImageView) play.findViewById(R.id.iv_audio)).getDrawable()).getCreatedFromResId());
        // The big icon flips the same speaker state as the small one, so one click on it turns the
        // sound back on.
        play.findViewById(R.id.iv_audio_big).performClick();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void snapshotIsWrittenSavedAndRenamed() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        // The file table keys rows by the device id XTHAT0001, while the folder on disk is named
        // by the helmet's SIP id.
        List<FileTable> before = files("XTHAT0001", 1);
        play.findViewById(R.id.iv_photo).performClick();
        assertEquals("抓拍成功", ShadowToast.getTextOfLatestToast());
        List<FileTable> photos = added(before, "XTHAT0001", 1);
        assertEquals(1, photos.size());
        File jpg = new File(photos.get(0).getPath());
        assertTrue(jpg.isFile());
        assertEquals("Photos", jpg.getParentFile().getName());
        assertEquals(HAT1, jpg.getParentFile().getParentFile().getName());
        assertTrue(photos.get(0).getFileName().startsWith("1号安全帽_"));
        // a long press on the preview opens the rename popup; closing it saves the name
        play.findViewById(R.id.iv_preview).performLongClick();
        // The rename popup is the latest popup the application has shown.
        PopupWindow rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rename.isShowing());
        ((EditText) rename.getContentView().findViewById(R.id.et_filename)).setText("塔吊下方");
        rename.getContentView().findViewById(R.id.bt_save).performClick();
        assertFalse(rename.isShowing());
        // Still exactly one new row: saving renames the existing row instead of adding another.
        photos = added(before, "XTHAT0001", 1);
        assertEquals(1, photos.size());
        assertEquals("塔吊下方", photos.get(0).getFileName());
    }

    @Test
    public void recordingIsSavedWithItsCover() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        List<FileTable> before = files("XTHAT0001", 2);
        // The toast confirms that recording began.
        play.findViewById(R.id.iv_record).performClick();
        assertEquals("开启录像", ShadowToast.getTextOfLatestToast());
        // A click on tv_record ends the recording, and the row is already in the table right after
        // it.
        play.findViewById(R.id.tv_record).performClick();
        List<FileTable> records = added(before, "XTHAT0001", 2);
        assertEquals(1, records.size());
        assertTrue(new File(records.get(0).getPath()).isFile());
        assertEquals("Records", new File(records.get(0).getPath()).getParentFile().getName());
        FileTable record = records.get(0);
        // The cover image is written after the row exists, so the test waits for the file.
        waitFor(() -> new File(record.getRecordCover()).isFile());
    }

    @Test
    public void recordingInProgressIsSavedWhenTheHelmetGoesOffline() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        List<FileTable> before = files("XTHAT0001", 2);
        // The big (full-screen) record button starts the same recording as the small one.
        play.findViewById(R.id.iv_record_big).performClick();
        try {
            // Restored in finally: later tests wait for status != 0 and would hang if this helmet
            // stayed offline.
            StubServers.setHelmetOnline(HAT1, false);
            waitFor(() -> "设备已经掉线".equals(text(play, R.id.tv_offline_notice)));
            assertTrue(play.findViewById(R.id.tv_offline_notice).isShown());
            // Going offline finishes the running recording and saves its row.
            assertEquals(1, added(before, "XTHAT0001", 2).size());
            // the stream is stopped: a snapshot is no longer possible
            play.findViewById(R.id.tv_take_photo).performClick();
            assertEquals("视频还没有正常播放，不能抓拍", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServers.setHelmetOnline(HAT1, true);
        }
        // Waits for the platform to report the helmet online again, so the next test's open starts
        // from the usual state.
        waitFor(() -> SipInfoManager.getOnlineStatus(HAT1).status == 1);
    }

    @Test
    public void offlineHelmetIsNotInvited() throws Exception {
        main = loginAsZhangsan();
        // Waits for status 1 first, so that the drop to 0 below is seen as a real change.
        waitFor(() -> SipInfoManager.getSipInfoById(HAT2) != null && SipInfoManager.getOnlineStatus(HAT2) != null
                && SipInfoManager.getOnlineStatus(HAT2).status == 1);
        try {
            StubServers.setHelmetOnline(HAT2, false);
            waitFor(() -> SipInfoManager.getOnlineStatus(HAT2).status == 0);
            // opened as the map tab's play does; the player reloads the project's helmets
            Intent intent = new Intent(app, PlayActivity.class);
            intent.putExtra("projectId", "117");
            // No sipId extra is given, so nothing is invited until a helmet is picked in the
            // drawer.
            player = Robolectric.buildActivity(PlayActivity.class, intent).setup();
            refreshDrawer(player.get());
            // Clears earlier toasts so the wait below can only match the toast caused by this
            // pick.
            ShadowToast.reset();
            pick(player.get(), "2号安全帽");
            waitFor(() -> "设备已离线".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(SipManager.sessionList.isEmpty());
            // The offline check happens before any INVITE, so the helmet receives no call.
            assertEquals(0, StubServers.helmetCalls(HAT2));
        } finally {
            StubServers.setHelmetOnline(HAT2, true);
        }
        waitFor(() -> SipInfoManager.getOnlineStatus(HAT2).status == 1);
    }

    @Test
    public void talkSendsAudioToTheHelmetAndStopsWithBye() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        play.findViewById(R.id.tv_ring).performClick();
        // The talk is a second call on the same helmet. SENDING lists the address audio is sent
        // to, once the answer is in.
        waitFor(() -> StubServers.helmetCalls(HAT1) == 2 && !MediaEncode.SENDING.isEmpty());
        // the helmet answers the audio offer on its media port
        assertEquals("127.0.0.1:30000", MediaEncode.SENDING.get(0));
        play.findViewById(R.id.tv_ring).performClick();
        // Clicking again ends only the talk; the video call is still held, so the count returns to
        // 1.
        waitFor(() -> StubServers.helmetCalls(HAT1) == 1);
        assertTrue(MediaEncode.SENDING.isEmpty());
        // the talk session ends when the helmet's 200 OK to the BYE arrives
        waitFor(() -> SipManager.getSession(false) == null);
    }

    /**
     * position indexes the quality popup's list. From the tests, 1 gives 高清 (512) and 2 gives 超清
     * (1024); the adapter's own view for that row is passed to the click.
     */
    private void pickQuality(PlayActivity play, int position) {
        play.findViewById(R.id.tv_frame_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void qualitySetsTheHelmetsBitRate() throws Exception {
        PlayActivity play = watch(open("117", HAT1), HAT1);
        pickQuality(play, 1);
        // The label changes at once, before the helmet confirms.
        assertEquals("高清", text(play, R.id.tv_frame_select));
        waitFor(() -> "512".equals(StubServers.helmetState(HAT1, "bitrate")));
        // The big label is updated through the main looper, so it is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("高清", text(play, R.id.tv_frame_select_big));
    }

    @Test
    public void refusedQualityPutsTheLabelBack() throws Exception {
        PlayActivity play = watch(open("118", HAT3), HAT3);
        // Here the label comes from HAT3's bit rate of 256.
        assertEquals("流畅", text(play, R.id.tv_frame_select));
        // this helmet takes at most 512 kbit/s
        pickQuality(play, 2);
        // The label first shows the choice, and only goes back once the helmet's refusal arrives.
        assertEquals("超清", text(play, R.id.tv_frame_select));
        waitFor(() -> "流畅".equals(text(play, R.id.tv_frame_select)));
        assertEquals("修改视频参数失败，安全帽返回异常", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the helmet's bit rate unchanged.
        assertEquals("256", StubServers.helmetState(HAT3, "bitrate"));
    }

    /** Pulls the drawer's list down and waits until the helmets are reloaded from the platform. */
    private static void refreshDrawer(PlayActivity play) throws Exception {
        SwipeRefreshLayout refresh = play.findViewById(R.id.cloud_swipe_refresh_layout);
        // the pull gesture ends in the layout's listener
        refresh.setRefreshing(true);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The player clears the spinner once the reload is done, which is what this wait relies
        // on.
        waitFor(() -> !refresh.isRefreshing());
    }

    /** Picks the drawer's row of the helmet named name. */
    private static void pick(PlayActivity play, String name) throws Exception {
        RecyclerView list = play.findViewById(R.id.rv_cloud_videos);
        // An array holds the match because the lambda below can only capture effectively final
        // locals.
        View[] row = new View[1];
        waitFor(() -> {
            // Only rows attached to the RecyclerView are searched, and the wait repeats until the
            // named row has been laid out; if two rows share the name, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView rowName = list.getChildAt(i).findViewById(R.id.tv_device_name);
                if (rowName != null && name.equals(rowName.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // The click goes to rl_device inside the row, not to the row view itself.
        row[0].findViewById(R.id.rl_device).performClick();
    }

    @Test
    public void drawerRefreshAndPickSwitchesTheStreamAndSavesRecentHelmets() throws Exception {
        main = loginAsZhangsan();
        // Both helmets must be known before the drawer is reloaded, or a row could be missing.
        waitFor(() -> SipInfoManager.getSipInfoById(HAT2) != null && SipInfoManager.getOnlineStatus(HAT1) != null
                && SipInfoManager.getOnlineStatus(HAT2) != null);
        // the map tab's play opens the project's helmets with none chosen
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("projectId", "117");
        player = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        PlayActivity play = player.get();
        refreshDrawer(play);
        // Opening without a sipId invites neither helmet.
        assertEquals(0, StubServers.helmetCalls(HAT1) + StubServers.helmetCalls(HAT2));
        // with no helmet chosen the drawer's switch has no title to show
        play.findViewById(R.id.tv_show_drawer).performClick();
        pick(play, "1号安全帽");
        // opened with no helmet, the label shows the picked helmet's quality
        waitFor(() -> StubServers.helmetCalls(HAT1) == 1 && !"画质".equals(text(play, R.id.tv_frame_select))
                && play.findViewById(R.id.rl_wait).getVisibility() != View.VISIBLE);
        // a recording running when another helmet is picked is saved
        List<FileTable> before = files("XTHAT0001", 2);
        // Starts a recording on HAT1, so the switch below has something to save.
        play.findViewById(R.id.iv_record).performClick();
        assertEquals("开启录像", ShadowToast.getTextOfLatestToast());
        pick(play, "2号安全帽");
        // Picking another helmet ends HAT1's call before HAT2's starts, leaving one call in all.
        waitFor(() -> StubServers.helmetCalls(HAT2) == 1 && StubServers.helmetCalls(HAT1) == 0);
        // The recording is filed under HAT1's device, which is where it was taken.
        assertEquals(1, added(before, "XTHAT0001", 2).size());
        assertEquals("2号安全帽", text(play, R.id.tv_safehat_name));
        play.findViewById(R.id.tv_show_drawer).performClick();
        assertEquals("视频直播(2号安全帽)", text(play, R.id.tv_title));
        // the label follows the picked helmet's bit rate (512)
        waitFor(() -> "高清".equals(text(play, R.id.tv_frame_select)));
        // The recent list is stored per user, so its key begins with the saved UID.
        String uid = app.getSharedPreferences("XTSafeHat", 0).getString(ConstantsValues.UID, "");
        // Recent helmets are stored as name,sipId pairs joined by ':' with the newest first; here
        // HAT2 was picked after HAT1.
        assertEquals("2号安全帽," + HAT2 + ":1号安全帽," + HAT1,
                com.rentelin.util.SharePreferenceUtils.getString(app, uid + ":117reviewDevices"));

        // back on the home tab, the newest recent helmet opens the player on it
        player.pause().stop().destroy();
        // Switching to another tab and back makes the home page show the recent helmets again.
        main.findViewById(R.id.rl_tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_tab_home).performClick();
        waitFor(() -> main.findViewById(R.id.tv_review_hat1) != null
                && "2号安全帽".equals(((TextView) main.findViewById(R.id.tv_review_hat1)).getText().toString()));
        main.findViewById(R.id.rl_review_hat1).performClick();
        // Gets the intent that the main screen started, without running the activity.
        Intent recent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), recent.getComponent().getClassName());
        assertEquals(HAT2, recent.getStringExtra("sipId"));
        assertEquals("117", recent.getStringExtra("projectId"));
    }

    @Test
    public void fullScreenPreviewAndSettings() throws Exception {
        ActivityController<PlayActivity> controller = open("117", HAT1);
        PlayActivity play = watch(controller, HAT1);
        // The click only requests landscape. Robolectric does not rotate by itself, so the
        // qualifiers are changed and configurationChange is run by hand.
        play.findViewById(R.id.iv_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, play.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.sd_device_list).getVisibility());
        // a tap on the video shows the big bar; it hides itself 3 s after play starts again
        View bar = play.findViewById(R.id.rl_play_control_big);
        play.findViewById(R.id.play_window).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first click stops the stream and the helmet's call ends; the second click sends a
        // new INVITE.
        play.findViewById(R.id.iv_play_stop_full).performClick();
        waitFor(() -> StubServers.helmetCalls(HAT1) == 0);
        play.findViewById(R.id.iv_play_stop_full).performClick();
        waitFor(() -> SipManager.getSession(true) != null && SipManager.getSession(true).isReceive200OK);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Moves the main looper's clock forward 3 s, which runs the delayed hide of the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, bar.getVisibility());
        // back in landscape goes back to portrait and stays on the screen
        assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, play.findViewById(R.id.top).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ll_play_control).getVisibility());
        assertFalse(play.isFinishing());

        // the preview of a snapshot opens the photos of the media screen
        play.findViewById(R.id.iv_photo).performClick();
        play.findViewById(R.id.iv_preview).performClick();
        Intent media = shadowOf(play).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), media.getComponent().getClassName());
        // mediaType 1 selects photos, matching the file type of snapshots.
        assertEquals(1, media.getIntExtra("mediaType", 0));

        // the settings icon opens the helmet's settings in place of the player
        play.findViewById(R.id.iv_action_setting).performClick();
        Intent settings = shadowOf(play).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(HAT1, settings.<com.rentelin.domain.SipInfo>getParcelableExtra("device").sipId);
        // The settings screen replaces the player, which finishes itself.
        assertTrue(play.isFinishing());
        // Destroying it ends its call, so that the next player's watch finds exactly one call
        // again.
        controller.pause().stop().destroy();

        // back from the settings reopens the player on the project's helmets, naming the playing one
        ActivityController<DeviceSettingActivity> set = Robolectric.buildActivity(DeviceSettingActivity.class, settings).setup();
        set.get().findViewById(R.id.iv_left).performClick();
        // next(set) gives the intent the settings screen starts on back, and the player is rebuilt
        // from it.
        player = Robolectric.buildActivity(PlayActivity.class, next(set)).setup();
        PlayActivity again = watch(player, HAT1);
        assertEquals("1号安全帽", text(again, R.id.tv_safehat_name));
        // Project 117 lists two helmets, HAT1 and HAT2.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_cloud_videos)).getAdapter().getItemCount());
    }

    /** The player's offer and a helmet's answer, as SdpMessage writes and reads them. */
    @Test
    public void sdpOfferAndHelmetAnswer() {
        // The offer reads these static ports when it is built, so they are set first.
        ConfUtil.localDecodeVideo.mediaPort = 19901;
        ConfUtil.localDecodeAudio.mediaPort = 19903;
        SdpMessage offer = new SdpMessage("34020000001310000001", "10.0.0.5", "10.0.0.5", null, null,
                ConfUtil.localDecodeVideo, ConfUtil.localDecodeAudio);
        String text = offer.createSdp();
        // H264 is offered as payload 96 on the video port.
        assertTrue(text.contains("m=video 19901 RTP/AVP 96"));
        assertTrue(text.contains("a=rtpmap:96 H264/90000"));
        assertTrue(text.contains("a=recvonly"));
        SdpMessage read = new SdpMessage(text);
        // receive-only media are read back as the decoding side, at the session address
        assertEquals(19901, read.decodeVideo.mediaPort);
        assertEquals(19903, read.decodeAudio.mediaPort);
        assertEquals("10.0.0.5", read.decodeAudio.mediaIp);
        // A receive-only offer has nothing to send, so it has no encoding side.
        assertNull(read.encodeVideo);

        String answer = "v=0\r\no=" + HAT1 + " 0 0 IN IP4 127.0.0.1\r\ns=1号安全帽\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=video 30000 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=sendonly\r\n"
                + "m=audio 30002 RTP/AVP 8\r\nc=IN IP4 127.0.0.2\r\na=rtpmap:8 PCMA/8000\r\na=sendonly\r\n";
        SdpMessage helmet = new SdpMessage(answer);
        assertEquals(HAT1, helmet.sipId);
        assertEquals(30000, helmet.encodeVideo.mediaPort);
        assertEquals("127.0.0.1", helmet.encodeVideo.mediaIp);
        // a media-level address wins; an audio format without channels is mono
        assertEquals("127.0.0.2", helmet.encodeAudio.mediaIp);
        assertEquals("PCMA/8000/1", helmet.encodeAudio.formats.get(0));
        // false is passed for the second argument in every matchSdp call here.
        assertTrue(offer.matchSdp(helmet, false));
        // a format the player can't decode does not match; a refused (port 0) media is left out
        assertFalse(offer.matchSdp(new SdpMessage(answer.replace("H264", "VP8")), false));
        assertTrue(offer.matchSdp(new SdpMessage(answer.replace("m=video 30000 RTP/AVP 96", "m=video 0 RTP/AVP 96")
                .replace("H264", "VP8")), false));
    }

    /** The session list as the SIP callback keeps it: added by the player, found by its call, removed on BYE or when the call ends. */
    @Test
    public void sessionListFollowsTheCalls() {
        final List<Integer> events = new ArrayList<>();
        // The handler only records message codes, so the test can check which end-of-call event
        // was posted.
        SipCallback callback = new SipCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.what);
            }
        });
        // The session list is static, so it is cleared before this test adds its own sessions.
        SipManager.sessionList.clear();
        Session play = new Session();
        play.id = HAT1;
        play.isInvite = true;
        play.isPlay = true;
        ConfUtil.localDecodeVideo.mediaPort = 19901;
        ConfUtil.localDecodeAudio.mediaPort = 19903;
        play.sdp = new SdpMessage("34020000001310000001", "10.0.0.5", "10.0.0.5", null, null,
                ConfUtil.localDecodeVideo, ConfUtil.localDecodeAudio);
        SipManager.sessionList.add(play);
        // Ties transaction 11 and call id call-1 to the newest inviting session for HAT1, which is
        // how getSession("call-1") finds it.
        callback.onInviteSent(11, "call-1", HAT1);
        assertEquals(play, SipManager.getSession("call-1"));
        // A 200 carrying the helmet's SDP marks the session finished and fills media_info[0] from
        // the answer's video line.
        callback.onInviteResult(11, 200, "v=0\r\no=" + HAT1 + " 0 0 IN IP4 127.0.0.1\r\ns=h\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=video 30000 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=sendonly\r\n");
        assertTrue(play.finish.get());
        assertEquals("127.0.0.1", play.media_info[0].remote_rtp_ip);
        assertEquals(30000, play.media_info[0].rtp_port);
        assertEquals(play, SipManager.getSession(true));
        // the answer to our BYE removes it
        callback.onByeResult(11, 200);
        assertTrue(SipManager.sessionList.isEmpty());

        Session talk = new Session();
        talk.id = HAT1;
        talk.isInvite = true;
        talk.sdp = play.sdp;
        SipManager.sessionList.add(talk);
        callback.onInviteSent(12, "call-2", HAT1);
        // a refused INVITE ends the call: the talk is reported terminated
        callback.onInviteResult(12, 486, null);
        assertTrue(talk.isOver);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(SipCallback.ON_RING_TERMINATED));
        // Removed by hand so the list is empty before the next case.
        SipManager.removeSession(talk);

        Session ended = new Session();
        ended.id = HAT1;
        ended.isInvite = true;
        ended.isPlay = true;
        SipManager.sessionList.add(ended);
        callback.onInviteSent(13, "call-3", HAT1);
        // Marks the call as established, as a 200 would, before the helmet hangs up.
        ended.finish.set(true);
        // the helmet's BYE ends the video
        callback.onByeRequest(13);
        assertTrue(ended.isOver);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(SipCallback.ON_PLAY_TERMINATED));
        // Leaves the static list empty for the other tests.
        SipManager.sessionList.clear();
    }
}

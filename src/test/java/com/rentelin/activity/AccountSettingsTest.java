/*
 * Drives the account and settings screens end to end under Robolectric, against stub platform, SIP
 * center and update servers controlled through StubServers. Each test builds an activity from the
 * intent the previous screen started, types into fields and clicks. It then checks toasts,
 * dialogs, started intents, saved preferences and the platform's record of the user, read over
 * HTTP by platformUser. Replies arrive off the main thread, so results are polled with waitFor,
 * and the main looper is idled where a posted UI update must run first. Some tests change
 * process-wide state such as server addresses, SipManager.me and the AsyncTask executor.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.Node;
import com.rentelin.help.Keys_SHA;
import com.rentelin.sip.SipManager;
import com.rentelin.util.StringFormatUtils;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import stubserver.StubServers;

/** Account and settings: register, password reset, my info, password change, switches, update, about, notice, log out. */
public class AccountSettingsTest extends AppTest {

    // ---- register, SMS code, forgotten password ----

    /** A fresh start reaches the login screen: until then the platform is the code's default (here one that nothing answers). */
    private void freshStartAtLogin() throws Exception {
        // These addresses are process-wide statics, so they are set before openLogin builds any
        // screen that reads them.
        ConstantsValues.HTTP_SERVER_IP = "127.0.0.2";
        ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL = "http://127.0.0.2";
        openLogin();
    }

    @Test
    public void registerCreatesUserWhoThenLogsIn() throws Exception {
        freshStartAtLogin();
        // setup() runs create, start and resume, which starts loading the node list into the
        // spinner.
        ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
        Spinner nodes = (Spinner) reg.get().findViewById(R.id.sp_realm_name);
        // The node list arrives asynchronously, and the spinner stays empty until then.
        waitFor(() -> nodes.getCount() > 0);
        assertEquals("XT本地中心", ((Node) nodes.getSelectedItem()).centername);
        type(reg.get(), R.id.et_username, "zhaoliu01");
        type(reg.get(), R.id.et_password, "zl123456");
        type(reg.get(), R.id.et_tel_no, "13900000008");
        reg.get().findViewById(R.id.bt_verific_code).performClick();
        // The stub keeps the code it would have texted, and the test reads it from there.
        waitFor(() -> StubServers.checkCode("13900000008") != null);
        type(reg.get(), R.id.et_verific, StubServers.checkCode("13900000008"));
        reg.get().findViewById(R.id.register).performClick();
        // After a successful registration the next screen started is the login screen.
        assertEquals(LoginActivity.class.getName(), next(reg).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // the phone number goes to the platform with the account
        assertEquals("zhaoliu01", platformUser("13900000008").getString("username"));
        // Logging in with the typed credentials shows that the account was created with that
        // password.
        loginAs("zhaoliu01", "zl123456");
    }

    @Test
    public void registerRulesShowTheirToastsAndTakenNameShowsServerMessage() throws Exception {
        freshStartAtLogin();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> ((Spinner) reg.findViewById(R.id.sp_realm_name)).getCount() > 0);
        // Each row is username, password and expected toast. Each row breaks exactly one rule, so
        // a row that tests a password rule uses a valid username.
        String[][] cases = {{"", "zl123456", "用户名不得为空"}, {"zl01", "zl123456", "用户名长度过短"},
                {"zl_0001", "zl123456", "用户名包含非法字符"}, {"zhaoliu02", "", "密码不得为空"},
                {"zhaoliu02", "zl12", "密码长度不得少于6位"}, {"zhaoliu02", "zl 12345", "密码包含非法字符"}};
        for (String[] c : cases) {
            type(reg, R.id.et_username, c[0]);
            type(reg, R.id.et_password, c[1]);
            reg.findViewById(R.id.register).performClick();
            // Local validation shows its toast synchronously, so no wait is needed.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Clearing the toasts makes the waitFor below see only the server's reply, not a toast
        // left over from the loop.
        ShadowToast.reset();
        // The stub platform already has this username, so the refusal comes from the server.
        type(reg, R.id.et_username, "zhangsan");
        type(reg, R.id.et_password, "zl123456");
        reg.findViewById(R.id.register).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        // A refused registration starts no activity.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void smsCodeChecksThePhoneThenAsksPlatformAndCountsDown() throws Exception {
        freshStartAtLogin();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button code = (Button) reg.findViewById(R.id.bt_verific_code);
        // Seven digits are not a phone number, so the request is refused before anything is sent,
        // and the button keeps its label.
        type(reg, R.id.et_tel_no, "1380000");
        code.performClick();
        assertEquals(reg.getString(R.string.input_phone_no), ShadowToast.getTextOfLatestToast());
        assertEquals(reg.getString(R.string.get_verific_code), code.getText().toString());
        type(reg, R.id.et_tel_no, "13900000009");
        code.performClick();
        // The countdown starts right after the click at 120 seconds, and the button cannot be
        // clicked while it runs.
        assertEquals("120秒", code.getText().toString());
        assertFalse(code.isClickable());
        waitFor(() -> StubServers.checkCode("13900000009") != null);
        // Advancing the main looper by one simulated second ticks the countdown once, from 120 to
        // 119.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("119秒", code.getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        freshStartAtLogin();
        ActivityController<PasswordActivity> pwd = Robolectric.buildActivity(PasswordActivity.class).setup();
        PasswordActivity a = pwd.get();
        type(a, R.id.et_phone_no, "13800000003");
        type(a, R.id.et_password, "wang5678");
        // The repeated password differs by one character, so the mismatch is reported before any
        // code is requested.
        type(a, R.id.et_repassword, "wang5679");
        a.findViewById(R.id.reset_password).performClick();
        assertEquals(a.getString(R.string.my_psw_two_defferent), ShadowToast.getTextOfLatestToast());
        // A code can still be requested after the mismatch toast.
        a.findViewById(R.id.bt_verific_code).performClick();
        waitFor(() -> StubServers.checkCode("13800000003") != null);
        type(a, R.id.et_verify_code, StubServers.checkCode("13800000003"));
        type(a, R.id.et_repassword, "wang5678");
        a.findViewById(R.id.reset_password).performClick();
        // A successful reset returns to the login screen.
        assertEquals(LoginActivity.class.getName(), next(pwd).getComponent().getClassName());
        loginAs("wangwu", "wang5678");
    }

    // ---- my info ----

    @Test
    public void myInfoShowsFieldsAndChangesNicknameAndEmail() throws Exception {
        MainActivity main = loginAsZhangsan();
        Activity info = openMyInfo(main).get();
        // These values come from the account's record on the stub platform.
        assertEquals("老张", text(info, R.id.tv_my_name));
        assertEquals("张三", text(info, R.id.tv_my_real_name));
        assertEquals("13800000001", text(info, R.id.tv_my_phone_no));
        assertEquals("zhangsan@example.com", text(info, R.id.tv_my_email));

        alter(info, R.id.rl_my_name, "老张", "张工");
        // The platform's record is checked before the screens, which shows the change was saved on
        // the server.
        assertEquals("张工", platformUser("13800000001").getString("nickname"));
        assertEquals("张工", text(info, R.id.tv_my_name));
        // The name on the main screen behind also changes, so the edit reaches activities further
        // back in the stack.
        assertEquals("张工", text(main, R.id.tv_name));

        alter(info, R.id.rl_my_email, "zhangsan@example.com", "zhang@site.cn");
        assertEquals("zhang@site.cn", platformUser("13800000001").getString("email"));
        assertEquals("zhang@site.cn", text(info, R.id.tv_my_email));
    }

    @Test
    public void avatarPickedFromGalleryOrTakenWithCameraIsShownAndUploaded() throws Exception {
        File picture = new File(app.getFilesDir(), "avatar.png");
        // The file holds arbitrary bytes, which are enough because the gallery path only passes
        // the file through and the upload is compared byte for byte.
        byte[] bytes = "avatar image bytes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // The host's gallery: the picked image's row gives its file path.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = picture.getAbsolutePath();
        Activity info = openMyInfo(loginAsZhangsan()).get();
        info.findViewById(R.id.rl_my_photo).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Tapping the photo row opens a popup offering gallery or camera.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_choice_photo).performClick();
        // Choosing an option dismisses the popup.
        assertFalse(popup.isShowing());
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI points at image row 1, and the registered Gallery provider answers it
        // with the file path set above.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        waitFor(() -> StubServers.newestFile() != null);
        // The upload equals the picked file byte for byte, so the gallery image is sent unchanged.
        assertArrayEquals(bytes, StubServers.newestFile());
        // 拍照: the host's camera answers with the picture in "data"; it is shown and uploaded.
        info.findViewById(R.id.rl_my_photo).performClick();
        // The same popup object is shown again, so the earlier reference is still valid.
        popup.getContentView().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap taken = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        // The camera's Bitmap object itself is what the avatar ImageView displays.
        assertSame(taken, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_head_photo)).getDrawable()).getBitmap());
        // Waits until the newest upload is no longer the gallery file, meaning the camera picture
        // has arrived.
        waitFor(() -> !Arrays.equals(bytes, StubServers.newestFile()));
        Bitmap uploaded = BitmapFactory.decodeByteArray(StubServers.newestFile(), 0, StubServers.newestFile().length);
        // The upload decodes as an image, and its width of 6 matches the camera bitmap.
        assertEquals(6, uploaded.getWidth());
    }

    // ---- password change ----

    @Test
    public void passwordChangeChecksItsRulesThenTheNewOneLogsIn() throws Exception {
        Activity info = openMyInfo(loginAs("lisi01", "654321")).get();
        info.findViewById(R.id.rl_verify_psw).performClick();
        ActivityController<AlterPswActivity> alter = Robolectric.buildActivity(AlterPswActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        AlterPswActivity a = alter.get();
        // Each row is old password, new password, repeat and expected toast: a too-short new
        // password, a mismatched repeat, and a valid pair with a wrong old password.
        String[][] cases = {{"654321", "li12", "li12", a.getString(R.string.my_psw_format_wrong)},
                {"654321", "li123456", "li123457", a.getString(R.string.my_psw_two_defferent)},
                {"654320", "li123456", "li123456", a.getString(R.string.old_psw_error)}};
        for (String[] c : cases) {
            type(a, R.id.et_old_psw, c[0]);
            type(a, R.id.et_new_psw, c[1]);
            type(a, R.id.et_new_psw_again, c[2]);
            a.findViewById(R.id.bt_sure).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // After each refusal the activity stays open.
            assertFalse(a.isFinishing());
        }
        // Only the old password is retyped; the new-password fields still hold the valid matching
        // pair from the last row.
        type(a, R.id.et_old_psw, "654321");
        a.findViewById(R.id.bt_sure).performClick();
        // Finishing and the success toast follow the server's reply, so both are awaited together.
        waitFor(() -> a.isFinishing() && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The next start from the launcher auto-logs in with the new password.
        SipManager.offline();
        SipManager.me = null;
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(LoadingActivity.class).setup()).getComponent().getClassName());
        assertEquals(1, SipManager.me.status);
    }

    // ---- settings ----

    @Test
    public void switchesAreSavedReadBackAndTakeEffectOnPushedMessages() throws Exception {
        MainActivity main = loginAsZhangsan();
        ActivityController<MySettingActivity> set = openSettings(main);
        // All five switches are checked by default.
        int[] boxes = {R.id.cb_voice, R.id.cb_video_voice, R.id.cb_shake, R.id.cb_show_all, R.id.cb_save};
        for (int id : boxes) {
            assertTrue(((CheckBox) set.get().findViewById(id)).isChecked());
        }
        ((CheckBox) set.get().findViewById(R.id.cb_shake)).setChecked(false);
        ((CheckBox) set.get().findViewById(R.id.cb_show_all)).setChecked(false);
        ((CheckBox) set.get().findViewById(R.id.cb_video_voice)).setChecked(false);
        // Destroying the screen and building a new one shows that the values come from storage,
        // not from views that are still alive.
        set.pause().stop().destroy();
        set = openSettings(main);
        // The array follows the order of boxes, and only the three switches turned off are false.
        boolean[] saved = {true, false, false, false, true};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(saved[i], ((CheckBox) set.get().findViewById(boxes[i])).isChecked());
        }
        // Each getBoolean default is the opposite of the expected value, so a missing key makes
        // the assertion fail.
        SharedPreferences config = app.getSharedPreferences("safeHatConfig", 0);
        assertFalse(config.getBoolean("isShark", true));
        assertFalse(config.getBoolean("isShowMsgAll", true));
        assertTrue(config.getBoolean("isAutoSave", false));

        // A message the platform pushes: no vibration and no notification with these switches off.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pushAlarmMessage(main);
        // A null pattern means vibrate was never called.
        assertNull(shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(notifications).size());

        ((CheckBox) set.get().findViewById(R.id.cb_shake)).setChecked(true);
        ((CheckBox) set.get().findViewById(R.id.cb_show_all)).setChecked(true);
        // Turning the two switches back on in the open screen takes effect on the next push
        // without a restart.
        pushAlarmMessage(main);
        assertNotNull(shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(notifications).size());
        // The notification's title is the title of the pushed message.
        assertEquals("关于建筑垃圾限期清理通告", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
        // Back to the defaults the next start reads (the switches are cached for the process).
        ((CheckBox) set.get().findViewById(R.id.cb_video_voice)).setChecked(true);
    }

    @Test
    public void newerVersionShowsTipAndDownloadIsEnqueuedFromUpdateServer() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the version check finishes without
        // a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MySettingActivity set = openSettings(loginAsZhangsan()).get();
        // The installed versionName is shown in the version row.
        assertEquals("1.0.0", text(set, R.id.versionInfo));
        // The tip appears only after the update server reports a newer version.
        waitFor(() -> set.findViewById(R.id.tv_tip_update).getVisibility() == View.VISIBLE);
        set.findViewById(R.id.rl_version_conf).performClick();
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        assertEquals("1. 修复已知问题\n2. 优化视频播放", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        Button download = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        assertTrue(dialog.hasBeenDismissed());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is enqueued, and its URI comes from the update server.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://127.0.0.1:8010/safehat/download", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void sameVersionAsInstalledShowsLatestToast() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes the installed version equal to the one the update server offers, so no update is
        // found.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        MySettingActivity set = openSettings(loginAsZhangsan()).get();
        // Lets the version check's posted UI work run before checking that the tip stays hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, set.findViewById(R.id.tv_tip_update).getVisibility());
        set.findViewById(R.id.rl_version_conf).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // No download is requested when the app is already up to date.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        MySettingActivity set = openSettings(loginAsZhangsan()).get();
        int[] rows = {R.id.rl_version_help, R.id.rl_version_info};
        String[] titles = {"帮助反馈", "软件说明"};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            // Both rows open AboutActivity, told apart by the intent they start; the content
            // begins with the same text as the title.
            Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], text(about, R.id.tv_title));
            assertTrue(text(about, R.id.tv_content).startsWith(titles[i]));
        }
    }

    @Test
    public void editReturnsTrimmedTextAndRefusesEmpty() throws Exception {
        // The title, hint and des extras fill the screen's title, the field hint and the
        // description.
        Intent intent = new Intent(app, EditActivity.class).putExtra("title", "备注").putExtra("hint", "请输入备注").putExtra("des", "最多20字");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals("备注", text(edit, R.id.tv_title));
        assertEquals("请输入备注", ((EditText) edit.findViewById(R.id.et_content)).getHint().toString());
        assertEquals("最多20字", text(edit, R.id.tv_des));
        // Whitespace-only input counts as empty: the field gets an error and the activity stays
        // open.
        type(edit, R.id.et_content, "   ");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入内容", ((EditText) edit.findViewById(R.id.et_content)).getError().toString());
        assertFalse(edit.isFinishing());
        type(edit, R.id.et_content, " 东门岗亭 ");
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The surrounding spaces are trimmed from the returned "data" extra.
        assertEquals("东门岗亭", shadowOf(edit).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void dbListShowsFileTableRows() throws Exception {
        // The session is closed at the start and at the end so that this test's rows do not share
        // a DAO session with other tests.
        DaoSession.closeSQL();
        String[] times = {"2018-05-20 10:00:00", "2018-05-21 10:00:00"};
        for (String t : times) {
            FileTable f = new FileTable(t);
            f.setFileType(1);
            f.setStartTime(t);
            f.setPath("/sdcard/XTHAT/" + t + ".jpg");
            DaoSession.getInstance(app).getFileTableDao().insert(f);
        }
        TestDbListActivity list = Robolectric.buildActivity(TestDbListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // RecyclerView creates and binds row views only during layout, so the test measures and
        // lays it out itself before reading children.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Listed oldest first.
        assertEquals(times[0], text(rows.getChildAt(0), R.id.tv_friend_name));
        assertEquals(times[1], text(rows.getChildAt(1), R.id.tv_friend_name));
        DaoSession.closeSQL();
    }

    // ---- connection notice, log out, exit ----

    @Test
    public void noticeShowsReasonWhileCenterIsDownAndHidesAfterReLogin() throws Exception {
        loginAsZhangsan();
        // The center is restarted in the finally block, so later tests find it running even if an
        // assertion fails.
        StubServers.stopCenter();
        try {
            // The next start logs in again by itself; the center does not answer the registration.
            SipManager.offline();
            SipManager.me = null;
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            // A nonzero sipHandle means the SIP stack has started its login attempt.
            waitFor(() -> SipManager.sipHandle != 0);
            // The unanswered REGISTER times out after 32 s, longer than one wait.
            Thread.sleep(20000);
            // The main screen is built from the intent that LoadingActivity started.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next(loading)).setup().get();
            TextView notice = (TextView) main.findViewById(R.id.tv_offline_notice);
            assertEquals(View.VISIBLE, notice.getVisibility());
            assertEquals(main.getString(R.string.login_center_server_failed), notice.getText().toString());
        } finally {
            // After the restart the app registers again by itself, and the notice is hidden
            // without any user action.
            StubServers.startCenter();
        }
        waitFor(() -> SipManager.me.status == 1);
        // The current activity is looked up through BaseActivity because the main screen shown may
        // be a different instance from the one built above.
        waitFor(() -> BaseActivity.getCurrentActivity().findViewById(R.id.tv_offline_notice).getVisibility() == View.GONE);
    }

    @Test
    public void logoutEndsRegistrationClearsLoginAndNextStartShowsLogin() throws Exception {
        MainActivity main = loginAsZhangsan();
        // Waiting for the online mark first ensures that the later drop to 0 is caused by the
        // logout.
        waitFor(() -> platformUser("13800000001").getIntValue("isonline") == 1);
        Activity info = openMyInfo(main).get();
        info.findViewById(R.id.tv_logout).performClick();
        // Logging out first asks for confirmation in a dialog.
        assertEquals("确认退出", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
        // Every activity tracked in BaseActivity.activityList is finished and removed.
        assertTrue(BaseActivity.activityList.isEmpty());
        SharedPreferences sp = app.getSharedPreferences("XTSafeHat", 0);
        // The login flag is checked with a default of true, so a missing key fails. The username
        // and unlock password must be empty strings rather than removed, because their default
        // here is null.
        assertFalse(sp.getBoolean(ConstantsValues.LOGINFLAG, true));
        assertEquals("", sp.getString("username", null));
        assertEquals("", sp.getString(ConstantsValues.UNLOCKPWD, null));
        waitFor(() -> platformUser("13800000001").getIntValue("isonline") == 0);
        // openLogin then shows that the next start reaches the login screen.
        openLogin();
    }

    @Test
    public void backTwiceFromMainScreenExits() throws Exception {
        MainActivity main = loginAsZhangsan();
        // The first back press is consumed: it shows the hint toast and keeps the screen open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press right after the first finishes the main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Exiting this way also marks the user offline on the platform.
        waitFor(() -> platformUser("13800000001").getIntValue("isonline") == 0);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void accountPhoneRulesAndPasswordMaskAsSent() throws Exception {
        // 11 digits starting with 13 are accepted; a number starting with 12, a 10-digit number
        // and an empty string are refused.
        assertTrue(StringFormatUtils.isPhoneNo("13800000001"));
        assertFalse(StringFormatUtils.isPhoneNo("12800000001"));
        assertFalse(StringFormatUtils.isPhoneNo("1380000000"));
        assertFalse(StringFormatUtils.isPhoneNo(""));
        // Six letters and digits are accepted; five characters, an underscore or null are refused,
        // and null does not throw.
        assertTrue(StringFormatUtils.verificAccountFormat("abc123"));
        assertFalse(StringFormatUtils.verificAccountFormat("abc12"));
        assertFalse(StringFormatUtils.verificAccountFormat("abc12_"));
        assertFalse(StringFormatUtils.verificAccountFormat(null));

        Keys_SHA keys = new Keys_SHA();
        String key = keys.getKeySHA();
        // The key is 40 lowercase hex characters, the length of a hex SHA-1 digest.
        assertTrue(key.matches("[0-9a-f]{40}"));
        String masked = keys.parse("123456", key);
        // The masked value differs from the plain hash, so the plain hash is never what gets sent.
        assertNotEquals(keys.SHA1("123456", false), masked);
        // Masking again with the same key gives back the SHA1 the platform compares at login.
        assertEquals(keys.SHA1("123456", false), keys.stringify(masked, key));
        // With false, SHA1 returns the standard lowercase hex SHA-1 digest of the password.
        assertEquals("7c4a8d09ca3762af61e59520943dc26494f8941b", keys.SHA1("123456", false));
    }

    // ---- steps ----

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * The Activity and View overloads let the same lookup work on whole screens and on
     * RecyclerView rows.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the stub platform's record for a telephone number and returns its "data" object.
     */
    private static JSONObject platformUser(String telephone) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8380/xt-aqm-sm/UserMgr/getUserByTel?telephone=" + telephone).openStream()) {
            // The \A delimiter makes next() return the whole response body in one token.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    private static void openMyTab(MainActivity main) {
        main.findViewById(R.id.rl_tab_my).performClick();
        // Idling lets the tab switch's posted work run before its rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MyInfoActivity> openMyInfo(MainActivity main) {
        openMyTab(main);
        main.findViewById(R.id.rl_my_info).performClick();
        // The screen is built from the intent that main actually started, so it receives the same
        // extras.
        return Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private ActivityController<MySettingActivity> openSettings(MainActivity main) {
        openMyTab(main);
        main.findViewById(R.id.rl_my_setting).performClick();
        return Robolectric.buildActivity(MySettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps a row of my info, changes the text on AlterActivity, saves and hands its result back. */
    private static void alter(Activity info, int row, String shown, String typed) throws Exception {
        info.findViewById(row).performClick();
        // The request intent is kept so the result can be delivered against it later.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        AlterActivity alter = Robolectric.buildActivity(AlterActivity.class, request).setup().get();
        // The edit screen opens prefilled with the value currently shown.
        assertEquals(shown, ((EditText) alter.findViewById(R.id.et_edit)).getText().toString());
        type(alter, R.id.et_edit, typed);
        alter.findViewById(R.id.bt_sure).performClick();
        waitFor(alter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(alter).getResultCode());
        // Robolectric does not link the two activities, so AlterActivity's result is handed back
        // to the info screen by hand.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(alter).getResultIntent());
        // Idling lets the info screen's result handler update its views before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "my messages" row sends an alarm message; the platform pushes it back through the SIP center. */
    private static void pushAlarmMessage(MainActivity main) throws Exception {
        // The unread count is read first, so a rise in it shows that the pushed message arrived.
        int before = ConstantsValues.gUnReadMsgNum;
        main.findViewById(R.id.rl_my_msg).performClick();
        waitFor(() -> ConstantsValues.gUnReadMsgNum > before);
        // Idling runs the work the push posted to the main thread before the caller checks
        // vibration and notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

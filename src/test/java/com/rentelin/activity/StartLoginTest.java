/*
 * Checks start-up, log-in and the main screen, driving the launcher, LoginActivity,
 * LoadingActivity and MainActivity through AppTest's helpers. The login state lives in the
 * XTSafeHat preferences: the login flag, the platform IP and the saved password.
 * SipManager.me.status 1 marks the user as online. The tests cover input checks that run before
 * any request, server and network errors, auto-login from the saved data and its delayed retry,
 * and the five main tabs.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.fragment.HomePageFragment;
import com.rentelin.fragment.ManagerFragment;
import com.rentelin.fragment.MapFragment;
import com.rentelin.fragment.MsgFragment;
import com.rentelin.fragment.MyFragment;
import com.rentelin.service.SipService;
import com.rentelin.sip.SipManager;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start, log in and the main screen, from the manifest's application and launcher, against the stand-in servers. */
public class StartLoginTest extends AppTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        LoginActivity login = openLogin().get();
        System.out.println("Screen reached: " + login.getClass().getSimpleName());
        assertTrue(login.findViewById(R.id.et_username).isShown());
        // The server address row is hidden on the first screen.
        assertFalse(login.findViewById(R.id.ll_ip).isShown());
    }

    @Test
    public void manualLoginReachesMainScreenOnline() throws Exception {
        MainActivity main = loginAsZhangsan();
        assertTrue(app.getSharedPreferences("XTSafeHat", 0).getBoolean(ConstantsValues.LOGINFLAG, false));
        // The platform IP used for the log-in is saved for later starts.
        assertEquals("127.0.0.1", app.getSharedPreferences("XTSafeHat", 0).getString(ConstantsValues.IP, ""));
        assertEquals(1, SipManager.me.status);
        waitFor(() -> main.findViewById(R.id.tv_offline_notice).getVisibility() == View.GONE);
        // The upgrade address and the unread count come from the platform.
        waitFor(() -> ConstantsValues.updateUrl.equals("http://127.0.0.1:8010") && ConstantsValues.gUnReadMsgNum > 0);
        // The badge shows the unread count the platform returned.
        assertEquals(String.valueOf(ConstantsValues.gUnReadMsgNum), ((TextView) main.findViewById(R.id.tv_msg_num)).getText().toString());
        assertEquals("首页", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void autoLoginOpensMainScreen() throws Exception {
        loginAsZhangsan();
        // Going offline and dropping SipManager.me forces LoadingActivity to log in again from the
        // saved preferences alone.
        SipManager.offline();
        SipManager.me = null;
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(LoadingActivity.class).setup()).getComponent().getClassName());
        assertEquals(1, SipManager.me.status);
    }

    @Test
    public void refusedAutoLoginIsTriedAgainOnlyAfterAPause() throws Exception {
        loginAsZhangsan();
        // the password was changed on another phone: the saved one is refused
        app.getSharedPreferences("XTSafeHat", 0).edit().putString(ConstantsValues.UNLOCKPWD, "old123").commit();
        int[] refused = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the success extra counts as a success, because the default
                // is true.
                if (!intent.getBooleanExtra(SipService.EXTRA_SUCCESS, true)) {
                    refused[0]++;
                }
            }
        }, new IntentFilter(SipService.ACTION_ON_LOGIN_SEREVER_PLATFORM));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(() -> refused[0] >= 1);
        // Real time passes and pending messages are run, but the looper's clock does not move, so
        // no second attempt may happen yet.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refused[0]);
        // Advancing the looper's clock by 5 s runs the delayed retry, which is refused again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> refused[0] == 2);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = openLogin().get();
        typeAndLogin(login, "zhangsan", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachablePlatformShowsNetworkError() throws Exception {
        // Nothing listens on this loopback address, so the login request itself fails.
        app.getSharedPreferences("XTSafeHat", 0).edit().putString(ConstantsValues.IP, "127.0.0.2").commit();
        LoginActivity login = openLogin().get();
        typeAndLogin(login, "zhangsan", "123456");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.net_work_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userNameRulesAreCheckedBeforeAnyRequest() throws Exception {
        LoginActivity login = openLogin().get();
        // Asserted without waiting: each check runs on the click itself. Empty and non-ASCII user
        // names get the same message.
        typeAndLogin(login, "", "123456");
        assertEquals("请检查用户名", ShadowToast.getTextOfLatestToast());
        typeAndLogin(login, "张三", "123456");
        assertEquals("请检查用户名", ShadowToast.getTextOfLatestToast());
        typeAndLogin(login, "zhangsan", "");
        assertEquals("请检查密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabShowsItsTitleAndFragment() throws Exception {
        MainActivity main = loginAsZhangsan();
        // The three arrays are read by the same index, and home comes last so that the loop ends
        // on the home tab.
        int[] tabs = {R.id.rl_tab_msg, R.id.rl_tab_map, R.id.rl_tab_manager, R.id.rl_tab_my, R.id.rl_tab_home};
        String[] titles = {"消息", "巡查", "管理", "我的", "首页"};
        Class<?>[] fragments = {MsgFragment.class, MapFragment.class, ManagerFragment.class, MyFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
            // The visible tab's fragment is the one placed in tabcontent.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
            assertNotNull(shown);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }
}

/*
 * Exercises the message features under Robolectric against a local platform server: most tests log
 * in, have the platform send messages through send, then check the local CommonMsgTable rows,
 * posted notifications, the list screens and the detail screens. freshLocalState runs before every
 * test and clears the static fields and database files that the assertions count on. Helpers fall
 * into three groups: platform calls (platform, send, stored, platformUnread), direct local
 * database writes (store), and view probes that idle the main looper before they read. Gestures
 * are built as raw MotionEvents and dispatched to the RecyclerView, so the list's own touch
 * handling decides whether an event is a tap or a swipe.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentelin.callback.SipCallback;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.db.DatabaseContext;
import com.rentelin.fragment.MsgFragment;
import com.rentelin.util.DbOperatorUtil;
import com.tj.telecom.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Messages, alarms and the "me" tab: pushes, the message lists and details, and the JPush receiver. */
public class MsgTest extends AppTest {

    @Before
    public void freshLocalState() {
        // Statics outlive a test in this JVM: start each one as a fresh install, with no local
        // database and no message tab on screen.
        DaoSession.closeSQL();
        // listFiles returns null when the directory does not exist yet, for example before the
        // first run; the null check in the loop covers that case.
        File[] dbs = new File(DatabaseContext.DB_PATH).listFiles();
        for (int i = 0; dbs != null && i < dbs.length; i++) {
            dbs[i].delete();
        }
        // While this flag is true, a pushed message posts no notification, as the second test
        // shows; tests that count notifications need it false at the start.
        ConstantsValues.MSG_FRAGMENT_VISIBLE = false;
        // The SIP parsing test compares this reference by identity, so it must not carry a message
        // left over from an earlier test.
        ConstantsValues.gNewMsgTable = null;
    }

    @Test
    public void meTabRowsOpenTheirScreensAndTheTestAlarmComesBackPushed() throws Exception {
        MainActivity main = loginAsZhangsan();
        main.findViewById(R.id.rl_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The three arrays are read by the same index: each row's click must start the screen at
        // that position with that mediaType extra. Both video and pictures open MyMediaActivity
        // and differ only in the extra, 2 or 1.
        int[] rows = {R.id.rl_my_info, R.id.rl_my_friend, R.id.rl_my_video, R.id.rl_my_pic, R.id.rl_my_setting};
        Class<?>[] screens = {MyInfoActivity.class, MyFriendActivity.class, MyMediaActivity.class, MyMediaActivity.class,
                MySettingActivity.class};
        // -1 marks rows whose intent carries no mediaType; it matches the default passed to
        // getIntExtra below, so a missing extra passes.
        int[] mediaTypes = {-1, -1, 2, 1, -1};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity started by its own click.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(mediaTypes[i], opened.getIntExtra("mediaType", -1));
        }
        // The test action: its first tap sends an alarm to the chosen project, which the platform
        // pushes back to its members.
        waitFor(() -> ConstantsValues.CHOOSED_PROJECT != null);
        // The alarm goes to ConstantsValues.CHOOSED_PROJECT, so the wait above has to finish
        // before this click. The pushed copy is later checked against that project's name.
        main.findViewById(R.id.rl_my_msg).performClick();
        // the push may come back before the send's own answer
        waitFor(() -> DbOperatorUtil.commonMsgQuery(app, 2).size() == 1 && "success:true".equals(ShadowToast.getTextOfLatestToast()));
        // Type 2 is the alarm type here; the query returns only type-2 rows, so after a fresh
        // install the single row is this alarm.
        CommonMsgTable alarm = DbOperatorUtil.commonMsgQuery(app, 2).get(0);
        assertEquals("非法人员闯入", alarm.getTitle());
        assertEquals(ConstantsValues.CHOOSED_PROJECT.projectName, alarm.getProjectname());
        assertEquals("张三", alarm.getSendusername());
        // stored returns null when the id is not among the platform's first 100 messages for
        // zhangsan, so this checks that the platform kept the alarm as well.
        assertNotNull(stored(alarm.getMessageid()));
    }

    @Test
    public void pushedAlarmIsStoredNotifiedAndItsNotificationLeadsBackToTheMessageTab() throws Exception {
        MainActivity main = loginAsZhangsan();
        TextView badge = (TextView) main.findViewById(R.id.tv_msg_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge starts with whatever unread count the platform already holds, so the test
        // checks for an increase of exactly one rather than a fixed value.
        int unread = Integer.parseInt(badge.getText().toString());
        String id = send("2", "塔吊超载", "3号塔吊吊重超限。");

        // send returns as soon as the platform replies; the push and the badge update arrive
        // later, hence the wait.
        waitFor(() -> badge.getText().toString().equals(String.valueOf(unread + 1)));
        CommonMsgTable stored = DbOperatorUtil.commonMsgIdQuery(app, id).get(0);
        // readStatus 0 means unread, and 1 means read in the later tests.
        assertEquals(0, stored.getReadStatus());
        assertEquals("李四", stored.getSendusername());
        List<Notification> posted = notifications();
        // Exactly one notification is expected because freshLocalState cleared
        // MSG_FRAGMENT_VISIBLE and the Robolectric notification manager starts empty for each
        // test.
        assertEquals(1, posted.size());
        assertEquals("塔吊超载", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The user opens the notification: the alarm's detail, then back to the alarm list, and
        // back again to the main screen, which the host hands the intent (it is singleTask).
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's PendingIntent is replayed by building the activity from its saved
        // intent; Robolectric does not start it on its own.
        ActivityController<AlarmMsgDetailActivity> detail = Robolectric.buildActivity(AlarmMsgDetailActivity.class, open).setup();
        assertEquals("3号塔吊吊重超限。", text(detail.get(), R.id.tv_alarm_msg_content));
        // Opening the detail clears the notification, so only the screen's own setup can have
        // removed it.
        assertTrue(notifications().isEmpty());
        detail.get().findViewById(R.id.iv_left).performClick();
        Intent list = next(detail);
        assertEquals(MsgListActivity.class.getName(), list.getComponent().getClassName());
        ActivityController<MsgListActivity> msgList = Robolectric.buildActivity(MsgListActivity.class, list).setup();
        assertEquals("告警消息", text(msgList.get(), R.id.tv_title));
        assertEquals("塔吊超载", rowText(msgList.get(), 0, R.id.msg_title_tv));
        msgList.get().findViewById(R.id.iv_left).performClick();
        Intent back = next(msgList);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Robolectric does not deliver the intent to the running MainActivity, so the test calls
        // onNewIntent itself, as the platform does for a singleTask activity, and then idles the
        // looper to let the tab switch run.
        main.onNewIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("消息", text(main, R.id.tv_title));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof MsgFragment);
        assertTrue(main.findViewById(R.id.rl_tab_msg).isSelected());
        assertFalse(main.findViewById(R.id.rl_tab_home).isSelected());
        // On the message tab the alarm preview counts it, and a new push posts no notification.
        RecyclerView previews = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitFor(() -> previewRow(previews, "告警消息") != null);
        String alarmsUnread = ((TextView) previewRow(previews, "告警消息").findViewById(R.id.tv_msg_num)).getText().toString();
        // The preview's unread number must match the platform's own count for type 2, not a local
        // count.
        assertEquals(String.valueOf(platformUnread(2)), alarmsUnread);
        send("2", "基坑积水", "基坑东侧积水。");
        // The database row proves the push was handled. The extra idle lets any notification work
        // queued on the main looper run before the test checks that nothing was posted.
        waitFor(() -> DbOperatorUtil.commonMsgQuery(app, 2).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void listByTypeIsNewestFirstRefreshesAndTakesLivePushesOnTop() throws Exception {
        MainActivity main = loginAsZhangsan();
        // Arguments are id, type, title, sendtime and readStatus. Two type-0 rows and one type-4
        // row are stored, so the type-0 list should show two rows and leave out u1.
        store("n1", 0, "旧通知", "2018-05-01 08:00:00", 1);
        store("n2", 0, "新通知", "2018-05-03 08:00:00", 0);
        store("u1", 4, "紧急", "2018-05-04 08:00:00", 0);
        MsgListActivity list = openList(main, "通知消息");
        assertEquals("通知消息", text(list, R.id.tv_title));
        assertEquals(2, adapterCount(list));
        // Rows are ordered by sendtime, newest first: n2 (May 3) comes before n1 (May 1).
        assertEquals("新通知", rowText(list, 0, R.id.msg_title_tv));
        assertEquals("旧通知", rowText(list, 1, R.id.msg_title_tv));
        // The unread marker follows readStatus: n2 was stored with 0 and shows the marker, n1 with
        // 1 and hides it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_unread_msg).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_unread_msg).getVisibility());

        // Pull to refresh reads the database again.
        store("n3", 0, "中间通知", "2018-05-02 08:00:00", 1);
        pullToRefresh(list);
        assertEquals("中间通知", rowText(list, 1, R.id.msg_title_tv));

        // A live push of this type goes on top; one of another type does not show here.
        String other = send("4", "大风预警", "今晚大风。");
        waitFor(() -> DbOperatorUtil.commonMsgIdQuery(app, other).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Two stored type-0 rows plus n3 make 3. The type-4 push is already in the database, so if
        // it were shown the count would be 4.
        assertEquals(3, adapterCount(list));
        send("0", "停电通知", "明天上午停电。");
        waitFor(() -> adapterCount(list) == 4);
        // The live push is placed at index 0 when it arrives, whatever its sendtime compared with
        // the stored rows.
        assertEquals("停电通知", rowText(list, 0, R.id.msg_title_tv));
    }

    @Test
    public void emptyListShowsItsNoMessageTextAndTaskPreviewOpensAllTasks() throws Exception {
        MainActivity main = loginAsZhangsan();
        // Nothing is stored on a fresh install, whatever the platform's preview counts.
        MsgListActivity list = openList(main, "紧急通知");
        assertEquals("紧急通知", text(list, R.id.tv_title));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_data).getVisibility());
        // The list's empty view takes its text from the list title.
        assertEquals("暂无紧急通知", text(list, R.id.tv_no_data));

        // The task preview row starts TaskListActivity directly instead of a MsgListActivity.
        previewRow((RecyclerView) main.findViewById(R.id.recycler_view), "任务消息").performClick();
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals(1, tasks.getIntExtra("forType", 0));
    }

    @Test
    public void swipedRowIsDeletedFromListDatabaseAndPlatform() throws Exception {
        MainActivity main = loginAsZhangsan();
        String id = send("0", "消防检查", "周五消防检查。");
        waitFor(() -> DbOperatorUtil.commonMsgIdQuery(app, id).size() == 1);
        MsgListActivity list = openList(main, "通知消息");
        assertEquals(1, adapterCount(list));

        View row = row(list, 0);
        // Worked example: with row right = 1080 and delete width = 200, the finger goes down at x
        // 1070, drags left to 830 (240 px, 40 more than the button), and lifts. The row must then
        // be scrolled by exactly 200, so the swipe stops at the button's width. The tap then lands
        // at 980, the middle of the revealed button.
        int y = row.getTop() + row.getHeight() / 2;
        int right = row.getRight();
        int deleteWidth = row.findViewById(R.id.item_delete).getWidth();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        touch(rv, right - 10, y, right - 10 - deleteWidth - 40);
        assertEquals(deleteWidth, row.findViewById(R.id.item_layout).getScrollX());
        // No move targets are given, so this is a plain down and up, which the list treats as a
        // tap.
        touch(rv, right - deleteWidth / 2, y);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapterCount(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_data).getVisibility());
        // The local row is removed at once, but the platform learns of it over the network, hence
        // the wait below.
        assertTrue(DbOperatorUtil.commonMsgIdQuery(app, id).isEmpty());
        // On the platform a deleted message is not removed; it stays stored and is marked read
        // (readStatus 1).
        waitFor(() -> stored(id).getIntValue("readStatus") == 1);
    }

    @Test
    public void openedNoticeShowsItsFieldsAndIsMarkedRead() throws Exception {
        MainActivity main = loginAsZhangsan();
        String id = send("4", "高温停工", "午间高温，12点至15点停止室外作业。");
        waitFor(() -> DbOperatorUtil.commonMsgIdQuery(app, id).size() == 1);
        // The platform's unread count for type 4 before opening, used below to check that opening
        // lowers it by exactly one.
        int unread = platformUnread(4);
        MsgListActivity list = openList(main, "紧急通知");
        // The tap is sent to the RecyclerView rather than clicked on the row view, so it goes
        // through the list's touch handling, the same way the swipe does. The point (20, top + 10)
        // lies inside the first row.
        touch((RecyclerView) list.findViewById(R.id.recycler_view), 20, row(list, 0).getTop() + 10);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(UrgencyNotifyMsgDetailActivity.class.getName(), open.getComponent().getClassName());

        UrgencyNotifyMsgDetailActivity detail = Robolectric.buildActivity(UrgencyNotifyMsgDetailActivity.class, open).setup().get();
        assertEquals("紧急通知详情", text(detail, R.id.tv_title));
        assertEquals("高温停工", text(detail, R.id.msg_title_tv));
        assertEquals("光谷科技园一期", text(detail, R.id.tv_project_name));
        assertEquals("午间高温，12点至15点停止室外作业。", text(detail, R.id.msg_content_tv));
        assertEquals("李四", text(detail, R.id.tv_send_name));
        // The detail screen shows sendtime exactly as stored locally, so the expected value is
        // read back from the database and not typed in.
        assertEquals(DbOperatorUtil.commonMsgIdQuery(app, id).get(0).getSendtime(), text(detail, R.id.tv_send_time));
        // The local read flag is already 1 right after setup, with no wait, while the platform's
        // count below is checked by polling.
        assertEquals(1, DbOperatorUtil.commonMsgIdQuery(app, id).get(0).getReadStatus());
        waitFor(() -> platformUnread(4) == unread - 1);
        detail.findViewById(R.id.iv_left).performClick();
        assertTrue(detail.isFinishing());
        // Back only finishes the screen; unlike the alarm detail reached from a notification, it
        // starts no list screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void openedAlarmShowsItsDetailAndHandleOpensTheTaskForm() throws Exception {
        MainActivity main = loginAsZhangsan();
        String id = send("2", "烟雾报警", "仓库烟感报警。");
        waitFor(() -> DbOperatorUtil.commonMsgIdQuery(app, id).size() == 1);
        // Handling an alarm needs a chosen project, and the project loads in the background after
        // login.
        waitFor(() -> ConstantsValues.CHOOSED_PROJECT != null);
        MsgListActivity list = openList(main, "告警消息");
        touch((RecyclerView) list.findViewById(R.id.recycler_view), 20, row(list, 0).getTop() + 10);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmMsgDetailActivity.class.getName(), open.getComponent().getClassName());

        AlarmMsgDetailActivity detail = Robolectric.buildActivity(AlarmMsgDetailActivity.class, open).setup().get();
        assertEquals("告警详情", text(detail, R.id.tv_title));
        // The alarm level shown is the grade that send always posts, "3".
        assertEquals("3", text(detail, R.id.tv_alarm_level_content));
        assertEquals("光谷科技园一期", text(detail, R.id.tv_project_name));
        assertEquals("仓库烟感报警。", text(detail, R.id.tv_alarm_msg_content));
        assertEquals("处理", text(detail, R.id.tv_handle));
        detail.findViewById(R.id.rl_handle_msg).performClick();
        Intent task = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskEditActivity.class.getName(), task.getComponent().getClassName());
        // The task form gets type "0" and the whole message as a Serializable extra, so the form
        // can link the task to this message id.
        assertEquals("0", task.getStringExtra("type"));
        assertEquals(id, ((CommonMsgTable) task.getSerializableExtra("commonMsg")).getMessageid());

        // With no project chosen there is nobody to give the task to.
        ConstantsValues.CHOOSED_PROJECT = null;
        detail.findViewById(R.id.rl_handle_msg).performClick();
        assertEquals("还没有关联项目，请先关联项目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void myMessageDescriptionTitleByTypeAndAlarmListShowsProjectMembers() throws Exception {
        MainActivity main = loginAsZhangsan();
        String[] titles = {"分享说明", "我的消息说明"};
        for (int type = 0; type < 2; type++) {
            // type * 2 gives msgType 0 and 2, matched to titles[0] and titles[1].
            Intent intent = new Intent(main, MyMsgListActivity.class).putExtra("msgType", type * 2);
            assertEquals(titles[type], text(Robolectric.buildActivity(MyMsgListActivity.class, intent).setup().get(), R.id.tv_title));
        }

        waitFor(() -> ConstantsValues.CHOOSED_PROJECT != null);
        AlarmMsgListActivity members = Robolectric.buildActivity(AlarmMsgListActivity.class, new Intent(main, AlarmMsgListActivity.class))
                .setup().get();
        assertEquals("人员管理", text(members, R.id.tv_title));
        RecyclerView rv = (RecyclerView) members.findViewById(R.id.recycler_view);
        // The expected member count comes from the same platform endpoint, so the test does not
        // depend on how many members project 117 has.
        int expected = platform("/UserMgr/getUserByProjectId", "projectId", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId))
                .getJSONArray("data").size();
        // The adapter count can be correct before layout. Waiting for the child count too makes
        // sure getChildAt returns a view for every index read below.
        waitFor(() -> rv.getAdapter().getItemCount() == expected && rv.getChildCount() == expected);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_person_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("张三") && names.contains("李四"));
    }

    @Test
    public void jpushCustomMessageNotifiesAndOpenedNotificationStartsMain() throws Exception {
        // JPush broadcasts carry the app package as their category. Only the custom message's
        // extra JSON is supplied, with a single website field.
        Intent custom = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.tj.telecom")
                .putExtra("cn.jpush.android.EXTRA", "{\"website\":\"http://127.0.0.1:8380/\"}");
        app.sendBroadcast(custom);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("悄悄告诉你一个好网站", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent view = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification opens the website through ACTION_VIEW with the URL from the extra as
        // its data.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8380/", view.getDataString());

        // No notification id or extras are sent; opening any JPush notification is expected to
        // start MainActivity.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.tj.telecom"));
        shadowOf(Looper.getMainLooper()).idle();
        // These broadcasts run without a login, and the started activity is taken from the
        // application, not from an activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageQueriesFilterByTypeNewestFirstAndTrackReadState() throws Exception {
        // Sendtimes are strings in "yyyy-MM-dd HH:mm:ss" form. D (May 2 09:00) falls between A and
        // C, so the expected order proves sorting by time and not by insertion order.
        store("a", 0, "A", "2018-05-01 08:00:00", 0);
        store("b", 2, "B", "2018-05-02 08:00:00", 0);
        store("c", 0, "C", "2018-05-03 08:00:00", 1);
        store("d", 0, "D", "2018-05-02 09:00:00", 0);
        assertEquals("[C, D, A]", titles(DbOperatorUtil.commonMsgQuery(app, 0)));
        // The third argument picks the read state: 0 keeps unread rows only, so C (read) is
        // dropped, leaving D and A.
        assertEquals("[D, A]", titles(DbOperatorUtil.isReadCommonMsgQuery(app, 0, 0)));
        assertEquals("[B]", titles(DbOperatorUtil.commonMsgQuery(app, 2)));
        assertTrue(DbOperatorUtil.commonMsgQuery(app, 4).isEmpty());

        // Marking read replaces the row with the same message id.
        CommonMsgTable d = DbOperatorUtil.commonMsgIdQuery(app, "d").get(0);
        d.setReadStatus(1);
        DbOperatorUtil.updateCommonMsg(app, d);
        assertEquals("[A]", titles(DbOperatorUtil.isReadCommonMsgQuery(app, 0, 0)));
        // The type-0 count stays 3 after the update, showing that the existing row was replaced
        // and not added again.
        assertEquals(3, DbOperatorUtil.commonMsgQuery(app, 0).size());

        DbOperatorUtil.deleteCommonMsgTable(app, DbOperatorUtil.commonMsgIdQuery(app, "c").get(0));
        assertTrue(DbOperatorUtil.commonMsgIdQuery(app, "c").isEmpty());
        assertEquals("[D, A]", titles(DbOperatorUtil.commonMsgQuery(app, 0)));
    }

    @Test
    public void sipPushParsingByMessageType() throws Exception {
        List<Message> handled = new ArrayList<>();
        // A main-looper Handler stands in for the screen that would receive SipCallback's
        // messages; every message it gets is recorded.
        SipCallback callback = new SipCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a Message once handleMessage returns, so a copy is kept;
                // storing msg itself would later read cleared fields.
                handled.add(Message.obtain(msg));
            }
        });
        // Each row holds messageid, type and grade. The three rows cover types 0, 2 and 4 with
        // different grades, so a field read from the wrong XML element would fail.
        String[][] pushes = {{"201", "0", "1"}, {"202", "2", "3"}, {"203", "4", "2"}};
        for (String[] p : pushes) {
            callback.onReceiveMessage("<?xml version=\"1.0\" encoding=\"utf-8\"?><Notify><commandname>commonMessage</commandname>"
                    + "<messageid>" + p[0] + "</messageid><type>" + p[1] + "</type><alerttype>1</alerttype><grade>" + p[2]
                    + "</grade><title>T" + p[0] + "</title><content>C</content><contenttype>0</contenttype><senduserid>2</senduserid>"
                    + "<sendusername>李四</sendusername><sendtime>2018-05-20 10:15:00</sendtime><projectid>117</projectid>"
                    + "<projectname>光谷科技园一期</projectname><fileurl></fileurl></Notify>");
            // Parsing hands the result to the handler, so the looper is idled before gNewMsgTable
            // and the handler's messages are checked.
            shadowOf(Looper.getMainLooper()).idle();
            CommonMsgTable m = ConstantsValues.gNewMsgTable;
            assertEquals(p[0], m.getMessageid());
            assertEquals(Integer.parseInt(p[1]), m.getType());
            assertEquals(Integer.parseInt(p[2]), m.getGrade());
            assertEquals("T" + p[0], m.getTitle());
            assertEquals(117, m.getProjectid());
            assertEquals(0, m.getReadStatus());
            // The check is on the most recent message only, and the count check after the loop
            // shows that each push produced exactly one.
            assertEquals(SipCallback.NEW_MSG, handled.get(handled.size() - 1).what);
        }
        assertEquals(3, handled.size());

        // A task step is shown as a type 3 message, counted unread while it waits for acceptance.
        int unread = ConstantsValues.gUnReadMsgNum;
        // A taskMessage becomes a type-3 message: taskId becomes the messageid and hash becomes
        // the title. Type 1 here means the task is waiting for acceptance, which adds one to
        // gUnReadMsgNum.
        callback.onReceiveMessage("<?xml version=\"1.0\" encoding=\"utf-8\"?><Notify><commandname>taskMessage</commandname><taskId>77</taskId>"
                + "<hash>任务77</hash><content>清理材料</content><type>1</type></Notify>");
        // These asserts come without idling the looper, so the task message is parsed and counted
        // during onReceiveMessage itself.
        assertEquals(3, ConstantsValues.gNewMsgTable.getType());
        assertEquals("77", ConstantsValues.gNewMsgTable.getMessageid());
        assertEquals("任务77", ConstantsValues.gNewMsgTable.getTitle());
        assertEquals(unread + 1, ConstantsValues.gUnReadMsgNum);

        // Text that is no Notify, Control or response is not a message at all.
        CommonMsgTable last = ConstantsValues.gNewMsgTable;
        // The text has no Notify root element, so it is not taken as a message even though it
        // contains commandname and type.
        callback.onReceiveMessage("<commandname>commonMessage</commandname><messageid>204</messageid><type>0</type>");
        shadowOf(Looper.getMainLooper()).idle();
        // Reference equality: a parsed message would have created a new CommonMsgTable even with
        // equal fields.
        assertTrue(last == ConstantsValues.gNewMsgTable);
        assertEquals(3, handled.size());
    }

    // ---- helpers ----

    /** The platform's reply to a form POST. */
    private static JSONObject platform(String path, String... kv) throws Exception {
        // Arguments are read as key/value pairs: ("uid", "1") adds uid=1. An odd count makes kv[i
        // + 1] throw ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:8380/xt-aqm-sm" + path).post(form.build()).build();
        // The call is synchronous on the test thread, so the reply is complete when this returns
        // and can be parsed at once.
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Lisi sends a message of this type to project 117 through the platform; returns its id. */
    private static String send(String type, String title, String content) throws Exception {
        // senduid 2 is Lisi, which is why the tests expect "李四" as sender. Grade and alerttype are
        // fixed at 3, so every alarm sent here shows level "3".
        JSONObject reply = platform("/Message/createAlarmMessage", "senduid", "2", "projectid", "117", "projectname", "光谷科技园一期",
                "grade", "3", "title", title, "type", type, "alerttype", "3", "contenttype", "0", "content", content, "fileurl", "");
        return reply.getJSONObject("data").getString("messageid");
    }

    /** The message as the platform holds it for zhangsan, or null. */
    private static JSONObject stored(String id) throws Exception {
        // Only the first page of 100 messages is searched; a message beyond it is reported as
        // absent (null).
        for (Object o : platform("/Message/getCommonMessage", "uid", "1", "pageSize", "100", "currentPage", "1").getJSONArray("data")) {
            if (id.equals(((JSONObject) o).getString("messageid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Returns the unread count for one message type from the platform's preview list for zhangsan
     * (uid 1), or -1 if that type has no preview entry.
     */
    private static int platformUnread(int type) throws Exception {
        for (Object o : platform("/Message/getPreviewMessage", "uid", "1").getJSONArray("data")) {
            if (((JSONObject) o).getIntValue("type") == type) {
                return ((JSONObject) o).getIntValue("unReadCount");
            }
        }
        return -1;
    }

    /**
     * Writes straight into the local database without the platform. insertOrReplace means a second
     * call with the same id replaces the row, as the update test relies on.
     */
    private void store(String id, int type, String title, String sendtime, int readStatus) {
        CommonMsgTable m = new CommonMsgTable();
        m.setMessageid(id);
        m.setType(type);
        m.setTitle(title);
        // The content reuses the title, so rows stored this way are told apart by title alone.
        m.setContent(title);
        m.setSendtime(sendtime);
        m.setReadStatus(readStatus);
        DbOperatorUtil.insertOrReplaceCommonMsgTable(app, m);
    }

    private static String titles(List<CommonMsgTable> msgs) {
        List<String> l = new ArrayList<>();
        for (CommonMsgTable m : msgs) {
            l.add(m.getTitle());
        }
        // List.toString gives the "[C, D, A]" form that the query test compares against.
        return l.toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Opens the message tab and taps the preview row with this title, as a user does. */
    private MsgListActivity openList(MainActivity main, String preview) throws Exception {
        main.findViewById(R.id.rl_tab_msg).performClick();
        // Preview rows are filled in after a platform call, so the test polls until the titled row
        // is attached before clicking it.
        waitFor(() -> previewRow((RecyclerView) main.findViewById(R.id.recycler_view), preview) != null);
        previewRow((RecyclerView) main.findViewById(R.id.recycler_view), preview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The list activity is built by hand from the intent the click started. The idle
        // afterwards lets the first query and the layout finish before the helpers read any rows.
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View previewRow(RecyclerView previews, String title) {
        // Only attached child views are searched, so a preview scrolled out of view or not yet
        // laid out gives null, just as a missing one does.
        for (int i = 0; previews != null && i < previews.getChildCount(); i++) {
            View v = previews.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.msg_title_tv)).getText().toString())) {
                // root_view is returned rather than the row itself because it is the view that
                // takes the click.
                return v.findViewById(R.id.root_view);
            }
        }
        return null;
    }

    private static int adapterCount(MsgListActivity list) {
        // Adapter changes posted to the main looper, such as a live push or a delete, are applied
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static View row(MsgListActivity list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewByPosition returns null for a position that is not laid out, and rowText would
        // then fail with a NullPointerException.
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(i);
    }

    private static String rowText(MsgListActivity list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger put down at (x, y), moved to each of moveTo's x in turn, and lifted there. */
    private static void touch(View v, int x, int y, int... moveTo) {
        // The down, the moves and the up share one downTime, so the view sees them as a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int last = x;
        for (int to : moveTo) {
            for (int step = 1; step <= 4; step++) {
                // Each target is reached in four even steps from x. For example, x 100 to 20 moves
                // through 80, 60, 40 and 20, ten milliseconds apart; the up event is sent at the
                // last position.
                last = x + (to - x) * step / 4;
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, last, y, 0));
            }
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, last, y, 0));
    }

    private static void pullToRefresh(MsgListActivity list) throws Exception {
        // What SwipeRefreshLayout calls once the user's pull passes its trigger distance.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

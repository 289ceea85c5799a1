/*
 * Robolectric tests of the friends screens, driven through the UI from a real login against
 * StubServers. The servers are restarted before every test so platform changes don't carry over.
 * Each test opens screens by building the activity from the intent the previous screen recorded,
 * taps views and waits for background replies with waitFor. It then checks both the rows on screen
 * and the platform's own friend rows, which friends and friendRow read over HTTP. The Contacts
 * provider feeds the contact picker, and comesOnline sends a raw SIP REGISTER over UDP so that a
 * friend shows as online.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentelin.domain.ContactInfo;
import com.rentelin.help.CharacterParser;
import com.rentelin.help.PinyinComparator;
import com.tj.telecom.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServers;

/** Friends and contacts: the list, requests, delete, adding by phone and from the phone's contacts. */
public class FriendsTest extends AppTest {

    /** Each test starts from the seed: zhangsan has lisi01 (remark 小李) and a request from wangwu (王五). */
    @Before
    public void freshPlatform() {
        // The class-level start in AppTest has already run. Stopping and starting again brings
        // back the seed data each test expects after earlier tests changed it.
        StubServers.stop();
        StubServers.start();
    }

    @Test
    public void listShowsPlatformFriendsAndRefreshes() throws Exception {
        // Registering this SIP id before login makes one friend show as 在线 on the first page.
        // Tests that skip this see 小李 as 离线.
        comesOnline("34020000001310000002");
        MyFriendActivity friends = openFriends(loginAsZhangsan()).get();
        assertEquals(Arrays.asList("小李 在线", "王五 离线"), rows(friends));
        // Child 0 is the header row that opens the request list, not a friend.
        assertEquals("新的朋友", text(list(friends).getChildAt(0), R.id.tv_friend_name));
        assertEquals(friends.getString(R.string.this_is_all), text(friends, R.id.tv_footer_tips));

        // Changes the remark on platform row 3 without the app knowing. Only a refresh can show
        // the change, so after the pull the list must show 王工 where 王五 was.
        platform("/Friend/setFriendRemark?id=3&remark=%E7%8E%8B%E5%B7%A5");
        pullToRefresh(friends);
        waitFor(() -> rows(friends).contains("王工 离线"));
        assertEquals(Arrays.asList("小李 在线", "王工 离线"), rows(friends));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twenty iterations (i = 10 to 29) each register a user and call addFriend with
        // 13800000001. Together with the seed's two rows, the list must then hold 22 friends.
        for (int i = 10; i < 30; i++) {
            platform("/UserMgr/register?username=user" + i + "&password=x&cid=1&telephone=139000000" + i);
            platform("/Friend/addFriend?uid=" + (i - 6) + "&telephone=13800000001");
        }
        MyFriendActivity friends = openFriends(loginAsZhangsan()).get();
        RecyclerView list = list(friends);
        // The first page holds 20 friend rows plus the header and footer. The second page adds the
        // remaining 2 friends, giving 24.
        assertEquals(20 + 2, list.getAdapter().getItemCount());
        long swipe = 0;
        // Tries at most 20 swipes. It stops once the footer's progress bar shows or the item count
        // has already changed, and keeps the duration of the last swipe for the check below.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 22 && !loading(friends); i++) {
            long start = System.nanoTime();
            swipeUp(list);
            swipe = System.nanoTime() - start;
        }
        // the footer shows the load at once and the screen is not held while the page is asked for
        assertTrue(loading(friends));
        // 3_000_000_000 ns is 3 s. The swipe that started loading must return quickly, which would
        // fail if the page request ran on the main thread.
        assertTrue(swipe < 3_000_000_000L);
        // Advances the main looper's clock by 3 seconds so delayed posts run while the page is
        // still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // swiping again while that page is on its way asks for no other page
        swipeUp(list);
        // If the extra swipe had started a second page request, the later checks would see more
        // than 24 items.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A real sleep followed by idle gives any stray second request time to arrive before the
        // count is checked again.
        Thread.sleep(1000);
        idle();
        assertEquals(24, list.getAdapter().getItemCount());
        // Scrolling to the last position binds the footer, which by then must say the list is
        // complete.
        list.scrollToPosition(23);
        idle();
        assertEquals(friends.getString(R.string.this_is_all), text(friends, R.id.tv_footer_tips));
        assertTrue(rows(friends).containsAll(Arrays.asList("user28 离线", "user29 离线")));
    }

    @Test
    public void acceptReachesPlatformAndBackUpdatesList() throws Exception {
        ActivityController<MyFriendActivity> friends = openFriends(loginAsZhangsan());
        ActivityController<NewFriendActivity> requests = openRequests(friends);
        ListView rows = (ListView) requests.get().findViewById(R.id.lv_my_friend);
        assertEquals("王五", text(rows.getChildAt(0), R.id.tv_friend_name));
        rows.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 0);
        // Accepting sets isreceive to 1 on both rows of the pair between uid 1 and uid 3.
        assertEquals(1, friendRow(1, 3).getIntValue("isreceive"));
        assertEquals(1, friendRow(3, 1).getIntValue("isreceive"));

        // Back finishes the request screen with RESULT_OK and isConfirm true, which is what makes
        // the friend list reload.
        requests.get().findViewById(R.id.iv_left).performClick();
        assertTrue(requests.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(requests.get()).getResultCode());
        Intent result = shadowOf(requests.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("isConfirm", false));
        // The two activities were built separately, so Robolectric does not pass the result
        // between them. The result is handed to the friend list by hand, paired with the
        // start-for-result it recorded.
        shadowOf(friends.get()).receiveResult(shadowOf(friends.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
        // 王五 has joined as a friend. 小李 shows 离线 because this test made no SIP registration.
        assertEquals(Arrays.asList("小李 离线", "王五 离线"), rows(friends.get()));
    }

    @Test
    public void rejectShowsItsStateAndARefusalShowsTheFailure() throws Exception {
        // A second user is registered and calls addFriend, so the request list shows two rows.
        platform("/UserMgr/register?username=zhaoliu&password=x&cid=1&telephone=13900000006");
        platform("/Friend/addFriend?uid=4&telephone=13800000001");
        ActivityController<NewFriendActivity> requests = openRequests(openFriends(loginAsZhangsan()));
        ListView rows = (ListView) requests.get().findViewById(R.id.lv_my_friend);
        assertEquals(2, rows.getAdapter().getCount());

        rows.getChildAt(0).findViewById(R.id.btn_reject).performClick();
        waitFor(() -> text(rows.getChildAt(0), R.id.tv_friend_status).equals("已拒绝"));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btn_accept).getVisibility());
        // Rejecting leaves isreceive 3 on uid 1's row and 4 on uid 3's row.
        assertEquals(3, friendRow(1, 3).getIntValue("isreceive"));
        assertEquals(4, friendRow(3, 1).getIntValue("isreceive"));

        // The other side withdraws before the answer arrives: the platform refuses it.
        platform("/Friend/deleteFriend?uid=4&fid=1");
        // The other side withdrew this request, so the platform refuses the accept. The app shows
        // accept_fail and keeps both rows.
        rows.getChildAt(1).findViewById(R.id.btn_accept).performClick();
        waitFor(() -> requests.get().getString(R.string.accept_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void deleteAfterTheDialogDropsTheFriend() throws Exception {
        MyFriendActivity friends = openFriends(loginAsZhangsan()).get();
        View lisi = list(friends).getChildAt(1);
        assertEquals("小李", text(lisi, R.id.tv_friend_name));

        // mButton2 closes the dialog without deleting: uid 1 still holds two friend rows.
        deleteViaPopup(lisi).findViewById(R.id.mButton2).performClick();
        idle();
        assertEquals(2, friends(1).size());

        Dialog dialog = deleteViaPopup(lisi);
        // The prompt names the friend by user name, 李四, not by the remark 小李 shown in the row.
        assertEquals("是否删除好友\"李四\"", ((TextView) dialog.findViewById(R.id.mTvContext)).getText().toString());
        dialog.findViewById(R.id.mButton1).performClick();
        waitFor(() -> rows(friends).equals(Collections.singletonList("王五 离线")));
        // The deletion removes the friendship on both sides.
        assertNull(friendRow(1, 2));
        assertNull(friendRow(2, 1));
    }

    @Test
    public void aRegisteredNumberIsInvitedAndTheFriendSeesTheRequest() throws Exception {
        MainActivity main = loginAs("lisi01", "654321");
        ActivityController<AddUserActivity> add = openAddUser(openFriends(main));
        ActivityController<InviteUserActivity> invite = lookUp(add, "13800000003");
        // The lookup found a registered user, so the screen shows the number, the user name and
        // the registered status.
        assertEquals("手机号码：13800000003", text(invite.get(), R.id.tv_phone_num));
        assertEquals("wangwu", text(invite.get(), R.id.tv_user_name));
        assertEquals(invite.get().getString(R.string.friend_register), text(invite.get(), R.id.tv_invite_status));

        invite.get().findViewById(R.id.invite_btn).performClick();
        // Inviting returns to the friend list and leaves a pending pair of rows: isreceive 0 on
        // the inviter's side and 2 on the invitee's.
        assertEquals(MyFriendActivity.class.getName(), next(invite).getComponent().getClassName());
        assertEquals(invite.get().getString(R.string.invite_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(0, friendRow(2, 3).getIntValue("isreceive"));
        assertEquals(2, friendRow(3, 2).getIntValue("isreceive"));
    }

    @Test
    public void theNumberRuleAndAnUnregisteredNumber() throws Exception {
        ActivityController<AddUserActivity> add = openAddUser(openFriends(loginAsZhangsan()));
        EditText phone = (EditText) add.get().findViewById(R.id.et_phone);
        // The rejected inputs are empty, a number starting 12, ten digits, twelve digits, and a
        // letter in the eleventh place. Each must give the format toast and start no screen.
        for (String bad : new String[] {"", "12800000003", "1380000000", "138000000031", "1380000000a"}) {
            // Clears the toast record so the check sees only the toast from this tap.
            ShadowToast.reset();
            phone.setText(bad);
            add.get().findViewById(R.id.add_btn).performClick();
            assertEquals(bad, "手机格式不正确", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(add.get()).getNextStartedActivity());
        }

        // A registered number first, then an unregistered one from the same screen.
        lookUp(add, "13800000002");
        // The second lookup runs from the same add screen. The unregistered number hides the user
        // name and shows the unregistered status.
        ActivityController<InviteUserActivity> invite = lookUp(add, "13912345678");
        assertEquals(invite.get().getString(R.string.friend_unregister), text(invite.get(), R.id.tv_invite_status));
        assertEquals(View.GONE, invite.get().findViewById(R.id.tv_user_name).getVisibility());
        invite.get().findViewById(R.id.invite_btn).performClick();
        assertEquals("走未注册逻辑，短信网关还没开", ShadowToast.getTextOfLatestToast());
        // Nothing reached the platform: uid 1 still has two friend rows.
        assertEquals(2, friends(1).size());
    }

    @Test
    public void pickANumberFromThePhonesContacts() throws Exception {
        // Registers the Contacts provider under the contacts authority, so the picker's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ActivityController<AddUserActivity> add = openAddUser(openFriends(loginAsZhangsan()));
        add.get().findViewById(R.id.iv_pick_phone).performClick();
        Intent pick = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChooseContactsActivity.class.getName(), pick.getComponent().getClassName());
        ChooseContactsActivity contacts = Robolectric.buildActivity(ChooseContactsActivity.class, pick).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Names sort in pinyin letter order, with 110 last under #. The entry with a number but no
        // name does not appear, though the hint counts all 8 raw contacts.
        assertEquals(Arrays.asList("阿强", "Bob", "李四", "王五", "张三", "赵六", "110"), names(list));
        EditText filter = (EditText) contacts.findViewById(R.id.filter_edit);
        assertEquals("在8位联系人中搜索", filter.getHint().toString());

        // Each search must leave exactly one match. The searches go by Chinese character, full
        // pinyin, upper-case initials, part of the number, and an English name.
        String[][] searches = {{"王", "王五"}, {"li", "李四"}, {"ZS", "张三"}, {"0000003", "王五"}, {"b", "Bob"}};
        for (String[] search : searches) {
            filter.setText(search[0]);
            idle();
            assertEquals(search[0], Collections.singletonList(search[1]), names(list));
        }
        // A search with no match empties the list and shows the no-contacts layout.
        filter.setText("xyz");
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.title_layout_no_friends).getVisibility());

        filter.setText("wang");
        idle();
        // Picking a contact finishes the picker with that contact's number as its result.
        list.getChildAt(0).findViewById(R.id.add_btn).performClick();
        assertTrue(contacts.isFinishing());
        // The picker was built separately, so its result is passed to the add screen by hand. The
        // add screen then fills et_phone from it.
        shadowOf(add.get()).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("13800000003", ((EditText) add.get().findViewById(R.id.et_phone)).getText().toString());

        // a contact with no number gives the add screen's own format message
        filter.setText("zhao");
        idle();
        list.getChildAt(0).findViewById(R.id.add_btn).performClick();
        shadowOf(add.get()).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        add.get().findViewById(R.id.add_btn).performClick();
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addUnregisteredFriendScreenOpens() throws Exception {
        loginAsZhangsan();
        // The screen is built directly rather than reached by navigation. Only its title bar and
        // back button are checked.
        Activity screen = Robolectric.buildActivity(AddUnRegisterFriendsActivity.class).setup().get();
        assertEquals("添加未注册好友", text(screen, R.id.tv_title));
        assertEquals("下一步", text(screen, R.id.tv_right));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_right).getVisibility());
        screen.findViewById(R.id.iv_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pinyinOrderPutsLettersFirstAndHashLast() {
        CharacterParser parser = CharacterParser.getInstance();
        // getSelling joins the pinyin of each Chinese character and keeps other characters as they
        // are.
        assertEquals("zhangsana", parser.getSelling("张三a"));
        // With false, contains matches initials such as zs. With true, it matches inside the full
        // pinyin ignoring case, so ANGS matches zhangsan but zs does not.
        assertTrue(parser.contains("张三", "zs", false));
        assertFalse(parser.contains("张三", "zs", true));
        assertTrue(parser.contains("张三", "ANGS", true));
        List<ContactInfo> list = new ArrayList<>();
        for (String letters : new String[] {"#", "Z", "A", "#", "M"}) {
            ContactInfo c = new ContactInfo();
            c.setSortLetters(letters);
            list.add(c);
        }
        Collections.sort(list, new PinyinComparator());
        List<String> sorted = new ArrayList<>();
        for (ContactInfo c : list) {
            sorted.add(c.getSortLetters());
        }
        // Letters sort alphabetically, and # goes after every letter.
        assertEquals(Arrays.asList("A", "M", "Z", "#", "#"), sorted);
    }

    /** The phone's contacts as the host's provider gives them: raw contacts and their data rows. */
    public static class Contacts extends ContentProvider {
        /**
         * The index is the contact id. Row 3 has a number but no name, and row 7 has a name but no
         * number; the order here is not the display order.
         */
        static final String[][] PEOPLE = {{"张三", "13800000001"}, {"110", "110"}, {"王五", "13800000003"},
                {null, "13700000000"}, {"李四", "13800000002"}, {"Bob", "15500000001"}, {"阿强", "18600000001"}, {"赵六", null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection, and MatrixCursor rejects rows of the
            // wrong length. So the app's projection must match each row: one column for raw
            // contacts, then value and mime type for data rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The raw_contacts query lists the ids. Any other query is treated as a data query for
            // the id in args[0].
            if (uri.getPath().equals("/raw_contacts")) {
                for (int i = 0; i < PEOPLE.length; i++) {
                    cursor.addRow(new Object[] {String.valueOf(i)});
                }
            } else {
                String[] person = PEOPLE[Integer.parseInt(args[0])];
                // A missing field yields no row, so the app sees a contact with only a name or
                // only a number.
                if (person[1] != null) {
                    cursor.addRow(new Object[] {person[1], "vnd.android.cursor.item/phone_v2"});
                }
                if (person[0] != null) {
                    cursor.addRow(new Object[] {person[0], "vnd.android.cursor.item/name"});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** My tab, then 我的好友, as a user opens the list; waits for the platform's first page. */
    private ActivityController<MyFriendActivity> openFriends(MainActivity main) throws Exception {
        // Switches to the My tab first; the idle lets the tab show before 我的好友 is tapped.
        main.findViewById(R.id.rl_tab_my).performClick();
        idle();
        main.findViewById(R.id.rl_my_friend).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFriendActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyFriendActivity> friends = Robolectric.buildActivity(MyFriendActivity.class, intent).setup();
        // Past the header and the footer: the first page has come.
        waitFor(() -> list(friends.get()).getAdapter().getItemCount() > 2);
        idle();
        return friends;
    }

    private ActivityController<NewFriendActivity> openRequests(ActivityController<MyFriendActivity> friends) {
        list(friends.get()).getChildAt(0).findViewById(R.id.tv_friend_name).performClick();
        // peek leaves the recorded start in place. acceptReachesPlatformAndBackUpdatesList later
        // takes it to return its result.
        Intent intent = shadowOf(friends.get()).peekNextStartedActivityForResult().intent;
        assertEquals(NewFriendActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewFriendActivity> requests = Robolectric.buildActivity(NewFriendActivity.class, intent).setup();
        idle();
        return requests;
    }

    private ActivityController<AddUserActivity> openAddUser(ActivityController<MyFriendActivity> friends) {
        friends.get().findViewById(R.id.bt_sure).performClick();
        Intent intent = shadowOf(friends.get()).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddUserActivity.class, intent).setup();
    }

    /** Types a number, taps add and opens the invite screen the lookup leads to. */
    private ActivityController<InviteUserActivity> lookUp(ActivityController<AddUserActivity> add, String number) throws Exception {
        ((EditText) add.get().findViewById(R.id.et_phone)).setText(number);
        add.get().findViewById(R.id.add_btn).performClick();
        // Waits for the background lookup to start the invite screen.
        Intent intent = next(add);
        assertEquals(InviteUserActivity.class.getName(), intent.getComponent().getClassName());
        // The invite screen receives the number in the phoneNum extra.
        assertEquals(number, intent.getStringExtra("phoneNum"));
        return Robolectric.buildActivity(InviteUserActivity.class, intent).setup();
    }

    /** Long-presses the row, taps 删除 in the popup and returns the dialog that asks. */
    private Dialog deleteViaPopup(View row) {
        // The popup is found through the application's shadow. Its first action must be 删除, and
        // tapping it closes the popup and opens the confirm dialog.
        row.performLongClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewGroup actions = (ViewGroup) pop.getContentView().findViewById(R.id.action_layout);
        assertEquals("删除", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        assertFalse(pop.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** What the pull gesture ends in: the spinner shows and the layout calls its listener (the gesture's animation does not run here). */
    private void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it lets
        // the test call onRefresh as the finished gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing alone does not notify the listener, so the listener is also called
        // directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A slow drag upwards over the list, so the list ends the gesture at rest. */
    private static void swipeUp(RecyclerView list) {
        // Starts 10 px above the list's bottom and moves up 30 px each second for ten seconds,
        // then lifts 300 px up at 12 s. The slow pace gives no fling, so the list stops where the
        // finger does.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, x, y - 300, 0));
        idle();
    }

    private static boolean loading(Activity friends) {
        View progress = friends.findViewById(R.id.progress_bar);
        // The footer may be absent from the layout, so a missing progress bar counts as not
        // loading.
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    private static RecyclerView list(Activity friends) {
        return (RecyclerView) friends.findViewById(R.id.recycler_view);
    }

    /** The friend rows on screen: name and state. */
    private static List<String> rows(Activity friends) {
        RecyclerView list = list(friends);
        List<String> rows = new ArrayList<>();
        // Reads laid-out children only. Children without tv_friend_status, such as the header, are
        // left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View status = list.getChildAt(i).findViewById(R.id.tv_friend_status);
            if (status != null) {
                rows.add(text(list.getChildAt(i), R.id.tv_friend_name) + " " + ((TextView) status).getText());
            }
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads laid-out children only, so it returns what is on screen rather than every adapter
        // item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name_tv));
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A friend's phone registers with the SIP center, as the app does when its user logs in. */
    private static void comesOnline(String sipId) throws Exception {
        // A minimal SIP REGISTER from port 5999 to the SIP center on 5060. The SIP id serves as
        // Call-ID and as the branch suffix, and Contact points back at port 5999.
        String register = "REGISTER sip:127.0.0.1:5060 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:5999;branch=z9hG4bK" + sipId
                + "\r\nFrom: <sip:" + sipId + "@127.0.0.1>;tag=1\r\nTo: <sip:" + sipId + "@127.0.0.1>\r\nCall-ID: " + sipId
                + "\r\nCSeq: 1 REGISTER\r\nContact: <sip:" + sipId + "@127.0.0.1:5999>\r\nMax-Forwards: 70\r\nExpires: 3600"
                + "\r\nContent-Length: 0\r\n\r\n";
        byte[] bytes = register.getBytes("UTF-8");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Binding port 5999 gives the reply a fixed address. The 5 s timeout makes a missing reply
        // fail the test with an exception instead of hanging.
        try (DatagramSocket socket = new DatagramSocket(5999, loopback)) {
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(bytes, bytes.length, loopback, 5060));
            byte[] reply = new byte[2048];
            socket.receive(new DatagramPacket(reply, reply.length));
            // Only the status line is checked: the center must answer 200.
            assertTrue(new String(reply, "UTF-8").startsWith("SIP/2.0 200"));
        }
    }

    /** The friend rows the platform holds for a user. */
    private static JSONArray friends(int uid) throws Exception {
        // pageSize=100 returns in one page all the rows these tests create.
        return JSON.parseObject(platform("/Friend/getFriends?pageSize=100&uid=" + uid)).getJSONObject("data").getJSONArray("list");
    }

    private static JSONObject friendRow(int uid, int fid) throws Exception {
        for (Object o : friends(uid)) {
            // fid is compared as a string, so it matches whether the JSON holds a number or text.
            // A null result means no row, which the delete test relies on.
            if (((JSONObject) o).getString("fid").equals(String.valueOf(fid))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String platform(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8380/xt-aqm-sm" + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token, so next returns all of it.
            return s.useDelimiter("\\A").next();
        }
    }
}

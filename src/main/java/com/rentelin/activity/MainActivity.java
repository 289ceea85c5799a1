package com.rentelin.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.MsgInfoPreview;
import com.rentelin.domain.UpDateURL;
import com.rentelin.fragment.HatFragment;
import com.rentelin.fragment.HomePageFragment;
import com.rentelin.fragment.ManagerFragment;
import com.rentelin.fragment.MapFragment;
import com.rentelin.fragment.MsgFragment;
import com.rentelin.fragment.MyFragment;
import com.rentelin.http.HttpUpdateSever;
import com.rentelin.sip.SipManager;
import com.rentelin.util.BadgeUtil;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the bottom tab bar. Each tab shows one fragment in R.id.tabcontent, and the tab's view id
 * is recorded in mOldId so a repeated tap on the open tab does nothing.
 */
public class MainActivity extends BaseActivity {

    public FragmentManager mFragmentManager;

    private HomePageFragment hpFragment;
    private MapFragment mFragmentMap;
    private HatFragment mFragmentHat;
    private MsgFragment mFragmentMsg;
    private ManagerFragment mFragmentMan;
    private MyFragment mFragmentMy;

    private TextView tv_title;

    private View tabMsgView, tabMapView, tabManagerView, tabMyView;

    private RelativeLayout rlTabHome;
    private TextView tvTabHome;

    private int mOldId;

    private LinearLayout layout_main;

    private TextView msgNumTv;

    private int pushMsg;

    private ArrayList<MsgInfoPreview> msgInfoPreviewList = new ArrayList<>();//消息预览集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView calls updateFragment, which needs
        // mFragmentManager and hpFragment. getPreviewMsg runs last because its callback writes to
        // msgNumTv and checks mFragmentMsg.
        super.onCreate(savedInstanceState);
        MyLogger.hLog().i("ActivityMain onCreate");
        setContentView(R.layout.activity_main);
        initTop();
        setTitle("首页");
        initData();
        initView();
        getUpdateServer();
        getPreviewMsg();
        if (!ConstantsValues.LOGIN_SUCC) {
            setNofity(getString(R.string.server_error));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A value of 100 (back from a message opened from a notification) switches to the message
        // tab.
        pushMsg = intent.getIntExtra("pushMsg", 0);
        MyLogger.hLog().i("pushMsg:" + pushMsg);
        displayFragment();

    }

    /**
     * Setting mOldId makes a later tap on the message tab a no-op while this tab is open.
     */
    public void showMsgFragment() {
        setTitle("消息");
        setRightText(null);
        mOldId = R.id.rl_tab_msg;
        rlTabHome.setSelected(false);
        tabMsgView.setSelected(true);
        tabMapView.setSelected(false);
        tabManagerView.setSelected(false);
        tabMyView.setSelected(false);
        updateFragment(mFragmentMsg);
    }


    private void displayFragment() {
        if (pushMsg == 100) {
            setTitle("消息");
            setRightText(null);
            mOldId = R.id.rl_tab_msg;
            rlTabHome.setSelected(false);
            tabMsgView.setSelected(true);
            tabMapView.setSelected(false);
            tabManagerView.setSelected(false);
            tabMyView.setSelected(false);
            updateFragment(mFragmentMsg);
        }
    }

    @Override
    public void receiveOutLine() {
        super.receiveOutLine();
        initNotify();
    }

    private void getPreviewMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
        String previewMsgUrl = ConstantsValues.getHttpUrl("/Message/getPreviewMessage");
        OkHttpUtil.post(previewMsgUrl, params, getPreviewMsgCallback);
    }

    /**
     * onResponse parses the reply, and onUpdateUi then builds the badge count from
     * msgInfoPreviewList.
     */
    OkHttpUtil.HttpCallback getPreviewMsgCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
            //解析预览消息
            msgInfoPreviewList = JsonUtil.parseJsonToMsgInfoPreview(response);
        }

        @Override
        public void onUpdateUi(boolean success, String response) {
            MyLogger.hLog().i("success：" + success);
            if (success) {
                // Sums the unread count of every preview. Previews of 3, 0 and 2 give 5, which
                // also becomes the global unread count.
                int unreadMsgNum = 0;
                for (int i = 0; i < msgInfoPreviewList.size(); i++) {
                    MsgInfoPreview msgInfoPreview = msgInfoPreviewList.get(i);
                    unreadMsgNum += msgInfoPreview.unReadCount;
                }
                ConstantsValues.gUnReadMsgNum = unreadMsgNum;
                // true lets setMsgNum reload whichever of the message or home fragments is
                // visible.
                setMsgNum(ConstantsValues.gUnReadMsgNum, true);
            } else {
                // The list is cleared first so repeated failures rebuild it from the database
                // rather than adding onto earlier entries.
                msgInfoPreviewList.clear();
                /*从本地查询消息预览，unread传0*/
                List<CommonMsgTable> unReadNotifyMsgs = DbOperatorUtil.isReadCommonMsgQuery(MainActivity.this, 0, 0);
                List<CommonMsgTable> unReadAlarmMsgs = DbOperatorUtil.isReadCommonMsgQuery(MainActivity.this, 2, 0);
                List<CommonMsgTable> unReadUrgencyMsgs = DbOperatorUtil.isReadCommonMsgQuery(MainActivity.this, 4, 0);
                // Each of the types 0, 2 and 4 adds at most one preview. That preview is the first
                // unread row, and its count is the number of unread rows of that type.
                if (unReadNotifyMsgs.size() > 0) {//取最新一条消息 ,总数取数据库unread为0的列表大小
                    CommonMsgTable msgTable = unReadNotifyMsgs.get(0);
                    MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                    msgInfoPreview.unReadCount = unReadNotifyMsgs.size();
                    msgInfoPreviewList.add(msgInfoPreview);
                } else {//未读为零，查询数据库取最新一条(最新一条已读)
                    // With nothing unread, the first stored row of the type is shown instead. Its
                    // unReadCount keeps whatever the MsgInfoPreview constructor set.
                    List<CommonMsgTable> notifyMsgs = DbOperatorUtil.commonMsgQuery(MainActivity.this, 0);
                    if (notifyMsgs.size() > 0) {
                        CommonMsgTable msgTable = notifyMsgs.get(0);
                        MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                        msgInfoPreviewList.add(msgInfoPreview);
                    }
                }
                if (unReadAlarmMsgs.size() > 0) {
                    CommonMsgTable msgTable = unReadAlarmMsgs.get(0);
                    MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                    msgInfoPreview.unReadCount = unReadAlarmMsgs.size();
                    msgInfoPreviewList.add(msgInfoPreview);
                } else {//未读为零，查询数据库取最新一条(最新一条已读)
                    List<CommonMsgTable> alarmMsgs = DbOperatorUtil.commonMsgQuery(MainActivity.this, 2);
                    if (alarmMsgs.size() > 0) {
                        CommonMsgTable msgTable = alarmMsgs.get(0);
                        MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                        msgInfoPreviewList.add(msgInfoPreview);
                    }
                }
                if (unReadUrgencyMsgs.size() > 0) {//取最新一条消息
                    CommonMsgTable msgTable = unReadUrgencyMsgs.get(0);
                    MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                    msgInfoPreview.unReadCount = unReadUrgencyMsgs.size();
                    msgInfoPreviewList.add(msgInfoPreview);
                } else {//未读为零，查询数据库取最新一条(最新一条已读)
                    List<CommonMsgTable> urgencyMsgs = DbOperatorUtil.commonMsgQuery(MainActivity.this, 4);
                    if (urgencyMsgs.size() > 0) {
                        CommonMsgTable msgTable = urgencyMsgs.get(0);
                        MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgTable);
                        msgInfoPreviewList.add(msgInfoPreview);
                    }
                }

                // With 3 notify, 1 alarm and 2 urgency unread rows, the badge shows 6. This path
                // leaves gUnReadMsgNum untouched.
                int unreadCont2 = 0;
                for (int i = 0; i < msgInfoPreviewList.size(); i++) {
                    unreadCont2 = unreadCont2 + (msgInfoPreviewList.get(i).unReadCount);
                }
                MyLogger.hLog().i("unreadCont2:" + unreadCont2);
                // false keeps the visible fragments from reloading on this offline count.
                setMsgNum(unreadCont2, false);
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };

    private void getUpdateServer() {
        OkHttpUtil.get(new HttpUpdateSever(), new OkHttpUtil.HttpDataCallback<UpDateURL>() {
            @Override
            public void onResponseBean(UpDateURL bean) {
                super.onResponseBean(bean);
                // A null bean leaves the previous ConstantsValues.updateUrl in place.
                if (bean != null) {
                    ConstantsValues.updateUrl = bean.upgradeURL;

                }


            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);

            }
        });
    }

    public void refreshHat() {
        if (mFragmentHat != null) {
            mFragmentHat.refreshList();
        }
    }

    @Override
    protected void onLogin(boolean loginSuccess, String msg) {
        MyLogger.hLog().i("loginSuccess" + loginSuccess + " msg:" + msg);
        initNotify(loginSuccess);
        // Fragments get the result only while attached to this activity.
        if (mFragmentHat != null && mFragmentHat.isAdded()) {
            mFragmentHat.onLoginSuccess(loginSuccess);
        }
        if (hpFragment != null && hpFragment.isAdded()) {
            hpFragment.onLoginSuccess(loginSuccess);
        }
        updateStatusUi();
        boolean loginSuc = XTApplication.sp.getBoolean(ConstantsValues.LOGINFLAG, false);
        // Returns to the login screen only when the message equals the password-error string and
        // no login flag is saved. Any other failure stays on this screen.
        if (msg != null && msg.equals(getString(R.string.psw_error)) && !loginSuc) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHat();
        MyLogger.logE("bye", "SipManager.sessionList:" + SipManager.sessionList);
        MyLogger.hLog().i("onResume");

    }

    private void initData() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentMap = new MapFragment();
        mFragmentHat = new HatFragment();
        mFragmentMsg = new MsgFragment();
        mFragmentMan = new ManagerFragment();
        mFragmentMy = new MyFragment();
        hpFragment = new HomePageFragment();

        // Turns the speakerphone on for the whole session as soon as this activity is created.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    protected void retryRegisterSip() {
        refreshHat();
    }

    /**
     * Pops every back stack entry before the replace, so switching tabs never leaves pages from
     * the previous tab to return to. The fragment is tagged with its simple class name.
     */
    private void updateFragment(Fragment fragment) {
        int count = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            mFragmentManager.popBackStack();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.tabcontent, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    private View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tapping the tab that is already open is ignored, so its fragment is not replaced
            // again.
            if (id == mOldId) {
            }

            if (id != mOldId) {
                switch (id) {
                    case R.id.rl_tab_home:
                        setTitle("首页");
                        setRightText(null);
                        mOldId = R.id.rl_tab_home;

                        updateFragment(hpFragment);
                        rlTabHome.setSelected(true);
                        tabMsgView.setSelected(false);
                        tabMapView.setSelected(false);
                        tabManagerView.setSelected(false);
                        tabMyView.setSelected(false);
                        break;
                    case R.id.rl_tab_msg:
                        setTitle("消息");
                        setRightText(null);
                        mOldId = R.id.rl_tab_msg;
                        rlTabHome.setSelected(false);
                        tabMsgView.setSelected(true);
                        tabMapView.setSelected(false);
                        tabManagerView.setSelected(false);
                        tabMyView.setSelected(false);
                        updateFragment(mFragmentMsg);
                        break;
                    case R.id.rl_tab_map:
                        setTitle("巡查");
                        setRightText(null);
                        mOldId = R.id.rl_tab_map;
                        rlTabHome.setSelected(false);
                        tabMapView.setSelected(true);
                        tabMsgView.setSelected(false);
                        tabManagerView.setSelected(false);
                        tabMyView.setSelected(false);
                        updateFragment(mFragmentMap);
                        break;
                    case R.id.rl_tab_manager:
                        setTitle("管理");
                        // Only the manager tab shows a right-hand text, an empty one with an arrow
                        // drawable. The other tabs pass null.
                        setRightText("");
                        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_arrow), null);
                        mOldId = R.id.rl_tab_manager;
                        rlTabHome.setSelected(false);
                        tabManagerView.setSelected(true);
                        tabMsgView.setSelected(false);
                        tabMapView.setSelected(false);
                        tabMyView.setSelected(false);
                        updateFragment(mFragmentMan);
                        break;
                    case R.id.rl_tab_my:
                        setTitle("我的");
                        setRightText(null);
                        mOldId = R.id.rl_tab_my;
                        rlTabHome.setSelected(false);
                        tabMyView.setSelected(true);
                        tabMsgView.setSelected(false);
                        tabMapView.setSelected(false);
                        tabManagerView.setSelected(false);
                        updateFragment(mFragmentMy);
                        break;

                }
            }

        }
    };

    private void initView() {
        tabMsgView = findViewById(R.id.rl_tab_msg);
        tabMapView = findViewById(R.id.rl_tab_map);
        tabManagerView = findViewById(R.id.rl_tab_manager);
        tabMyView = findViewById(R.id.rl_tab_my);
        msgNumTv = (TextView) findViewById(R.id.tv_msg_num);

        tabMapView.setOnClickListener(mOnClick);
        tabMsgView.setOnClickListener(mOnClick);
        tabManagerView.setOnClickListener(mOnClick);
        tabMyView.setOnClickListener(mOnClick);

        tvTabHome = (TextView) findViewById(R.id.tv_tab_home);
        rlTabHome = (RelativeLayout) findViewById(R.id.rl_tab_home);
        // The home tab starts selected and its fragment is attached right away.
        rlTabHome.setSelected(true);
        rlTabHome.setOnClickListener(mOnClick);

        updateFragment(hpFragment);

        layout_main = (LinearLayout) findViewById(R.id.layout_main);
    }

    @Override
    protected void onStatusChanged(String sipId) {
        refreshHat();
        // mFragmentHat is created in initData, so it is non-null here and only needs the attached
        // check.
        if (mFragmentHat.isAdded()) {
            mFragmentHat.onStatusChanged(sipId);
        }
        if (hpFragment != null && hpFragment.isAdded()) {
            hpFragment.onStatusChanged(sipId);
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE for the bottom tab layout.
     */
    public void showBottom(int visible) {
        layout_main.setVisibility(visible);
    }

    @Override
    public void setMsgNum(int unreadMsgNum, boolean isPushMsg) {
        MyLogger.hLog().i("setMsgNum");
        // A count of 0 hides the in-app badge, and the launcher badge is set to the same number.
        if (unreadMsgNum == 0) {
            msgNumTv.setVisibility(View.GONE);
        } else {
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText(String.valueOf(unreadMsgNum));
        }
        //设置应用角标
        BadgeUtil.setBadgeCount(context, unreadMsgNum);

        // The message page takes precedence. The home preview reloads only when the message page
        // is not visible, and neither reloads unless isPushMsg is true.
        if (mFragmentMsg.isVisible()) {//如果消息页面可见
            //推送请求最新，否则不更新
            if (isPushMsg) {
                mFragmentMsg.mRefreshListener.onRefresh();
            }
        } else if (hpFragment.isVisible()) {//如果首页可见
            if (isPushMsg) {//消息页面不可见，推送消息为真,更新预览
                hpFragment.getPreviewMsg();
            }
        }
    }


    // 再按一次退出
    private long lastExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. A first press at t and a second at t+1500 ms
            // exits, while a second at t+2500 ms only shows the toast again.
            if (System.currentTimeMillis() - lastExitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                lastExitTime = System.currentTimeMillis();
            } else {
                // The flags are set before SIP unregisters and all activities finish.
                ConstantsValues.isLoginSuccess = false;
                ConstantsValues.isSipLogout = true;
                ConstantsValues.isQuit = true;
                SipManager.unregister();
                finishAllActivity();
            }
            // Back is always consumed here, so it never reaches the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

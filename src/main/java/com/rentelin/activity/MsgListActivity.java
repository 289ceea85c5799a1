/*
 * Lists the stored messages of one category, chosen by the msgType extra (0 notice, 4 urgent
 * notice, 2 alarm), and lets the user open, delete or receive new ones. The data comes from the
 * local database. onCreate and each pull-to-refresh reset paging and call loadMsgFromDb, and
 * onResume reloads as well, so the shared msgs list is rebuilt from the database each time. A
 * swipe delete removes the row from the database and the adapter, then posts a status change to
 * the server. Server paging callbacks built on mPageIndex, PAGE_SIZE and lastPage sit alongside
 * and are driven by OkHttpUtil posts.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.adapter.MsgListAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.CommonMsgInfoEntityPage;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.interf.OnSlideItemClickListener;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;
import com.rentelin.view.ItemRemoveRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MsgListActivity extends MyBaseActivity {

    /**
     * Hides Activity.RESULT_OK (-1) inside this class, so any RESULT_OK written here means 100.
     */
    public static final int RESULT_OK = 100;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static final int REQUEST_GET_NEW_FRIEND = 1;

    private ItemRemoveRecyclerView mMsgRecyclerView;

    private MsgListAdapter mMsgAdapter;

    private View mFooterView;
    private ProgressBar mProgressBar;
    private TextView mFooterTips;
    /**
     * 1-based page number sent as currentPage. A refresh resets it to 1, and a failed page request
     * steps it back by one.
     */
    private int mPageIndex = 1;
    public static final int PAGE_SIZE = 100;

    /**
     * Passed to the adapter with each data set. A refresh sets it to -101, the same value
     * loadMsgFromDb passes directly.
     */
    private int mUpdateType;
    /**
     * Page number of the final server page. While it is -1 it never equals mPageIndex, so the
     * end-of-list footer text stays hidden until it is set.
     */
    public int lastPage = -1;
    private ArrayList<CommonMsgTable> msgs = new ArrayList<CommonMsgTable>();//通用消息数据
    private Call call;
    private boolean isLoading = false;
    private View noDataRl;
    private TextView noDataTv;
    private int msgType;//来自哪个界面的消息
    private CommonMsgInfoEntityPage msgInfoEntityPage;
    private CommonMsgTable currentMsgTable;
    /**
     * 100 means the screen was opened from a notification; clickBack checks it.
     */
    private int pushMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        // The order matters. initView creates noDataTv and the recycler view, which initFooterView
        // uses as its inflate parent and initData fills, and the adapter must exist before the
        // first load.
        initView();
        initFooterView();
        initData();
        requestNewMsgs();
    }

    @Override
    protected void setMsgNum(int unReadMsg, boolean isPushMsg) {
        // Reads a shared global message, so that message must be non-null when this runs.
        CommonMsgTable gNewMsgTable = ConstantsValues.gNewMsgTable;
        MyLogger.hLog().i("gNewMsgTable:" + gNewMsgTable);
        // A message of another category is ignored. A matching one is put at the top of the list
        // and the empty view is hidden.
        if (msgType == gNewMsgTable.getType()) {
            msgs.add(0,gNewMsgTable);
            noDataRl.setVisibility(View.GONE);
            mMsgAdapter.setDatas(msgs,mUpdateType);
        }
    }

    //接收上个界面传来的消息类型
    private void initData() {
        Intent intent = getIntent();
        msgType = intent.getIntExtra("msgType",0);
        pushMsg = intent.getIntExtra("pushMsg",0);//判断是否直接从通知点进来的
        noDataTv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.no_msg_status),
                null,null);
        // Any value other than 0, 4 or 2 leaves the title and the empty-state text as the layout
        // defines them.
        if (msgType == 0) {
            setTopTitle(getString(R.string.notify_msg));
            noDataTv.setText(R.string.no_notify_msg);
        } else if (msgType == 4) {
            setTopTitle(getString(R.string.urgency_msg));
            noDataTv.setText(R.string.no_urgency_msg);
        } else if (msgType == 2) {
            setTopTitle(getString(R.string.alarm_msg));
            noDataTv.setText(R.string.no_alarm_msg);
        }
    }

    private void initView() {
        initTop();
        setLeftImage(R.drawable.top_back);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataRl = findViewById(R.id.layout_no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mMsgRecyclerView = (ItemRemoveRecyclerView) findViewById(R.id.recycler_view);
        mMsgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMsgAdapter = new MsgListAdapter(this, new ArrayList<CommonMsgTable>());
        mMsgRecyclerView.setAdapter(mMsgAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        mMsgRecyclerView.setLayoutManager(linearLayoutManager);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mMsgRecyclerView.setOnItemClickListener(new OnSlideItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens a detail screen by the message's own type: 2 opens the alarm detail, while
                // 0 and 4 open the notice detail with the type passed on. Other types do nothing.
                CommonMsgTable msginfo = (CommonMsgTable) mMsgAdapter.getDataByPosition(position);
                if (msginfo.getType() == 2) {
                    Intent intent = new Intent(MsgListActivity.this,AlarmMsgDetailActivity.class);
                    intent.putExtra("commonMsg",msginfo);
                    startActivity(intent);
                } else if (msginfo.getType() == 0){//点击普通通知消息
                    Intent intent = new Intent(MsgListActivity.this,UrgencyNotifyMsgDetailActivity.class);
                    intent.putExtra("commonMsg",msginfo);
                    intent.putExtra("msgType",0);
                    startActivity(intent);
                } else if (msginfo.getType() == 4){//点击紧急通知消息
                    Intent intent = new Intent(MsgListActivity.this,UrgencyNotifyMsgDetailActivity.class);
                    intent.putExtra("commonMsg",msginfo);
                    intent.putExtra("msgType",4);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // The row is captured before it is removed because httpReadMsgType reads its
                // message id from currentMsgTable.
                currentMsgTable = (CommonMsgTable) mMsgAdapter.getDataByPosition(position);
                DbOperatorUtil.deleteCommonMsgTable(MsgListActivity.this,currentMsgTable);
                // The server call only logs its outcome, so the local delete and the list removal
                // stand even if the request fails.
                httpReadMsgType();
                mMsgAdapter.remove(position);
                List<CommonMsgTable> datas = mMsgAdapter.getDatas();
                // When the last row is deleted, the empty-state view is shown again.
                if (datas.size() == 0) {
                    noDataRl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void clickBack() {
        //如果是直接从通知进入消息界面的
        if (pushMsg == 100) {
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.putExtra("pushMsg",pushMsg);
            startActivity(mIntent);
        }
        finish();
    }

    //设置消息状态
    private void httpReadMsgType() {
        HashMap<String,String>params = new HashMap<>();
        // The uid comes from shared preferences with an empty default. The type is this screen's
        // category, not the row's own type.
        params.put("uid", sp.getString(ConstantsValues.UID,""));
        params.put("type",String.valueOf(msgType));
        params.put("id",String.valueOf(currentMsgTable.getMessageid()));
        String changeMsgStatusUrl = ConstantsValues.getHttpUrl("/Message/changeMessageStatus");
        OkHttpUtil.post(changeMsgStatusUrl,params,readMsgCallback);
    }
    OkHttpUtil.HttpCallback readMsgCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("onResponse response:" + response);
        }

        @Override
        public void onUpdateUi(boolean success, String response) {
            MyLogger.hLog().i("onUpdateUi response:" + response);
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };


    private void initFooterView() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, mMsgRecyclerView, false);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress_bar);
        mFooterTips = (TextView) mFooterView.findViewById(R.id.tv_footer_tips);
    }

    @Override
    protected void initTop() {
        super.initTop();
    }

    private void requestNewMsgs() {
        mRefreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resets paging and the update type, then loads from the database within this call.
            // loadMsgFromDb clears isLoading again, so the flag is true only during this call.
            mPageIndex = 1;
            isLoading = true;
            mUpdateType = -101;
            loadMsgFromDb();
        }
    };

    //先直接从数据库中获取基本类型 0 通知消息 4 紧急通知消息 2 告警消息
    private void loadMsgFromDb() {
        isLoading = false;
        // Clears and refills the shared list from the database query for this category, so
        // repeated loads never duplicate rows.
        msgs.clear();
        List<CommonMsgTable> msgTables = DbOperatorUtil.commonMsgQuery(this,msgType);
        msgs.addAll(msgTables);
        MyLogger.hLog().i("msgs:" + msgs);
        if (msgs.size() == 0) {
            noDataRl.setVisibility(View.VISIBLE);
        } else {
            noDataRl.setVisibility(View.GONE);
        }
        // setRefreshing(false) ends the spinner here because the database load finishes within
        // this call.
        mMsgAdapter.setDatas(msgs,-101);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    int getMsgCount = 0;
    private void getPreviewMsg() {
        // Counts the preview requests made so far, for the log line below.
        getMsgCount++;
        MyLogger.hLog().i("getMsgCount:" + getMsgCount);
        isLoading = false;
        msgs.clear();
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", sp.getString(ConstantsValues.UID,""));
        // Asks for up to 100 messages on the page held in mPageIndex; the response handler only
        // logs the reply.
        params.put("pageSize",String.valueOf(PAGE_SIZE));
        params.put("currentPage",String.valueOf(mPageIndex));
        String searchMsgUrl = ConstantsValues.getHttpUrl("/Message/getCommonMessage");
        OkHttpUtil.post(searchMsgUrl,params,getPreviewMsgCallback);
    }
    OkHttpUtil.HttpCallback getPreviewMsgCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean success, String response) {

        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);

        }
    };
    OkHttpUtil.HttpCallback getMsgCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
            //将数据解析成其他类型，通用类型，通知消息，告警消息
            ArrayList<CommonMsgTable> commonMsgTables= JsonUtil.parseJsonToCommonMsgTable(response);
            msgs = commonMsgTables;
        }

        @Override
        public void onUpdateUi(boolean success, String response) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (success) {
                // When the page has rows, they are shown with the load-more footer; when it is
                // empty, the footer is removed.
                if (msgs.size() != 0) {
                    mMsgAdapter.setDatas(msgs, mUpdateType);
                    mMsgAdapter.addFooterView(mFooterView);
                } else {
                    mMsgAdapter.removeFooterView();
                }
                if (mPageIndex == lastPage) {
                    mProgressBar.setVisibility(View.GONE);
                    mFooterTips.setText(R.string.this_is_all);
                }
            } else {
                // Steps the page back so a retry asks for the same page again. For example, a
                // failure on page 2 leaves mPageIndex at 1.
                mPageIndex--;
                ToastUtils.showToast(response);
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first display loads the database twice; every
        // later return reloads the list as well.
        loadMsgFromDb();

    }

    private EndlessScrollListener mScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the request held in call, if there is one, when the screen leaves the
        // foreground.
        if (call != null) {
            call.cancel();
        }
    }

}

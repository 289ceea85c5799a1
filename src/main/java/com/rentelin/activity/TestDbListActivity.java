/*
 * Pages FileTable rows from the local database into a RecyclerView, driven by pull-to-refresh and
 * by an endless-scroll listener. Both paths advance mPageIndex and call getFileTables. That method
 * queries one page with DbOperatorUtil.fileTypeQueryTen and reverses it. It then hands the rows to
 * the adapter in mode -101 for page 1 or -100 for later pages, and scrolls to the last reversed
 * row. setData fires the refresh listener once from onCreate, which loads page 1. The HTTP
 * callback shares mPageIndex, lastPage and the footer views with this paging logic.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.adapter.DbListAdapter;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.MsgDetailInfo;
import com.rentelin.domain.MsgInfoEntityPage;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 核心为 EndlessScrollListener 的使用
 * 另外加了一个头部的刷新
 */
public class TestDbListActivity extends MyBaseActivity {
    private static final int PAGE_SIZE = 20;
    /**
     * Inside this class this constant hides Activity.RESULT_OK (-1) with the value 100.
     */
    public static final int RESULT_OK = 100;
    public static final int REQUEST_GET_NEW_FRIEND = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mMsgRecyclerView;

    private ProgressBar mProgressBar;
    private TextView mFooterTips;
    private View mFooterView;
    private DbListAdapter mDbListAdapter;

    private Call call;
    private List<FileTable> fileTableList;

    /**
     * Starts at 0, so the first refresh from onCreate raises it to 1, which getFileTables treats
     * as the first page.
     */
    private int mPageIndex = 0;
    /**
     * Holds -101 for a refresh and -100 for load-more, matching the modes that getFileTables
     * passes to the adapter.
     */
    private int mUpdateType;
    private MsgDetailInfo mLongClickChoosedMsgInfo2;
    /**
     * Stays -1 until a server response supplies totalPage. Until then the page-index check in
     * onLoadMore never stops paging.
     */
    public int lastPage = -1;
    private MsgInfoEntityPage msgInfoEntityPage;

    private ArrayList<FileTable> msgs = new ArrayList<>();
    private boolean isLoading = false;

    /**
     * The refresh advances the page instead of resetting it. After the initial load the index is
     * 1, so a pull sets it to 2 and takes the later-page branch with mode -100. isLoading is
     * raised only around the synchronous database call.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPageIndex++;
            isLoading = true;
            mUpdateType = -101;
            getFileTables();
            isLoading = false;
        }
    };
    int getMsgCount = 0;
    private List<FileTable> oppositeFileTableList = new ArrayList<>();
    /**
     * onResponse parses the body and records totalPage as lastPage. onUpdateUi then stops the
     * spinner. It shows the footer only when msgs has rows, and switches the footer to the end
     * text once the current page equals lastPage. On a failed request the page index is
     * decremented, so the next attempt asks for the same page again.
     */
    OkHttpUtil.HttpCallback getMsgCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
            msgInfoEntityPage = JsonUtil.parseJsonToMsgInfoEntityPage(response);
            lastPage = msgInfoEntityPage.totalPage;

        }

        @Override
        public void onUpdateUi(boolean requestOk, final String response) {
            mSwipeRefreshLayout.setRefreshing(false);//关闭刷新
            if (requestOk) {

                if (msgs.size() != 0) {
                    mDbListAdapter.setDatas(msgs, -101);
                    mDbListAdapter.addFooterView(mFooterView);
                } else {
                    mDbListAdapter.removeFooterView();
                }
                if (mPageIndex == lastPage) {
                    mProgressBar.setVisibility(View.GONE);
                    mFooterTips.setText(R.string.this_is_all);
                }
            } else {
                mPageIndex--;
                ToastUtils.showToast(response);
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };
    private EndlessScrollListener mScrollListener = new EndlessScrollListener() {

        @Override
        public void onLoadMore() {
            // Loads the next page only while the last page has not been reached and no load is
            // flagged. It shows the footer spinner and "loading" text before querying.
            if (mPageIndex != lastPage && !isLoading) {
                isLoading = true;
                mPageIndex++;
                mProgressBar.setVisibility(View.VISIBLE);
                mFooterTips.setText(R.string.loading);
                mUpdateType = -100;
                getFileTables();
                isLoading = false;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initView();
        initFooterView();
        setData();
    }

    private void initView() {
        initTop();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mMsgRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        DividerDecoration decoration = new DividerDecoration();
        decoration.setSpacing(DeviceUtil.dip2px(TestDbListActivity.this, 2.0));
        decoration.setColor(getResources().getColor(R.color.line_color));
        /**给recyclerView加上分隔线*/
        mMsgRecyclerView.addItemDecoration(decoration);
        //动画
        mMsgRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty, and rows arrive only through setDatas or setDatas2.
        mDbListAdapter = new DbListAdapter(this, new ArrayList<>());
        mMsgRecyclerView.setAdapter(mDbListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMsgRecyclerView.setLayoutManager(linearLayoutManager);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

    }

    private void initFooterView() {
        // The footer is inflated against the RecyclerView so it gets that parent's layout params,
        // but it is not attached. The adapter adds it as a footer later.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, mMsgRecyclerView, false);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress_bar);
        mFooterTips = (TextView) mFooterView.findViewById(R.id.tv_footer_tips);
    }

    @Override
    protected void initTop() {
        super.initTop();
        setTopTitle(R.string.my_msg);
    }

    private void setData() {
        mRefreshListener.onRefresh();
    }

    /**
     * getMsgCount counts calls for the log only. An empty page stops the spinner, shows a toast
     * and returns without touching the adapter, while the already-advanced page index is kept.
     * Each page is reversed before display. For example, a query returning [A, B, C] gives the
     * adapter [C, B, A] and scrolls to index 2.
     */
    private void getFileTables() {
        getMsgCount++;
        MyLogger.hLog().i("getMsgCount:" + getMsgCount);
        fileTableList = DbOperatorUtil.fileTypeQueryTen(this, 1, mPageIndex);
        if (mPageIndex == 1) {
            // 没有数据
            if (fileTableList.size() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);//关闭刷新
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                return;
            }

            oppositeFileTableList.clear();
            for (int i = fileTableList.size() - 1; i >= 0; i--) {
                FileTable fileTable = fileTableList.get(i);
                oppositeFileTableList.add(fileTable);
            }

            mDbListAdapter.setDatas2(oppositeFileTableList, -101);
            mMsgRecyclerView.scrollToPosition(oppositeFileTableList.size() - 1);

        } else {
            // 没有更多数据了
            if (fileTableList.size() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);//关闭刷新
                Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                return;
            }

            oppositeFileTableList.clear();
            for (int i = fileTableList.size() - 1; i >= 0; i--) {
                FileTable fileTable = fileTableList.get(i);
                oppositeFileTableList.add(fileTable);
            }
            mDbListAdapter.setDatas2(oppositeFileTableList, -100);
            mMsgRecyclerView.scrollToPosition(oppositeFileTableList.size() - 1);
        }

        // Reached only when a page had rows, since the empty cases stop the spinner themselves.
        mSwipeRefreshLayout.setRefreshing(false);//关闭刷新
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The scroll listener is set on every resume, so load-more works again after the activity
        // returns to the foreground.
        mMsgRecyclerView.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // call is cancelled only if it has been assigned.
        if (call != null) {
            call.cancel();
        }
        mMsgRecyclerView.setOnScrollListener(mScrollListener);
    }
}

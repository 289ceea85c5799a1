/*
 * Lists the people of the chosen project, fetched from /UserMgr/getUserByProjectId, and in choice
 * mode lets the user select entries and return them to the caller. Both the first load and
 * pull-to-refresh go through mRefreshListener.onRefresh, then getPerson's POST, then
 * getUserByProjectIdCallback. There onResponse parses the reply into the persons field, and
 * onUpdateUi hands that list to PersonAdapter and stops the refresh spinner, so persons is the
 * hand-off between the two callbacks. The ChoiceAble extra decides whether rows are selectable and
 * whether a confirm button appears.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.PersonAdapter;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FriendInfo;
import com.rentelin.domain.Person;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MemoryManager;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 报警记录
 * 
 */
public class AlarmMsgListActivity extends MyBaseActivity {

    public static final int LAST_PAGE = -1;
    public static final int REQUEST_GET_NEW_FRIEND = 1;
    /**
     * Separate from Activity.RESULT_OK, whose platform value -1 is what clickRight passes to
     * setResult.
     */
    public static final int RESULT_OK = 100;
    private PopupWindow mEditPop;
    private View mHeaderView;
    private View mFooterView;

    private int mUpdateType;
    private PersonAdapter mPersonAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mPersonRecycleView;
    private Button btSure;
    private String newRemark;
    private int choosedId;
    private ProgressBar mProgressBar;
    private TextView mFooterTips;
    private FriendInfo mLongClickChoosedFriendInfo;
    private int mChoosedPositon;
	private ArrayList<Person> persons;

    /**
     * Taken from MemoryManager when the activity object is constructed, before onCreate runs.
     */
    ArrayList<FriendInfo> allFriends = MemoryManager.getAllFriends();
    private Call call;
    private ArrayList<FriendInfo> mList;
    /**
     * true为从一个界面进来选择联系人，false为联系人平列情况
     */
    private boolean choiceAble = false;
    // 页码 默认从1开始
    private int mPageIndex = 1;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // Must be read before initView, which passes it to the adapter to decide whether rows can
        // be selected.
        choiceAble = getIntent().getBooleanExtra("ChoiceAble", false);
        initView();
        initHeaderView();
        initFooterView();

        getDatas();
    }

    /**
     * 加载View
     */
    private void initView() {
        initTop();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mPersonRecycleView = (RecyclerView) findViewById(R.id.recycler_view);

        DividerDecoration decoration = new DividerDecoration();
        decoration.setSpacing(DeviceUtil.dip2px(this, 2));
        decoration.setColor(getResources().getColor(R.color.line_color));
        mPersonRecycleView.addItemDecoration(decoration);
        mPersonRecycleView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty; rows appear only once onUpdateUi calls setDatas.
        mPersonAdapter = new PersonAdapter(this, new ArrayList<Person>());
        mPersonAdapter.setChoiceAble(choiceAble);
        mPersonRecycleView.setAdapter(mPersonAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mPersonRecycleView.setLayoutManager(linearLayoutManager);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        mPersonAdapter.setOnItemClickListener(mItemClickListener);
        mPersonAdapter.setOnItemLongClickListener(mItemLongClickListener);
    }

    /**
     * 初始化header
     */
    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_friend_frist_item, mPersonRecycleView, false);
        mHeaderView.findViewById(R.id.tv_friend_name).setOnClickListener(this);
    }

    /**
     * 初始化Footer 上拉加载更多
     */
    private void initFooterView() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, mPersonRecycleView, false);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress_bar);
        mFooterTips = (TextView) mFooterView.findViewById(R.id.tv_footer_tips);
    }

    protected void initTop() {
        super.initTop();
        setTopTitle(R.string.person_manager);
    }

    /**
     * 获取数据。
     */
    private void getDatas() {
    	
    	// In choice mode the top bar gets a "确定" button whose click reaches clickRight.
    	if (choiceAble) {
    		setRightText("确定");
    	}
        // 调用刷新方法
    	mRefreshListener.onRefresh();
    }

    @Override
    protected void clickRight() {
    	super.clickRight();
    	// The adapter's current choice is added to the launching intent under "ReceiveInfo", and
    	// that intent is returned as result data with code -1 before the screen closes.
    	Intent data =getIntent().putExtra("ReceiveInfo", mPersonAdapter.getChoice());

        setResult(-1, data);
        finish();
    }

    /**
     * 根据服务器返回的人员信息 获取人员信息
     */
    private void getPerson() {
        // Clears the loading flag that onRefresh has just set, then shows the spinner until
        // onUpdateUi stops it.
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        // ConstantsValues.CHOOSED_PROJECT must be non-null here, since its projectId builds the
        // only request parameter.
        params.put("projectId", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId));
        String getUserByProjectId = ConstantsValues.getHttpUrl("/UserMgr/getUserByProjectId");
        OkHttpUtil.post(getUserByProjectId, params, getUserByProjectIdCallback);
    }

    /**
     * 监听服务器
     */
    OkHttpUtil.HttpCallback getUserByProjectIdCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:"+response);
            // Keeps the parsed list in a field for onUpdateUi; nothing is shown to the user at
            // this step.
            persons = JsonUtil.parseJsonToPerson(response);
            MyLogger.hLog().i("persons:"+persons);
        }

        @Override
        public void onUpdateUi(boolean isSuc,String successMsg) {
            // 提示成功
            Toast.makeText(XTApplication.getInstance(), "success:"+isSuc, Toast.LENGTH_SHORT).show();
            // Replaces the adapter contents with the parsed list, passing -101, the same value
            // onRefresh stores in mUpdateType.
            mPersonAdapter.setDatas(persons, -101);

            // 调用停止刷新方法
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(String msg) {
            // 提示错误信息
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };

    /**
     * 下拉刷新的监听事件
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1 and marks the update kind -101 before requesting
            // the whole list again.
            mPageIndex = 1;
            isLoading = true;
            mUpdateType = -101;
            getPerson();
        }
    };

    /**
     * 滚动时的监听事件
     */
    private EndlessScrollListener mScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
        }
    };

    /**
     * 长按列表的监听事件
     */
    private BaseAdapter.OnItemLongClickListener mItemLongClickListener = new BaseAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
            // Only records the pressed position in mChoosedPositon.
            mChoosedPositon = position;
            return false;
        }
    };

    private BaseAdapter.OnItemClickListener mItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
            mPersonAdapter.getRealPosition(position);

            switch (view.getId()) {
                case R.id.root_view:
                    // Row taps select the item only in choice mode; otherwise they do nothing.
                    if (choiceAble) { // 选中该项
                        mPersonAdapter.setSelectItem(position);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll listener is attached again on every resume, so it is in place before the user
        // scrolls.
        mPersonRecycleView.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (call != null) {
            call.cancel();
        }
        mPersonRecycleView.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // bt_sure opens AddUserActivity to add a member; btn_cancel dismisses the edit popup, so
        // mEditPop must already exist when that button is clicked.
        case R.id.bt_sure: // 添加成员
            Intent intent = new Intent(AlarmMsgListActivity.this, AddUserActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_cancel: // 取消按钮
            mEditPop.dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Shows the friends of the UID stored in preferences in a paged RecyclerView with
 * swipe-to-refresh, a header row that opens the pending-friend screen and a footer that shows
 * load-more progress. onCreate builds the views and then runs the refresh path. The refresh and
 * scroll listeners set mPageIndex, isLoading and mUpdateType before getFriends fetches a page and
 * merges it into both the adapter and MemoryManager's friend list. A long press stores the chosen
 * friend and opens a bottom popup; its delete action asks for confirmation and posts a request,
 * and deleteFriendCallback then drops the row whose id equals choosedId.
 */
package com.rentelin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.MyFriendAdapter;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FriendInfo;
import com.rentelin.http.HttpGetFriends;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.MemoryManager;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;
import com.rentelin.view.Dialog_TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MyFriendActivity extends MyBaseActivity {

    /** 已到最后一页 */
    public final static int LAST_PAGE = -1;
    /** 获取新好友的请求码 */
    public static final int REQUEST_GET_NEW_FRIEND = 1;
    /**
     * Inside this class an unqualified RESULT_OK means this value, 100, so code here that needs
     * the platform's result code must write Activity.RESULT_OK.
     */
    public static final int RESULT_OK = 100;
    /** 所有好友列表 */
    ArrayList<FriendInfo> allFriends = MemoryManager.getAllFriends();
    /**
     * 1-based page to request next. LAST_PAGE (-1) marks that no pages remain, and only onRefresh
     * resets it to 1.
     */
    private int mPageIndex = 1;
    private MyFriendAdapter mFriendAdapter;
    private RecyclerView mFriendRecycleView;
    /**
     * Set by the long-click listener and read later by showDeleteFriendDialog and
     * httpDeleteFriend.
     */
    private FriendInfo mLongClickChoosedFriendInfo;
    private int mChoosedPositon;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HttpGetFriends<FriendInfo> httpFriend;
    /**
     * -101 means refresh (replace the rows) and -100 means load more (append). getFriends copies
     * it into its callback and passes it to setDatas.
     */
    private int mUpdateType;
    /**
     * Blocks onLoadMore while any list request is running. Both listeners set it, and onUpdateUi
     * clears it.
     */
    private boolean isLoading = false;
    /**
     * The latest list request, kept so onPause can cancel it.
     */
    private Call call;
    private View mFooterView;
    private TextView mFooterTips;
    private ProgressBar mProgressBar;
    private PopupWindow mEditPop;
    private Button btSure;
    private View mHeaderView;
    /**
     * The page parsed by onResponseListBean. onUpdateUi reads it, so it must be filled before that
     * callback runs.
     */
    private ArrayList<FriendInfo> oldFriends = new ArrayList<>();
    /** 修改备注或删除的好友id */
    private int choosedId;
    /** 如果修改备注点击确定后的新备注 */
    private String newRemark;

    /***********************************
     * Friend Listener
     *******************************************/
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Going back to page 1 also clears a LAST_PAGE reached earlier, so load more works
            // again after a pull-down. Setting isLoading keeps onLoadMore from starting a second
            // request meanwhile.
            mPageIndex = 1;
            isLoading = true;
            mUpdateType = -101;
            getFriends();
        }
    };

    private EndlessScrollListener mScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
            // Loads the next page only while more pages remain and no load is already running.
            // isLoading is set before the page advances and is cleared when the answer arrives.
            if (mPageIndex != LAST_PAGE && !isLoading) {
                isLoading = true;
                // Example: once page 1 has loaded, this requests page 2; if the answer reports
                // page 2 of 2, onUpdateUi sets LAST_PAGE and this branch stops running.
                mPageIndex++;
                // 显示LoadView
                mProgressBar.setVisibility(View.VISIBLE);
                mFooterTips.setText(R.string.loading);
                mUpdateType = -100;
                // getFriends starts three seconds after the footer switches to the loading text,
                // without holding up the main thread.
                mFriendRecycleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFriends();
                    }
                }, 3000);
            }
        }
    };

    private BaseAdapter.OnItemLongClickListener mItemLongClickListener = new BaseAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(RecyclerView.ViewHolder vh, View view, int position) {
            mChoosedPositon = position;
            // The listener's position is passed through getRealPosition before it indexes the
            // data, because the adapter also holds the header and footer views.
            mLongClickChoosedFriendInfo = mFriendAdapter.getDataByPosition(mFriendAdapter.getRealPosition(mChoosedPositon));
            showEditPop(view);
            return false;
        }
    };

    private BaseAdapter.OnItemClickListener mItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
            int mPosition = mFriendAdapter.getRealPosition(position);
            switch (view.getId()) {
                case R.id.root_view:
                    ToastUtils.showToast("mPosition:" + mPosition);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // The order matters. initView creates the adapter and RecyclerView that the header and
        // footer are added to, and initFooterView sets mProgressBar and mFooterTips, which
        // onUpdateUi uses. setData therefore runs last.
        initView();
        initHeaderView();
        initFooterView();
        setData();
    }

    private void initView() {
        initTop();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mFriendRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        DividerDecoration decoration = new DividerDecoration();
        decoration.setSpacing(DeviceUtil.dip2px(this, 2));
        decoration.setColor(getResources().getColor(R.color.line_color));
        mFriendRecycleView.addItemDecoration(decoration);
        mFriendRecycleView.setItemAnimator(new DefaultItemAnimator());
        mFriendAdapter = new MyFriendAdapter(this, new ArrayList<FriendInfo>());
        mFriendRecycleView.setAdapter(mFriendAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mFriendRecycleView.setLayoutManager(linearLayoutManager);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mFriendAdapter.setOnItemClickListener(mItemClickListener);
        mFriendAdapter.setOnItemLongClickListener(mItemLongClickListener);

    }

    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_friend_frist_item,
                mFriendRecycleView, false);
        // Clicks on the header's name view go to onClick, which opens NewFriendActivity with the
        // friends not yet accepted.
        mHeaderView.findViewById(R.id.tv_friend_name).setOnClickListener(this);
        mFriendAdapter.addHeaderView(mHeaderView);
    }

    private void initFooterView() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_load_more,
                mFriendRecycleView, false);
        mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress_bar);
        mFooterTips = (TextView) mFooterView.findViewById(R.id.tv_footer_tips);
        mFriendAdapter.addFooterView(mFooterView);
    }

    @Override
    protected void initTop() {
        super.initTop();

        setTopTitle(R.string.my_friend_title);
        btSure = (Button) findViewById(R.id.bt_sure);
        // The title-bar button is shown with the label "添加", and onClick opens AddUserActivity
        // from it.
        btSure.setVisibility(View.VISIBLE);
        btSure.setText("添加");
        btSure.setOnClickListener(this);
    }

    private void setData() {
        // The first load goes through the refresh path: page 1, type -101.
        mRefreshListener.onRefresh();
    }

    /**
     * Asks the platform for page mPageIndex of my friends. A refresh (-101) replaces the rows and
     * the friends in MemoryManager, a load more (-100) appends to both.
     */
    private void getFriends() {
        // The update type is copied into a final local so that a later gesture changing
        // mUpdateType before the answer arrives cannot change how this page is merged.
        final int updateType = mUpdateType;
        // A new request object is built for each page. The UID comes from the preferences, with ""
        // when it is absent.
        httpFriend = new HttpGetFriends<>(sp.getString(ConstantsValues.UID, ""));
        httpFriend.setCurrentPage(mPageIndex);
        call = OkHttpUtil.get(httpFriend, new OkHttpUtil.HttpDataCallback<FriendInfo>() {
            @Override
            public void onResponseListBean(ArrayList<FriendInfo> beans) {
                oldFriends = beans;
            }

            @Override
            public void onUpdateUi(boolean success, String response) {
                // These resets run on success and on failure alike, so spinners stop and a later
                // load can start even after an error.
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                mFooterTips.setText("");
                if (success) {
                    // On a refresh the shared list is emptied before the page is appended. On a
                    // load more the page is appended to what is already there.
                    if (updateType == -101) {
                        allFriends.clear();
                    }
                    allFriends.addAll(oldFriends);
                    mFriendAdapter.setDatas(oldFriends, updateType);
                    // Example: with currentPage 3 and totalPage 3, paging ends and the footer
                    // shows the all-loaded text. A totalPage of 0 also ends paging, since 1 >= 0.
                    if (httpFriend.getCurrentPage() >= httpFriend.getTotalPage()) {
                        mPageIndex = LAST_PAGE;
                        mFooterTips.setText(R.string.this_is_all);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFriendRecycleView.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the list request still in flight, if any.
        if (call != null) {
            call.cancel();
        }
        mFriendRecycleView.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_friend_name:
                ArrayList<FriendInfo> newFriends = new ArrayList<>();
                for (FriendInfo friend : allFriends){//找到所有未同意的好友列表
                    // A friend counts as pending when isreceive is anything other than 1.
                    if (friend.isreceive != 1) newFriends.add(friend);
                }
                Intent intent = new Intent(this , NewFriendActivity.class);
                Bundle bundle = new Bundle();
                // The list travels as a Serializable extra, so every FriendInfo in it must be
                // serializable when the intent is delivered.
                bundle.putSerializable("newFriends",newFriends);
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under REQUEST_GET_NEW_FRIEND.
                startActivityForResult(intent, REQUEST_GET_NEW_FRIEND);

                break;
            case R.id.btn_cancel:
                mEditPop.dismiss();
                break;
            case R.id.bt_sure://添加
                Intent intent1 = new Intent(this , AddUserActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform's Activity.RESULT_OK. The class's own RESULT_OK constant (100) is not the
        // value compared here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_NEW_FRIEND://新好友界面的返回结果
                    //获取新好友界面的传值
                    Bundle bundle = data.getExtras();
                    boolean isconfirm = bundle.getBoolean("isConfirm");
                    //重新读取所有好友数据
                    ArrayList<FriendInfo> friends = MemoryManager.getAllFriends();
                    //更新列表显示
                    mFriendAdapter.setDatas(friends, -101);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success, this removes the first adapter row whose id equals choosedId, and the same
     * friend from MemoryManager. The indexed loop removes by index and then breaks, so the list is
     * not iterated after it changes. If no row matches, nothing is removed but the list is still
     * redrawn.
     */
    OkHttpUtil.HttpCallback deleteFriendCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean result, String response) {
            if (result) {
                List<FriendInfo> friendInfos = mFriendAdapter.getDatas();
                for (int i = 0; i < friendInfos.size(); i++) {
                    FriendInfo friendInfo = friendInfos.get(i);
                    if (friendInfo.id == choosedId) {
                        friendInfos.remove(i);
                        MemoryManager.removeFriend(friendInfo);
                        break;
                    }
                }
                mFriendAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(MyFriendActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("msg:" + msg);
        }
    };
    /**
     * On success, this sets newRemark on the first row whose id equals choosedId and updates
     * MemoryManager. On failure it only logs.
     */
    OkHttpUtil.HttpCallback confirmFriendCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean result, String response) {
            if (result) {
                List<FriendInfo> friendInfos = mFriendAdapter.getDatas();
                for (FriendInfo friendInfo : friendInfos) {
                    if (friendInfo.id == choosedId) {
                        friendInfo.remark = newRemark;
                        MemoryManager.updateFriend(choosedId, newRemark);
                        break;
                    }
                }
                mFriendAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("msg:" + msg);
        }
    };
    /**
     * Used by httpRenameFriendsRemark. It matches rows by choosedId and writes newRemark, so both
     * fields must hold the target friend and remark before the request is posted.
     */
    OkHttpUtil.HttpCallback updateRemarkCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean result, String response) {
            if (result) {
                List<FriendInfo> friendInfos = mFriendAdapter.getDatas();
                for (FriendInfo friendInfo : friendInfos) {
                    if (friendInfo.id == choosedId) {
                        friendInfo.remark = newRemark;
                        MemoryManager.updateFriend(choosedId, newRemark);
                        break;
                    }
                }
                mFriendAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(MyFriendActivity.this, "修改备注失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("msg:" + msg);
        }
    };

    /**
     * Posts the id and remark as form parameters. Only the callback touches the rows, so the id
     * passed in should equal choosedId.
     */
    private void httpRenameFriendsRemark(int id, String friendsRemark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("remark", friendsRemark);
        String setFriendRemarkUrl = ConstantsValues.getHttpUrl("/Friend/setFriendRemark");
        OkHttpUtil.post(setFriendRemarkUrl, params, updateRemarkCallback);
    }
    /**
     * The server call identifies the friendship by the long-pressed friend's uid and fid, while
     * the callback matches rows by choosedId.
     */
    private void httpDeleteFriend() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(mLongClickChoosedFriendInfo.uid));
        params.put("fid", String.valueOf(mLongClickChoosedFriendInfo.fid));
        String deleteFriendUrl = ConstantsValues.getHttpUrl("/Friend/deleteFriend");
        OkHttpUtil.post(deleteFriendUrl, params, deleteFriendCallback);
    }


    private void showRenameFriendsRemarkDialog() {
    }

    private void showEditPop(View view) {
        View contentView = View.inflate(MyFriendActivity.this, R.layout.pop_common, null);
        // A new popup is built on each long press and stored in mEditPop, so the cancel case in
        // onClick can dismiss it.
        mEditPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditPop.setAnimationStyle(R.style.AnimBottom);
        mEditPop.setTouchable(true);
        View btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(this);
        ViewGroup actionLayout = (ViewGroup) contentView.findViewById(R.id.action_layout);
        TextView deleteAction = (TextView) LayoutInflater.from(this).inflate(R.layout.pop_item, actionLayout, false);
        deleteAction.setText("删除");
        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditPop.dismiss();
                showDeleteFriendDialog();
            }
        });
        actionLayout.addView(deleteAction);
        mEditPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets every touch reach the popup's own handling.
                return false;
            }
        });

        // PopupWindow needs a background drawable on older platform versions before an outside
        // touch or Back will dismiss it.
        mEditPop.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored to the bottom of the window that holds the pressed row, with no
        // offset.
        mEditPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    private void showDeleteFriendDialog() {

        String content = "是否删除好友" + "\"" + mLongClickChoosedFriendInfo.fname + "\"";
        Dialog_TextView mDialog = new Dialog_TextView(MyFriendActivity.this, content, "确定",
                "取消", new Dialog_TextView.DialogTextViewCall() {
            @Override
            public void setResult(String result) {
                // Only the result "mButton1" starts the delete; any other result leaves the friend
                // in place.
                if ("mButton1".equals(result)) {
                    // The id is copied here before the request so the callback can still find the
                    // row if another long press replaces mLongClickChoosedFriendInfo.
                    choosedId = mLongClickChoosedFriendInfo.id;
                    httpDeleteFriend();
                }
            }
        });
        mDialog.show();
    }
}

/*
 * Lists the user's projects in a pull-to-refresh list, and depending on the "type" extra either
 * returns the tapped project to the caller or toggles whether that project is followed. Project
 * pages come from /Project/getProjectMsg and are cached in projectSimpleInfoPages. Followed
 * projects are kept in focusList, which is merged from the server at start in follow mode. A
 * follow toggle changes focusList at once and then sends the add or delete request, whose
 * callbacks undo the local change when it fails. refreshList rebuilds the adapter from both lists,
 * so it must run after either list changes for the rows to match.
 */
package com.rentelin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.BigChooseProjectAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FocusProjectInfo;
import com.rentelin.domain.FriendInfo;
import com.rentelin.domain.ProjectSimpleInfo;
import com.rentelin.domain.ProjectSimpleInfoPage;
import com.rentelin.http.HttpAddFocusProject;
import com.rentelin.http.HttpDeleteFocusProject;
import com.rentelin.http.HttpFocusProject;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MemoryManager;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * 选择项目
 */
public class ChooseProjectActivity extends MyBaseActivity {
	/** 施工项目 */
	public static final int BUILD_PROJECT = 0;
	/** 关注项目 */
	public static final int GOVERNMENT_PROJECT = 1;
	/**
	 * Read in onCreate from the "type" extra: BUILD_PROJECT makes a tap return the project, and
	 * any other value makes a tap toggle its follow state.
	 */
	private int type = BUILD_PROJECT;

	public static final int LAST_PAGE = -1;
	public static final int REQUEST_CODE = 1;

	private int choosedId;

	private RecyclerView mBigRecycleView;
	private BigChooseProjectAdapter mBigProjectAdapter;

	/** 当前选中的位置 */
	private int mChoosedPositon;

	ArrayList<FriendInfo> allFriends = MemoryManager.getAllFriends();

	/** 当前页码 */
	private int mPageIndex = 1;
	/** 是否是加载中更多 */
	private boolean isLoading = false;

	/** 当前更新动作 */
	private int mUpdateType;

	/** 刷新类 */
	private SwipeRefreshLayout mSwipeRefreshLayout;

	public static final int RESULT_OK = 100;
	public static final int REQUEST_GET_PROJECT = 1;

	/** 用于弹出添加好友 */
	private PopupWindow mEditPop;

	private TextView mLocationCityTv;
	private TextView mProjectNameTv;

	private Call call;

	/**
	 * Last parsed project pages, written by getProjectListCallback.onResponse and reused by
	 * onUpdateUi and by every refreshList call without fetching again.
	 */
	private List<ProjectSimpleInfoPage> projectSimpleInfoPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_project);
		type = getIntent().getIntExtra("type", BUILD_PROJECT);
		// Only follow mode needs the server's followed list; in BUILD_PROJECT mode nothing adds to
		// focusList, because taps never reach addOrRemoveFocus.
		if (type == GOVERNMENT_PROJECT) {
//			关注的项目从源头获取
			getFocusProject(sp.getString(ConstantsValues.UID, ""));
		}
		initView();
		bindView();
		// The first load runs the same path as a pull-to-refresh.
		getDatas();
	}

	private void initView() {
		initTop();
		mLocationCityTv = (TextView) findViewById(R.id.tv_location_city);
		mProjectNameTv = (TextView) findViewById(R.id.tv_project_name);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mBigRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
		mBigRecycleView.setItemAnimator(new DefaultItemAnimator());
		// The adapter starts empty; rows appear once getProjectListCallback.onUpdateUi hands it
		// the parsed pages.
		mBigProjectAdapter = new BigChooseProjectAdapter(this, new ArrayList<ProjectSimpleInfoPage>());

		// setFocusType is called on the class, not on this adapter instance, and refreshList
		// repeats it each time it builds a new adapter.
		BigChooseProjectAdapter.setFocusType(type);
		mBigProjectAdapter.setOnItemLongClickListener(mItemLongClickListener);
		mBigProjectAdapter.setOnProjectItemClickListener(mProjectItemClickListener);
		mBigRecycleView.setAdapter(mBigProjectAdapter);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mBigRecycleView.setLayoutManager(linearLayoutManager);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
	}

	@Override
	protected void initTop() {
		super.initTop();
		setTopTitle(R.string.change_project);
		setLeftImage(R.drawable.top_back);
	}

	private void bindView() {
		// CHOOSED_PROJECT is a shared static; while it is null the header TextViews keep their
		// layout text.
		if (ConstantsValues.CHOOSED_PROJECT != null) {
			mProjectNameTv.setText(ConstantsValues.CHOOSED_PROJECT.projectName);
			mLocationCityTv.setText(ConstantsValues.CHOOSED_PROJECT.projectLocal);
		}
	}

	/**
	 * 获取初始数据
	 */
	private void getDatas() {
		mRefreshListener.onRefresh();
	}

	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Resets to the first page; the -101 stored here is the same value later passed to
			// setDatas.
			mPageIndex = 1;
			isLoading = true;
			mUpdateType = -101;
			getProjectList();
		}
	};

	/** 获取用户的项目详细信息 */
	private void getProjectList() {
		// isLoading is cleared right after onRefresh sets it, before the request is even sent.
		isLoading = false;
		mSwipeRefreshLayout.setRefreshing(true);
		HashMap<String, String> params = new HashMap<>();
		// Only the uid is sent, not mPageIndex, so the whole project list arrives in one response.
		params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
		String getProjectMsg = ConstantsValues.getHttpUrl("/Project/getProjectMsg");
		OkHttpUtil.post(getProjectMsg, params, getProjectListCallback);
	}

	// 请求网络的callBack应改为只处理json字符串，在updataui处处理ui
	OkHttpUtil.HttpCallback getProjectListCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			// The result is cached in the field rather than applied here, so onUpdateUi and later
			// refreshList calls can both use it.
			projectSimpleInfoPages = JsonUtil.parseJsonToProjectList(response);
			MyLogger.hLog().i("parseJsonToProjectList:" + projectSimpleInfoPages);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			// A null or empty result leaves the adapter's current rows in place; the refresh
			// spinner is stopped in both cases.
			if (projectSimpleInfoPages != null && projectSimpleInfoPages.size() > 0) {
				mBigProjectAdapter.setDatas(projectSimpleInfoPages, -101);
			}
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("\u8bf7\u6c42\u5931\u8d25\uff1a" + msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		mBigRecycleView.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the request held in call, if there is one, when the screen leaves the
		// foreground.
		if (call != null) {
			call.cancel();
		}

		mBigRecycleView.setOnScrollListener(mScrollListener);

	}

	/**
	 * onLoadMore is empty, so scrolling to the bottom fetches no further pages even though the
	 * listener is attached in onResume and onPause.
	 */
	private EndlessScrollListener mScrollListener = new EndlessScrollListener() {

		@Override
		public void onLoadMore() {
		}
	};

	/**
	 * 长按事件监听
	 */
	private BaseAdapter.OnItemLongClickListener mItemLongClickListener = new BaseAdapter.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
			// Only records the long-pressed position and returns false.
			mChoosedPositon = position;
			return false;
		}
	};

	/**
	 * 项目点击事件
	 */
	private BaseAdapter.OnProjectItemClickListener mProjectItemClickListener = new BaseAdapter.OnProjectItemClickListener() {
		@Override
		public void onProjectItemClick(RecyclerView.ViewHolder holder, View view, int position,
				ProjectSimpleInfo projectSimpleInfo) {

			// Only taps on the project name view are handled; taps on other views in the row fall
			// through the switch.
			switch (view.getId()) {
			case R.id.project_name_tv:// 选择的项目
				Log.e("", "onProjectItemClick:" + type);
				// In pick mode the chosen project is shown in the header and returned to the
				// caller; otherwise the tap toggles its follow state.
				if (type == BUILD_PROJECT) {
					mProjectNameTv.setText(projectSimpleInfo.projectName);
					Intent intent = new Intent();
					intent.putExtra("projectName", projectSimpleInfo);
					// The platform's Activity.RESULT_OK, not the class's own RESULT_OK (100). The
					// whole ProjectSimpleInfo travels under the key "projectName".
					ChooseProjectActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Appending "" turns the id into the string form that focusList entries are
					// matched on.
					addOrRemoveFocus(projectSimpleInfo.projectId + "");
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			mEditPop.dismiss();
			break;
		case R.id.bt_sure:
			Intent intent = new Intent(ChooseProjectActivity.this, AddUserActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The platform's Activity.RESULT_OK, not the class constant.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			}
		}
	}

	/**
	 * Followed projects, matched by projectId string. They are filled from the server in
	 * getFocusProject and changed optimistically by addOrRemoveFocus, and the request callbacks
	 * restore the previous state on failure.
	 */
	private ArrayList<FocusProjectInfo> focusList = new ArrayList<>();

	private void addOrRemoveFocus(String projectId) {
		// The local list changes before the server answers, so the row updates at once. For
		// example, tapping followed project 7 removes entry "7" and sends the delete; if the
		// delete fails, its callback adds "7" back.
		if (isFocus(projectId)) {
			deleteFocusProject(sp.getString(ConstantsValues.UID, ""), projectId);
			remove(projectId);
		} else {
			addFocusProject(sp.getString(ConstantsValues.UID, ""), projectId);
			FocusProjectInfo focus = new FocusProjectInfo();
			focus.projectId = projectId;
			focusList.add(focus);
		}
		// Redraws with the optimistic state; the failure paths call refreshList again after
		// rolling back.
		refreshList();
	}

	public void remove(String projectId) {
		if (focusList != null) {
			for (FocusProjectInfo focus : focusList) {
				if (!TextUtils.isEmpty(projectId) && projectId.equals(focus.projectId)) {
					// Returning right after the removal is required, because continuing the
					// for-each after changing the list would throw
					// ConcurrentModificationException. Only the first matching entry is removed.
					focusList.remove(focus);
					return;
				}
			}
		}
	}

	/** 判断此项目是否被关注了 */
	public boolean isFocus(String projectId) {
		if (focusList != null) {
			for (FocusProjectInfo focus : focusList) {
				// A null or empty projectId never matches, so it always counts as not followed.
				if (!TextUtils.isEmpty(projectId) && projectId.equals(focus.projectId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 获取关注的项目 */
	private void getFocusProject(String uid) {
		// Server entries are merged into focusList instead of replacing it, so entries added
		// locally before the reply are kept.
		OkHttpUtil.post(new HttpFocusProject(uid, "0"), new OkHttpUtil.HttpDataCallback<FocusProjectInfo>() {

			@Override
			public void onResponseListBean(ArrayList<FocusProjectInfo> focProInfos) {
				if (focProInfos != null) {
					removeSame(focProInfos);
				}
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				// Redraws only when the request succeeded; after a failure focusList keeps what it
				// already had.
				if (success) {
					System.out.println("refreshList-----");
					refreshList();
				}
			}
		});
	}

	/** 去掉重复项 */
	private void removeSame(ArrayList<FocusProjectInfo> list) {
		// Merges by projectId. With focusList [3] and a server list [3, 5, 5], only 5 is added,
		// and only once, because each later item is checked against entries added earlier in the
		// loop. Existing entries need a non-null projectId for the equals call.
		for (FocusProjectInfo info : list) {
			boolean needAdd = true;
			for (FocusProjectInfo focus : focusList) {
				if (focus.projectId.equals(info.projectId)) {
					needAdd = false;
					break;
				}
			}
			if (needAdd) {
				focusList.add(info);
			}
		}
	}

	private void addFocusProject(String uid, final String projectId) {
		// The wait dialog is closed again in onUpdateUi.
		showWaitDialog();
		OkHttpUtil.post(new HttpAddFocusProject(uid, projectId, "0"), new OkHttpUtil.HttpCallback() {
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "taskAssign:" + response);
				JSONObject object = null;
				try {
					object = JSON.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not JSON goes through onFail, so the local entry is rolled
					// back the same way as after a network failure.
					onFail("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u7ed3\u6784\u9519\u8bef");
					return;
				}
				// fastjson's getBooleanValue returns false when "success" is missing, so a missing
				// flag is handled as a refusal.
				boolean success = object.getBooleanValue("success");
				if (success) {
					// 更新本地缓存的项目列表，将projectId对应的状态更改为1
					ConstantsValues.updateCacheProjectInfo(Integer.parseInt(projectId), 1);
				} else {
					// The server refused, so the entry that addOrRemoveFocus added is removed
					// again.
					remove(projectId);
				}
			}

			@Override
			public void onFail(String msg) {
				MyLogger.hLog().i("onFail:" + msg);
				remove(projectId);
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				System.out.println("success:" + success);
				dismissWaitDialog();
				// On failure the rolled-back focusList is redrawn; on success the redraw already
				// done in addOrRemoveFocus shows the new state.
				if (!success) {
					ToastUtils.showToast("\u6dfb\u52a0\u5173\u6ce8\u5931\u8d25");
					System.out.println("refreshList-----");
					refreshList();
				}
			}
		});
	}

	private void deleteFocusProject(String uid, final String projectId) {
		showWaitDialog();
		OkHttpUtil.post(new HttpDeleteFocusProject(uid, projectId, "0"), new OkHttpUtil.HttpCallback() {
			@Override
			public void onResponse(String response) {
				Log.e("onResponse", "response:" + response);
				JSONObject object = null;
				try {
					object = JSON.parseObject(response);
				} catch (Exception e) {
					e.printStackTrace();
					onFail("\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u7ed3\u6784\u9519\u8bef");
					return;
				}
				boolean success = object.getBooleanValue("success");
				if (success) {
					// 更新本地缓存的项目列表，将projectId对应的状态更改为0
					ConstantsValues.updateCacheProjectInfo(Integer.parseInt(projectId), 0);
				} else {
					// The server refused the delete, so the entry that addOrRemoveFocus removed is
					// restored.
					FocusProjectInfo foc = new FocusProjectInfo();
					foc.projectId = projectId;
					focusList.add(foc);
				}
			}

			@Override
			public void onFail(String msg) {
				MyLogger.hLog().i("onFail:" + msg);
				// The entry is restored only if it is absent, which keeps one entry per id in
				// focusList.
				if (!isFocus(projectId)) {
					FocusProjectInfo foc = new FocusProjectInfo();
					foc.projectId = projectId;
					focusList.add(foc);
				}
			}

			@Override
			public void onUpdateUi(boolean success, String response) {
				dismissWaitDialog();
				if (!success) {
					ToastUtils.showToast("\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
					System.out.println("refreshList-----" + response);
					refreshList();
				}
			}
		});
	}

	/**
	 * 刷新查看列表
	 * 
	 */
	private void refreshList() {
		// A new adapter is built and attached each time instead of updating the old one, so the
		// focus type and both listeners must be set again here.
		mBigProjectAdapter = new BigChooseProjectAdapter(this, new ArrayList<ProjectSimpleInfoPage>());
		BigChooseProjectAdapter.setFocusType(type);
		mBigProjectAdapter.setOnItemLongClickListener(mItemLongClickListener);
		mBigProjectAdapter.setOnProjectItemClickListener(mProjectItemClickListener);
		mBigRecycleView.setAdapter(mBigProjectAdapter);

		// The adapter receives the live focusList and then the cached pages from the last load; if
		// no pages have loaded yet, the list stays empty.
		mBigProjectAdapter.setFocus(focusList);
		if (projectSimpleInfoPages != null && projectSimpleInfoPages.size() > 0) {
			mBigProjectAdapter.setDatas(projectSimpleInfoPages, -101);
		}
		mBigProjectAdapter.notifyDataSetChanged();
	}
}

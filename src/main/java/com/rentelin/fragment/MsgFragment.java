/*
 * Shows one preview row per message type and keeps the unread badge in step. onResume marks the
 * page visible and triggers mRefreshListener, which shows the spinner and posts the uid to the
 * preview endpoint. The reply is parsed into msgInfoPreviewList in onResponse; onUpdateUi then
 * fills the adapter, sums the unread counts and pushes the total to MainActivity. When the request
 * is unsuccessful, onUpdateUi rebuilds the previews from the local database instead.
 * ConstantsValues.MSG_FRAGMENT_VISIBLE is shared state, set in onResume and cleared in onPause.
 */
package com.rentelin.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tj.telecom.R;
import com.rentelin.activity.MainActivity;
import com.rentelin.activity.MsgListActivity;
import com.rentelin.activity.TaskListActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.MyPreviewAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.domain.MsgInfoPreview;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息：每种消息一行预览(最新一条、未读数)，点击进入该类型的消息列表
 */
public class MsgFragment extends BaseFragment {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mPreviewRecyclerView;
	private MyPreviewAdapter mPreviewAdapter;
	/**
	 * Replaced by a new list on every reply or local rebuild, never edited in place.
	 */
	private ArrayList<MsgInfoPreview> msgInfoPreviewList = new ArrayList<>();//消息预览集合

	/** MainActivity收到推送且本页可见时调用，重新请求预览 */
	public SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Needed when onRefresh is called from code, as in onResume, because only a swipe
			// gesture shows the spinner by itself.
			mSwipeRefreshLayout.setRefreshing(true);
			getPreviewMsg();
		}
	};

	private BaseAdapter.OnItemClickListener mItemClickListener = new BaseAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
			// The view position is first converted with getRealPosition and only then used to
			// index the data.
			MsgInfoPreview msgInfoPreview = mPreviewAdapter.getDataByPosition(mPreviewAdapter.getRealPosition(position));
			Intent mIntent;
			if (msgInfoPreview.type == 3) {
				// 任务消息进入任务列表，显示所有项目的任务
				mIntent = new Intent(getActivity(), TaskListActivity.class);
				mIntent.putExtra("forType", 1);
			} else {
				mIntent = new Intent(getActivity(), MsgListActivity.class);
				// Other types open the generic list for that type number, e.g. 2 for alarms.
				mIntent.putExtra("msgType", msgInfoPreview.type);
			}
			startActivity(mIntent);
		}
	};

	@Override
	protected void initView() {
		setResAndTitle(R.layout.fragment_msg);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		mPreviewRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		mPreviewRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mPreviewRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
				false));
		// Starts empty; rows arrive only through setDatas in onUpdateUi.
		mPreviewAdapter = new MyPreviewAdapter(getActivity(), new ArrayList<MsgInfoPreview>());
		mPreviewAdapter.setOnItemClickListener(mItemClickListener);
		mPreviewRecyclerView.setAdapter(mPreviewAdapter);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 本页可见时，新消息不再发系统通知(BaseActivity)
		ConstantsValues.MSG_FRAGMENT_VISIBLE = true;
		// 从消息列表返回时未读数可能已变
		mRefreshListener.onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		ConstantsValues.MSG_FRAGMENT_VISIBLE = false;
	}

	private void getPreviewMsg() {
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", XTApplication.sp.getString(ConstantsValues.UID, ""));
		String previewMsgUrl = ConstantsValues.getHttpUrl("/Message/getPreviewMessage");
		// The request is asynchronous; results come back through getPreviewMsgCallback below.
		OkHttpUtil.post(previewMsgUrl, params, getPreviewMsgCallback);
	}

	OkHttpUtil.HttpCallback getPreviewMsgCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			// Only parses here; every view update waits for onUpdateUi.
			msgInfoPreviewList = JsonUtil.parseJsonToMsgInfoPreview(response);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			// The fragment can be detached before the reply arrives; without this check the views
			// and the MainActivity cast below would be used with no activity.
			if (getActivity() == null) {
				return;
			}
			mSwipeRefreshLayout.setRefreshing(false);
			if (!success) {
				// 服务器不可用时从本地库取：通知0、告警2、紧急通知4各一条，
				// 有未读取最新未读一条及未读数，否则取最新一条
				msgInfoPreviewList = new ArrayList<>();
				// Task messages (type 3) get no row in this fallback.
				for (int type : new int[]{0, 2, 4}) {
					// readStatus 0 selects unread rows. Example: if type 2 has three unread rows,
					// its preview is the first of them with unReadCount 3; if type 0 has none
					// unread but five stored, the first of those five is shown with unReadCount 0.
					List<CommonMsgTable> unReadMsgs = DbOperatorUtil.isReadCommonMsgQuery(getActivity(), type, 0);
					List<CommonMsgTable> msgs = unReadMsgs.size() > 0 ? unReadMsgs
							: DbOperatorUtil.commonMsgQuery(getActivity(), type);
					if (msgs.size() > 0) {
						MsgInfoPreview msgInfoPreview = new MsgInfoPreview(msgs.get(0));
						msgInfoPreview.unReadCount = unReadMsgs.size();
						msgInfoPreviewList.add(msgInfoPreview);
					}
				}
			}
			mPreviewAdapter.setDatas(msgInfoPreviewList, -101);

			// Total across all rows; previews with 3, 0 and 2 unread give a badge of 5.
			int unreadMsgNum = 0;
			for (MsgInfoPreview msgInfoPreview : msgInfoPreviewList) {
				unreadMsgNum += msgInfoPreview.unReadCount;
			}
			// Only a server result updates the global count; a fallback total is shown but not
			// stored. The host must be MainActivity for the cast that follows.
			if (success) {
				ConstantsValues.gUnReadMsgNum = unreadMsgNum;
			}
			// 同步底部消息数和桌面角标，false不再触发本页刷新
			((MainActivity) getActivity()).setMsgNum(unreadMsgNum, false);
		}

		@Override
		public void onFail(String msg) {
			// Failures are only logged here.
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};
}

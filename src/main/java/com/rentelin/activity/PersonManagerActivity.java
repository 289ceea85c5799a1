/*
 * Shows the people of a project in a pull-to-refresh list, and can also act as a picker that
 * returns one chosen person to its caller. The list is fetched by posting the stored uid and a
 * project id to a user-lookup endpoint. onCreate reads the intent extras, builds the list and
 * adapter, then fires the refresh listener, which drives getPerson; the HTTP callback parses the
 * reply into the persons field and hands it to the adapter. In picker mode the top bar gets a
 * confirm text, row taps mark a selection, and clickRight returns that choice.
 */
package com.rentelin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.PersonAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.Person;
import com.rentelin.interf.EndlessScrollListener;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.ToastUtils;
import com.rentelin.util.XTUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class PersonManagerActivity extends MyBaseActivity {
	public final static int LAST_PAGE = -1;
	public final static int REQUEST_GET_NEW_FRIEND = 1;
	/**
	 * Hides Activity.RESULT_OK inside this class, so code here that means the platform value has
	 * to write Activity.RESULT_OK, as clickRight does.
	 */
	public final static int RESULT_OK = 100;
	private RecyclerView mPersonRecycleView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private PopupWindow mEditPop;
	private ArrayList<Person> persons;
	private String projectId;
	private PersonAdapter mPersonAdapter;
	/**
	 * Set to -101 on each refresh, the same code the callback passes to setDatas.
	 */
	private int mUpdateType;
	private int mChoosedPositon;
	private Call call;
	/**
	 * True when the caller asks for picker mode through the "ChoiceAble" extra; it turns on row
	 * selection in the adapter and the confirm text in the top bar.
	 */
	private boolean choiceAble = false;
	/**
	 * Id passed in as "personId"; when present it goes to the adapter and lets clickRight finish
	 * even with no row selected.
	 */
	private String receiverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		bindView();
		initView();
		getDatas();
	}

	private void bindView() {
		Intent mIntent = getIntent();
		projectId = mIntent.getStringExtra("projectId");
		choiceAble = mIntent.getBooleanExtra("ChoiceAble", false);
		receiverId = mIntent.getStringExtra("personId");
	}

	private void initView() {
		initTop();

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

		mPersonRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
		mPersonRecycleView.setItemAnimator(new DefaultItemAnimator());

		mPersonAdapter = new PersonAdapter(this,
				new ArrayList<Person>());
		mPersonAdapter.setChoiceAble(choiceAble);
		// Only a non-empty id is passed on, so an absent or empty extra leaves the adapter's
		// receiver unset.
		if(!TextUtils.isEmpty(receiverId)) {
			mPersonAdapter.setReceive(receiverId);
		}
		mPersonRecycleView.setAdapter(mPersonAdapter);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mPersonRecycleView.setLayoutManager(linearLayoutManager);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

		mPersonAdapter.setOnItemClickListener(mItemClickListener);
		mPersonAdapter.setOnItemLongClickListener(mItemLongClickListener);
		
	}

	@Override
	protected void initTop() {
		super.initTop();
		setTopTitle(R.string.person_manager);
		setLeftImage(R.drawable.back);
	}
	
	private void getDatas() {
		if(choiceAble) {
			setRightText("确定");
		}
		// Loads the first list by calling the listener directly, the same path a user's pull-down
		// takes.
		mRefreshListener.onRefresh();
	}
	
	@Override
	protected void clickRight() {
		super.clickRight();
		
		// Closing is blocked only when there is neither a preset receiver nor a selected row; a
		// negative selection index means nothing is selected.
		if(TextUtils.isEmpty(receiverId) && mPersonAdapter.getSelectItem() < 0) {
			ToastUtils.showToast("请选择接收人");
		}else {
			// With a preset receiver but no new selection the screen finishes without calling
			// setResult, so the caller gets the default canceled result.
			if(mPersonAdapter.getSelectItem() >= 0) {
				Intent data = getIntent().putExtra("ReceiveInfo", mPersonAdapter.getChoice());
				setResult(Activity.RESULT_OK, data);
			}
			finish();
		}
		
	}

	private boolean isLoading = false;
	private int mPageIndex = 1;

	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resets paging to the first page, so a refresh reloads the whole list.
			mPageIndex = 1;
			isLoading = true;
			mUpdateType = -101;
			getPerson();
		}
	};

	private void getPerson() {
		isLoading = false;
		mSwipeRefreshLayout.setRefreshing(true);
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a "projectId" extra, the id of the globally chosen project is used and kept in
		// the field, so later refreshes reuse it.
		if (projectId == null) {
			projectId = ConstantsValues.CHOOSED_PROJECT.projectId + "";
		}
		params.put("uid",
				sp.getString(ConstantsValues.UID, ""));
		params.put("projectId",
				projectId);
		
		String getUserByProjectId = ConstantsValues.getHttpUrl("/UserMgr/getUserByProjectId");
		OkHttpUtil.post(getUserByProjectId, params, getUserByProjectIdCallback);
	}

	OkHttpUtil.HttpCallback getUserByProjectIdCallback = new OkHttpUtil.HttpCallback() {

		// Only parses and stores the reply in persons; the adapter is updated separately in
		// onUpdateUi.
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
			persons = JsonUtil.parseJsonToPerson(response);
			MyLogger.hLog().i("persons:" + persons);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			// Replaces the adapter contents with the parsed list and stops the refresh spinner.
			mPersonAdapter
					.setDatas(persons, -101);
			mSwipeRefreshLayout.setRefreshing(false);
		}

		// Only logs the message; the spinner is not touched here.
		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mPersonRecycleView.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the request held in call, if one was stored, when the screen leaves the
		// foreground.
		if (call != null) {
			call.cancel();
		}
		mPersonRecycleView.setOnScrollListener(mScrollListener);
	}

	private BaseAdapter.OnItemLongClickListener mItemLongClickListener = new BaseAdapter.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(RecyclerView.ViewHolder holder,
				View view, int position) {
			// Only records the position; returning false leaves the long press unconsumed.
			mChoosedPositon = position;
			return false;
		}
	};

	private BaseAdapter.OnItemClickListener mItemClickListener = new BaseAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, View view,
				int position) {
			// Maps the adapter position to an index into the data before looking up the person.
			int mPosition = mPersonAdapter.getRealPosition(position);
			Person person = (Person) mPersonAdapter
					.getDataByPosition(mPosition);

			switch (view.getId()) {
			case R.id.tv_person_phone:
				// On devices that XTUtils reports as tablets, a toast is shown instead of dialing.
				if(!XTUtils.isTableDevice(PersonManagerActivity.this)) {
					startPhoneUi(person.telephone);
				}else {
					ToastUtils.showToast("平板不支持打电话");
				}
				break;
			case R.id.root_view:
				if(choiceAble) {
					// The raw adapter position, not the mapped index, is passed as the selection.
					mPersonAdapter.setSelectItem(position);
				}
				break;
			default:
				break;
			}
		}
	};

	private EndlessScrollListener mScrollListener = new EndlessScrollListener() {

		@Override
		public void onLoadMore() {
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
			Intent intent = new Intent(this, AddUserActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens the dialer with the number filled in rather than placing the call; startActivity runs
	 * only if some app handles the dial intent, so a device without one does nothing instead of
	 * throwing.
	 */
	private void startPhoneUi(String telephone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + telephone));
		if (intent.resolveActivity(this.getPackageManager()) != null) {
			startActivity(intent);
		}
	}
	
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
}

}

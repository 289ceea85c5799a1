/*
 * Shows the pending friend requests handed over in the "newFriends" extra and lets the user accept
 * or reject each one. A button tap records the friend's id and the choice in fields and posts them
 * to the confirm endpoint; the callback reads those fields back to update that row, so accepted
 * entries leave the list and rejected ones stay marked. A successful answer also sets RESULT_OK
 * with an "isConfirm" extra for the caller.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.adapter.NewFriendAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FriendInfo;
import com.rentelin.http.HttpGetFriends;
import com.rentelin.util.MemoryManager;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class NewFriendActivity extends MyBaseActivity{
	private NewFriendAdapter mAdapter;
	private ListView lvFriend;
	private ArrayList<FriendInfo> newFriendInfos=new ArrayList<FriendInfo>();
	private HttpGetFriends<FriendInfo> httpFriend;
	private int choosedId;//当前选中的好友id
	/**
	 * Choice of the last tap, read by the callbacks to pick the new state and the failure toast.
	 */
	private boolean isConfirm;
	private PopupWindow mEditPop;
	private String newRemark;
	private Call call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);

		// initData must come first, because initView binds the adapter and the list that initData
		// creates.
		initData();
		initView();
		initTop();
		setTopTitle(R.string.new_friends);
	}

	private void initView() {
		lvFriend = (ListView) findViewById(R.id.lv_my_friend);
		lvFriend.setAdapter(mAdapter);
		mAdapter.setList(newFriendInfos);
		mAdapter.setOnItemClickListener(mOnFriendItemClickListener);
	}

	@Override
	protected void initTop() {
		super.initTop();
	}

	private void initData() {
		mAdapter = new NewFriendAdapter(this);
		// Replaces the empty list from the field initializer with the caller's list; the adapter
		// is given this same list object in initView.
		newFriendInfos = (ArrayList<FriendInfo>) getIntent().getSerializableExtra("newFriends");
		for (FriendInfo friendInfo : newFriendInfos) {
			MyLogger.hLog().i("friendInfo.id:" + friendInfo.id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	NewFriendAdapter.OnFriendItemClickListener mOnFriendItemClickListener=new NewFriendAdapter.OnFriendItemClickListener() {

		// The position indexes newFriendInfos, the list the adapter shows; taps on anything other
		// than the two buttons do nothing.
		@Override
		public void onItemClick(View view, int positon) {
			FriendInfo friendInfo=newFriendInfos.get(positon);
			choosedId=friendInfo.id;
			switch (view.getId()) {
			case R.id.btn_reject:
				isConfirm=false;
				httpConfirmFriend(friendInfo.id,false);
				break;
			case R.id.btn_accept:
				isConfirm=true;
				httpConfirmFriend(friendInfo.id,true);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * 同意或拒绝好友邀请
	 */
	private void httpConfirmFriend(int id, boolean isConfirmFriend) {
		// The flag goes to the server as "true" or "false" from String.valueOf.
		HashMap<String, String> params = new HashMap<>();
		params.put("id",String.valueOf(id));
		params.put("flag",String.valueOf(isConfirmFriend));
		String confirmFriendUrl = ConstantsValues.getHttpUrl("/Friend/confirmFriend");
		OkHttpUtil.post(confirmFriendUrl, params, confirmFriendCallback);
	}

	OkHttpUtil.HttpCallback confirmFriendCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			if (success) {
				// The result carries only the last decision, so after several taps the caller sees
				// the most recent one.
				setResult(RESULT_OK, new Intent().putExtra("isConfirm", isConfirm));
				for (FriendInfo friendInfo : newFriendInfos) {
					if (friendInfo.id == choosedId) {
						if (isConfirm) {
							friendInfo.isreceive = 1;
							// Removing from the list being iterated works here only because the
							// loop breaks right after; a further next() would throw
							// ConcurrentModificationException.
							newFriendInfos.remove(friendInfo);
							mAdapter.notifyDataSetChanged();
						} else {
							// A rejected request stays in the list with isreceive 3, and
							// MemoryManager is given choosedId with newRemark.
							friendInfo.isreceive = 3;
							MemoryManager.updateFriend(choosedId,newRemark);
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else {
				MyLogger.hLog().i("success:" + success);
				if (isConfirm) {
					Toast.makeText(NewFriendActivity.this,getString(R.string.accept_fail),Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewFriendActivity.this,getString(R.string.refuse_fail),Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("msg:" + msg);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// A held call is cancelled when the screen leaves the foreground.
		if (call != null) {
			call.cancel();
		}
	}
	
	OkHttpUtil.HttpCallback updateRemarkCallback=new OkHttpUtil.HttpCallback() {

		
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
		}

		
		@Override
		public void onUpdateUi(boolean success, String response) {
			if (success) {
				// Stores newRemark on the matching friend both in this list and through
				// MemoryManager, then refreshes the rows.
				for (FriendInfo friendInfo : newFriendInfos) {
					if (friendInfo.id == choosedId) {
						friendInfo.remark=newRemark;
						MemoryManager.updateFriend(choosedId,newRemark);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("msg:" + msg);
		}
	};
}

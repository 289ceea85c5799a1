/*
 * Adds a friend by phone number, typed into the text field or picked in ChooseContactsActivity,
 * whose result is written back into the field. The add button validates the number and posts a
 * lookup to /UserMgr/getUserByTel behind a wait dialog. getUserInfoCallback then opens
 * InviteUserActivity with the found username, or an empty one. The right-hand label instead tries
 * HttpAddFriend and falls back to HttpInviteFriend on failure. The phoneNum and mUserItem fields
 * are shared between the click handler and the callbacks.
 */
package com.rentelin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.UserItem;
import com.rentelin.http.HttpAddFriend;
import com.rentelin.http.HttpInviteFriend;
import com.rentelin.sip.SipManager;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.HashMap;

public class AddUserActivity extends BaseActivity {
	private EditText etPhone;
	private String phoneNum;
	/**
	 * Request code that onActivityResult matches before it accepts a picked number.
	 */
	private static final int REQUEST_PICK_PHONE = 0x40;
	private UserItem mUserItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		initTop();
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.add_friends));
		setLeftImage(R.drawable.top_back);
		etPhone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.iv_pick_phone).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.go_to_contact_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_pick_phone:
				Intent intent = new Intent(this, ChooseContactsActivity.class);
				startActivityForResult(intent, REQUEST_PICK_PHONE);
				break;
			case R.id.add_btn:
				// Kept in the field because getUserInfoCallback reads phoneNum later, after the
				// text box has been cleared.
				phoneNum = etPhone.getText().toString();
				if (checkData(phoneNum)) {
					etPhone.setText("");
					querPhoneIsRegister();
					showWaitDialog();
				} else {
					Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_to_contact_btn:
				Intent intent2 = new Intent(this, ChooseContactsActivity.class);
				startActivityForResult(intent2, REQUEST_PICK_PHONE);
				break;
			case R.id.tv_right:
				// Final so the nested callback can pass the same number to HttpInviteFriend. An
				// invalid number does nothing here and shows no message.
				final String phone = etPhone.getText().toString();
				if(checkData(phone)){
					etPhone.setText("");
					OkHttpUtil.get(new HttpAddFriend(SipManager.me.sipId,phone),new OkHttpUtil.HttpCallback(){
						@Override
						public void onUpdateUi(boolean success, String response) {
							if(success){
								Toast.makeText(AddUserActivity.this, "成功向好友发出邀请", Toast.LENGTH_SHORT).show();
							}else{
								OkHttpUtil.get(new HttpInviteFriend(phone),new OkHttpUtil.HttpCallback(){
									@Override
									public void onUpdateUi(boolean success, String response) {
										if(success){
											Toast.makeText(AddUserActivity.this, "好友未注册，已邀请其注册", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});
				}

				break;
			default:
				// Every other clicked id closes the screen.
				clickBack();
				break;
		}
	}

	OkHttpUtil.HttpCallback getUserInfoCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			// The parsed user is stored in mUserItem, which onUpdateUi reads to decide which
			// username to forward.
			UserItem userItem = JsonUtil.parseJsonToUserItem(response);
			MyLogger.hLog().i("response:" + response);
			MyLogger.hLog().i("userItem:" + userItem);
			mUserItem = userItem;
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			dismissWaitDialog();
			// Only a failure whose text is exactly "网路错误" stops here. Other failures fall through
			// and open the invite screen as if no user was found.
			if (!success && "网路错误".equals(response)) {
				Toast.makeText(AddUserActivity.this, "查询失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A null mUserItem sends an empty username, otherwise the found username is sent. The
			// same phone number goes with it in both cases.
			if (mUserItem == null) {
				Intent intent = new Intent(AddUserActivity.this, InviteUserActivity.class);
				intent.putExtra("username", "");
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AddUserActivity.this, InviteUserActivity.class);
				intent.putExtra("username", mUserItem.username);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
			}
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("msg:" + msg);
		}
	};

	/**
	 * 校验手机号格式
	 */
	private boolean checkData(String phone) {
		// matches() tests the whole string, so the number must be exactly 11 digits, starting with
		// 1 and then 3, 4, 5, 7 or 8. For example 13812345678 passes, while 12812345678 and
		// 1381234567 fail.
		String phoneNumRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return phone.matches(phoneNumRegex);
		}
	}

	private void querPhoneIsRegister() {
		// Cleared first so a result from an earlier lookup can't be forwarded for this number.
		mUserItem = null;
		HashMap<String, String> params = new HashMap<>();
		params.put("telephone", phoneNum);
		String getUserByTelUrl = ConstantsValues.getHttpUrl("/UserMgr/getUserByTel");
		OkHttpUtil.post(getUserByTelUrl, params, getUserInfoCallback);
	}

	private void inviteFriend() {
		HashMap<String, String> params = new HashMap<>();
		// Posts the stored uid (empty when none is saved), the number and a fixed remark to
		// /Friend/addFriend. addFriendCallback only logs the outcome.
		params.put("uid", sp.getString(ConstantsValues.UID, ""));
		params.put("telephone", phoneNum);
		params.put("remark", "大蛇丸");
		String addFriendUrl = ConstantsValues.getHttpUrl("/Friend/addFriend");
		OkHttpUtil.post(addFriendUrl, params, addFriendCallback);
	}

	OkHttpUtil.HttpCallback addFriendCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			MyLogger.hLog().i("response:" + response);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("msg:" + msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_PHONE) {
				// This local shadows the phoneNum field, so the field only changes when the add
				// button is pressed.
				String phoneNum = data.getStringExtra("phoneNum");
				etPhone.setText(phoneNum);
				// Moves the cursor to the end of the filled-in number.
				etPhone.setSelection(etPhone.length());
			}
		}
	}

	private String readFromContact(Uri uri) {
		String phone = "";
		System.out.println("uri:" + uri);
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			// Takes the contact id from the first row, then queries phone rows for that id and
			// returns the first number. An empty string is returned when either query yields no
			// cursor.
			cursor.moveToFirst();
			String contractId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contractId, null, null);
			if (phones != null) {
				phones.moveToFirst();
				phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phones.close();
			}
			cursor.close();
		}
		return phone;
	}
}

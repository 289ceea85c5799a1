/*
 * Edits one user profile value, chosen by the "type" extra and prefilled from "defaultValue", and
 * saves it by posting a JSON body to /UserMgr/updateUser. onCreate reads the intent before
 * building the views, because initView needs type and defaultValue. The save button reaches
 * chooseAlterType through onClick. On success the entered text goes back to the caller under
 * "result".
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.OkHttpUtil;

/**
 * 修改信息
 * 
 */
public class AlterActivity extends MyBaseActivity {

	/**
	 * The error text appears at 16 characters: 15 keep it hidden, while 16 or more show it.
	 */
	public static final int ET_MAX_LENGTH = 16;
	public static final int ALTER_USERNAME = 0;
	public static final int ALTER_EMAIL = 1;
	public static final int ALTER_PHONE_NUM = 2;
	public static final int ALTER_PWD = 3;
	private int type = ALTER_USERNAME;
	private Intent mIntent;

	private TextView errorMsgTv;
	private EditText etAlter;
	private Button btSure;

	private String defaultValue;
	private String resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alter_msg);
		mIntent = getIntent();
		initData();

		initTop();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		type = mIntent.getIntExtra("type", 0);
		defaultValue = mIntent.getStringExtra("defaultValue");

	}

	protected void initTop() {
		super.initTop();
		btSure = (Button) findViewById(R.id.bt_sure);
		btSure.setOnClickListener(this);
		btSure.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent and rereads type and defaultValue, which the next save uses to
		// pick the JSON field and to carry the result back.
		mIntent = intent;
		initData();
	}

	private void initView() {
		etAlter = (EditText) findViewById(R.id.et_edit);
		errorMsgTv = (TextView) findViewById(R.id.tv_error_msg);
		// Puts the cursor after the prefilled text, e.g. at index 5 for a 5-character value.
		if (!TextUtils.isEmpty(defaultValue)) {
			etAlter.setText(defaultValue);
			etAlter.setSelection(defaultValue.length());
		}

		etAlter.addTextChangedListener(new FileNameTextChange());

		// Types 0 to 4 each pick a top title; other values leave the title unset.
		switch (type) {

		case 0:
			setTopTitle(R.string.alter_name);
			break;

		case 1:
			setTopTitle(R.string.alter_email);
			break;

		case 2:
			setTopTitle(R.string.alter_file_name);
			break;

		case 3:
			setTopTitle(R.string.alter_local);
			break;

		case 4:
			setTopTitle(R.string.alter_device_name);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_sure: // 保存

			chooseAlterType();
			break;

		default:
			break;
		}

	}

	private void chooseAlterType() {

		resultText = etAlter.getText().toString();
		
		showWaitDialog();
		JSONObject jsonObject = new JSONObject();
		// Every request carries the stored uid, empty when none is saved; types 0 and 1 add
		// nickname or email, and any other type sends the uid alone.
		jsonObject.put("uid", sp.getString(ConstantsValues.UID, ""));
		
		switch (type) {

		case 0://修改昵称
			
			jsonObject.put("nickname", resultText);
			break;

		case 1://修改邮箱
			
			jsonObject.put("email", resultText);
			break;
			
		default:
			break;
		}
		
		String updateUserInfoUrl = ConstantsValues.getHttpUrl("/UserMgr/updateUser");
		OkHttpUtil.post(updateUserInfoUrl, jsonObject.toString(), updateUserInfoCallback);

	}

	/**
	 * 监听文件名输入的改变
	 * 
	 */
	class FileNameTextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			resultText = etAlter.getText().toString();

			if (resultText.length() >= ET_MAX_LENGTH) {

				errorMsgTv.setVisibility(View.VISIBLE);
			} else {

				errorMsgTv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 监听服务器
	 */
	OkHttpUtil.HttpCallback updateUserInfoCallback = new OkHttpUtil.HttpCallback() {
		@Override
		public void onResponse(String response) {
			System.out.println("response:" + response);
			dismissWaitDialog();
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Posted with runOnUiThread so the toast shows on the main thread whatever
					// thread runs this callback; duration 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(AlterActivity.this, "修改成功", 0).show();
				}
			});
			
			// Result code -1 is Activity.RESULT_OK, and the intent returns the saved text under
			// "result" to the caller.
			mIntent.putExtra("result", resultText);
			AlterActivity.this.setResult(-1, mIntent);

			finish();
		}

		@Override
		public void onFail(String msg) {
			dismissWaitDialog();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(AlterActivity.this, "修改不成功", 0).show();
				}
			});
			System.out.println("请求失败：" + msg);
		}
	};

}

/*
 * Generic single-field text entry screen. The caller supplies the title, hint and description text
 * as Intent extras. The "确定" right-hand top button returns the trimmed input under "data" with
 * RESULT_OK. Input that is empty after trimming shows an inline error and keeps the screen open.
 * Other clicks go to the base class.
 */
package com.rentelin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.telecom.R;

public class EditActivity extends BaseActivity {

	private String title;
	private String hint;
	private String des;

	EditText etContent;
	TextView tvDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		initData();
		initView();
	}

	private void initView() {
		initTop();
		setTitle(title);
		setLeftImage(R.drawable.top_back);
		setRightText("确定");
		etContent = (EditText) findViewById(R.id.et_content);
		tvDes = (TextView) findViewById(R.id.tv_des);
		// Hint and description are optional; a missing extra leaves the layout's own text.
		if(hint != null) {
			etContent.setHint(hint);
		}
		if(des != null) {
			tvDes.setText(des);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hint = intent.getStringExtra("hint");
		des = intent.getStringExtra("des");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_right:
				String content = etContent.getText().toString().trim();
				// Input made only of whitespace trims to "" and is rejected like empty input.
				if (TextUtils.isEmpty(content)) {
					etContent.setError("请输入内容");
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("data", content);
				setResult(Activity.RESULT_OK, intent);
				finish();
			    break;
			default:
				super.onClick(v);
				break;
		}
	}

}

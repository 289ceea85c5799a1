/*
 * Confirmation screen shown after network setup: its button opens MainActivity and closes this
 * screen, while the back icon only closes it.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.View;

import com.tj.telecom.R;

/**
 * 配置联网成功页面
 */
public class ConfNetSuccActivity extends MyBaseActivity implements View.OnClickListener {
	private WifiConfiguration apConf;

	private boolean openAp;

	private static final String ACTION_CONF_NET_SUCCESS = "200";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_succ);
		initView();
		initData();
	}

	private void initView() {
		initTop();
		findViewById(R.id.btn_conf_succ).setOnClickListener(this);
	}

	@Override
	protected void initTop() {
		super.initTop();
		setLeftImage(R.drawable.top_back);
		setTitle("\u914d\u7f6e\u5b8c\u6210");
	}

	/**
	 * openAp defaults to false, and apConf is null when the Intent carries no such extra.
	 */
	private void initData() {
		Intent data = getIntent();
		openAp = data.getBooleanExtra("openAp", false);
		apConf = (WifiConfiguration) data.getParcelableExtra("apConf");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_conf_succ:
			Intent intentGoMain = new Intent(this, MainActivity.class);
			startActivity(intentGoMain);
			// Calling finish() after starting MainActivity keeps this screen from staying behind
			// it in the back stack.
			finish();
			break;

		}
	}

	@Override
	public void updateStatusUi() {
	}
}

/*
 * Shows one of two fixed text screens, help or software description, chosen by the integer extra
 * "type" of the starting intent.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tj.telecom.R;

/**
 * 帮助反馈、软件说明
 *
 */
public class AboutActivity extends MyBaseActivity{
	private TextView tvContent;
	/**
	 * Read from the "type" extra: 0 selects the help screen and every other value selects the
	 * software-description screen.
	 */
	private int type;
	private static final String HELP_TITLE = "帮助反馈";
	private static final String VERSION_INFO_TITLE = "软件说明";
	
	private static final String HELP_CONTENT = "\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9\u5e2e\u52a9\u53cd\u9988\u5185\u5bb9";
	private static final String VERSION_INFO_CONTENT = "\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e\u8f6f\u4ef6\u8bf4\u660e";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initTop and initView look up views, and initData must run
		// before initView, which reads type.
		setContentView(R.layout.activity_about);
		initTop();
		initData();
		initView();
	}

	private void initData() {
		// When the extra is missing the default of 0 applies, so the help text is shown.
		type = getIntent().getIntExtra("type",0);
	}

	private void initView() {
		tvContent = (TextView)findViewById(R.id.tv_content);
		// Only 0 is tested, so a value of 1 or 7 both fall through to the software-description
		// branch.
		if(type == 0){
			setTopTitle(HELP_TITLE);
			tvContent.setText(HELP_CONTENT);
		}else{
			setTopTitle(VERSION_INFO_TITLE);
			tvContent.setText(VERSION_INFO_CONTENT);
		}
	}
	@Override
	protected void clickBack() {
		// Back only closes this screen and returns nothing to the caller.
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}

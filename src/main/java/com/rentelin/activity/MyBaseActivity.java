/*
 * Adds a common title bar to activities. initTop, called after setContentView, finds the bar's
 * views, routes the back icon to clickBack and routes the right-hand text and icon to clickRight.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.telecom.R;

public class MyBaseActivity extends BaseActivity {
	protected ImageView ivBack;
	protected TextView tvTitle;
	protected RelativeLayout rlTop;
	protected TextView tvRight;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	protected void initTop() {
		super.initTop();
		rlTop = (RelativeLayout) findViewById(R.id.top);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);
		// Both right-hand controls call the no-argument clickRight and the one that takes the
		// view, so a subclass may override either form.
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickRight();
				clickRight(v);
			}
		});
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickRight();
				clickRight(v);
			}
		});
		// The back icon is always made visible here; by default clickBack just finishes.
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickBack();
			}
		});
	}

	@Override
	protected void setRightText(String text) {
		// null hides the right text; any other value, including an empty string, shows it.
		if (text == null) {
			tvRight.setVisibility(View.GONE);
		} else {
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(text);
		}
	}

	@Override
	protected void clickBack() {
		finish();
	}

	protected void getResString(int strID) {
		getResources().getString(strID);
	}

	protected void setTopTitle(String title) {
		tvTitle.setText(title);
	}
	protected void setTopTitle(int strId) {
		tvTitle.setText(strId);
	}
}

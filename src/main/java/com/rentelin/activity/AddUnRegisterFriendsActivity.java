/*
 * Screen for adding a friend who has not registered. It only sets up the top bar through
 * base-class helpers, with a title, a back image and a "next" label on the right.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.util.MyLogger;

public class AddUnRegisterFriendsActivity extends BaseActivity {
	TextView tvDes;
	EditText etContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_unregegister_friends);
		initTop();
		initView();

	}
	private void initView() {
		setTitle(getResources().getString(R.string.add_unregister_friend));
		MyLogger.hLog().i("R.drawable.top_back:"+R.drawable.top_back);
		setLeftImage(R.drawable.top_back);
		setRightText(getResources().getString(R.string.next));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
			case R.id.tv_right:

				break;
			default:
				// Clicks on any view other than the right label are left to the base class.
				super.onClick(v);
				break;
		}
	}
}

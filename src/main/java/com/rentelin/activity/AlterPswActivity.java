/*
 * Changes the account password after checking the new password's format, the repeated entry, and
 * the old password against the one stored under UNLOCKPWD. Only when all three checks pass does it
 * post to /UserMgr/editPassword. That request sends the stored old password as a SHA1 digest, plus
 * the new one encoded with a freshly made key that is sent along with it. On success the new
 * password replaces the stored one, so the next change is checked against it.
 */
package com.rentelin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.help.Keys_SHA;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.StringFormatUtils;

import java.util.HashMap;

/**
 * 修改密码
 * 
 */
public class AlterPswActivity extends MyBaseActivity {

	private EditText etOldPsw;
	private EditText etNewPsw;
	private EditText etNewPswAgain;

	private Button btSure;

	private String oldPsw;
	private String newPsw;
	private String newPswAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_alter_psw);

		initTop();
		setTopTitle(R.string.my_alter_psw);
		initView();
	}

	@Override
	protected void initTop() {
		super.initTop();
		btSure = (Button) findViewById(R.id.bt_sure);
		btSure.setOnClickListener(this);
		btSure.setVisibility(View.VISIBLE);
	}

	private void initView() {
		etOldPsw = (EditText) findViewById(R.id.et_old_psw);
		etNewPsw = (EditText) findViewById(R.id.et_new_psw);
		etNewPswAgain = (EditText) findViewById(R.id.et_new_psw_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_sure: // 保存
			
			alterPsw();
			break;

		default:
			break;
		}

	}

	/**
	 * 修改密码
	 */
	private void alterPsw() {
		oldPsw = etOldPsw.getText().toString();
		newPsw = etNewPsw.getText().toString();
		newPswAgain = etNewPswAgain.getText().toString();

		String unLockPwd;
		Keys_SHA keys_SHA;
		String newPwdKey;
		
		// Checks run from format to repeat match to old password, and the first failure shows its
		// toast and sends nothing.
		if ( !StringFormatUtils.verificAccountFormat(newPsw) ) {
			
			Toast.makeText(this, R.string.my_psw_format_wrong, Toast.LENGTH_SHORT).show();
		
		} else if ( !newPsw.equals(newPswAgain) ) {
			
			Toast.makeText(this, R.string.my_psw_two_defferent, Toast.LENGTH_SHORT).show();	
		
		} else {
			
			unLockPwd = sp.getString(ConstantsValues.UNLOCKPWD, "");
			if (!oldPsw.equals(unLockPwd)) {
				
				Toast.makeText(this, R.string.old_psw_error, Toast.LENGTH_SHORT).show();
			} else {
				
				showWaitDialog();
				
				keys_SHA = new Keys_SHA();
				newPwdKey = keys_SHA.getKeySHA();
				
				// The digest is built from the stored password, which the previous check showed
				// equals what the user typed.
				unLockPwd = keys_SHA.SHA1(unLockPwd, false);
				
				String newLockPwd = null;
				try {
					// If parse throws, the stack trace is printed and newPassword is sent as null.
					newLockPwd = keys_SHA.parse(newPsw, newPwdKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				HashMap<String, String> params = new HashMap<>();
                params.put("uid", sp.getString(ConstantsValues.UID, ""));
                params.put("oldPassword", unLockPwd);
                params.put("newPassword", newLockPwd);
                params.put("newPwdkey", newPwdKey);
                
				String updatePwdUrl = ConstantsValues.getHttpUrl("/UserMgr/editPassword");
				OkHttpUtil.post(updatePwdUrl, params, updateUserInfoCallback);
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
			// newPsw is the field set by the last alterPsw call; commit writes the preference
			// synchronously before the screen finishes.
			sp.edit().putString(ConstantsValues.UNLOCKPWD, newPsw).commit();
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(AlterPswActivity.this, "修改成功", 0).show();
				}
			});
			
			AlterPswActivity.this.finish();
		}

		@Override
		public void onFail(String msg) {
			dismissWaitDialog();
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(AlterPswActivity.this, "修改不成功", 0).show();
				}
			});
			
			System.out.println("请求失败：" + msg);
		}
	};
}

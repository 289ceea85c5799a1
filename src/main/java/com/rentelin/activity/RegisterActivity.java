/*
 * Runs the registration screen. onCreate wires the views, installs the message handler and
 * requests the node list, which getNodesCallback loads into the spinner. "Get code" checks the
 * phone number, starts a 120-second countdown on the button and posts the phone number to the
 * check-code endpoint. Register checks the username and password, encrypts the password with a key
 * from Keys_SHA and maps the chosen spinner node to a cid. It then posts the form as JSON, and
 * registerCallback opens LoginActivity when the call succeeds.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tj.telecom.R;
import com.rentelin.adapter.NodesAdapter;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.Node;
import com.rentelin.help.Keys_SHA;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.StringFormatUtils;
import com.rentelin.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private Button register;

	private EditText et_username;// 用户名

	private EditText et_password;// 密码

	private EditText et_phoneNo;// 电话号

	private EditText et_verificCode;// 验证码

	private String userName;

	private String password;

	private String verifyCode;

	private Button bt_getVerificCode;

	private String phoneNo;

	/**
	 * onDestroy resets currentTimer from this constant, but recoverButton uses the literal 120, so
	 * both must change together.
	 */
	private static final int timer = 120;

	/**
	 * Static, so the remaining count is shared by every instance of this activity. recoverButton
	 * and onDestroy put it back to 120.
	 */
	private static int currentTimer = 120;

	/**
	 * Gates timerHandler: once this is false, a pending tick does nothing and the once-a-second
	 * chain of messages ends.
	 */
	private boolean isRun = false;

	private ImageView ivPasswordShowType;

	private boolean passwordIsShow = false;

	private Spinner realmNameSp;
	/**
	 * Stays null until getNodesCallback succeeds; while it is null, register sends cid 0.
	 */
	ArrayList<Node> nodes;

	private NodesAdapter nodesAdapter;

	private Node choosedNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initMsgCallBack();
		// Runs after initView because getNodesCallback writes into nodesAdapter, which initView
		// creates.
		getNodes();
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_phoneNo = (EditText) findViewById(R.id.et_tel_no);
		et_verificCode = (EditText) findViewById(R.id.et_verific);
		bt_getVerificCode = (Button) findViewById(R.id.bt_verific_code);
		register = (Button) findViewById(R.id.register);
		ivPasswordShowType = (ImageView) findViewById(R.id.iv_password_show_type);
		realmNameSp = (Spinner) findViewById(R.id.sp_realm_name);
		register.setOnClickListener(this);
		bt_getVerificCode.setOnClickListener(this);
		ivPasswordShowType.setOnClickListener(this);

		nodesAdapter = new NodesAdapter(this, new ArrayList<Node>());
		realmNameSp.setAdapter(nodesAdapter);

	}

	private void initMsgCallBack() {
		// Code 1006 saves userName under "username" in sp before finishing. Codes 1006, 2006 and
		// 404 also give the code button back; any other code only closes the wait dialog.
		mMsgCallBack = new MsgCallBack() {

			@Override
			public void onReceiveMsg(int what, Object data) {
				SharedPreferences.Editor edit;
				switch (what) {
				case 1006:// 注册成功
					edit = sp.edit();
					edit.putString("username", userName);
					edit.commit();
					dismissWaitDialog();
					recoverButton();
					finish();
					break;
				case 2006:// 获取验证码失败
					dismissWaitDialog();
					recoverButton();
					// The data for code 2006 must be an Integer, or this cast throws
					// ClassCastException.
					int resultCode = (Integer) data;
					break;
				case 404:// 注册失败
					dismissWaitDialog();
					recoverButton();
					break;
				default:
					dismissWaitDialog();
					break;
				}
			}
		};
	}

	private void getNodes() {
		String getNodesUrl = ConstantsValues.getHttpUrl("/Node/getNodes");
		OkHttpUtil.get(getNodesUrl, getNodesCallback);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_verific_code:
			requestVerificCode();
			break;
		case R.id.register:
			register();
			break;
		case R.id.iv_password_show_type:
			passwordShow();
			break;
		default:
			break;
		}

	}

	private void passwordShow() {
		// Flips between masked input (PasswordTransformationMethod) and plain text
		// (HideReturnsTransformationMethod) and swaps the eye icon to match.
		if (passwordIsShow) {
			passwordIsShow = false;
			ivPasswordShowType.setImageResource(R.drawable.password_hint);
			et_password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		} else {
			passwordIsShow = true;
			ivPasswordShowType.setImageResource(R.drawable.password_show);
			et_password
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		}

	}

	private void requestVerificCode() {
		phoneNo = et_phoneNo.getText().toString();
		// Only a number that passes isPhoneNo starts the countdown and the request; otherwise only
		// a toast is shown.
		if (StringFormatUtils.isPhoneNo(phoneNo)) {
			// 获取验证码

			refreshButton();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phoneNo);

			String getCheckCodeUrl = ConstantsValues
					.getHttpUrl("/UserMgr/getCheckCode");
			OkHttpUtil.post(getCheckCodeUrl, params, getCheckCodeCallback);

		} else {
			ToastUtils.showToast(getString(R.string.input_phone_no));
		}
	}

	private void refreshButton() {
		bt_getVerificCode.setBackgroundResource(R.color.gray);
		bt_getVerificCode.setClickable(false);
		isRun = true;
		// The label shows the full count at once, and the first tick comes one second later.
		// Starting from 120, the button reads "120秒" and then "119秒" after one second.
		timerHandler.sendEmptyMessageDelayed(0, 1000);
		bt_getVerificCode.setText(new StringBuilder(String.valueOf(currentTimer))
				.append("秒").toString());
	}

	private void recoverButton() {
		bt_getVerificCode.setClickable(true);
		bt_getVerificCode.setBackgroundResource(R.color.login_button_normal);
		bt_getVerificCode.setText(R.string.get_verific_code);
		isRun = false;
		currentTimer = 120;
	}

	private Handler timerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Counts down to zero. When currentTimer goes from 1 to 0, the label briefly reads
				// "0秒" and recoverButton then makes the button usable again.
				if (isRun) {
					currentTimer--;
					bt_getVerificCode.setText(new StringBuilder(String
							.valueOf(currentTimer)).append("秒").toString());
					if (currentTimer > 0) {
						timerHandler.sendEmptyMessageDelayed(0, 1000);
					} else {
						recoverButton();
					}
				}
				break;
			}
		};
	};

	/**
	 * Checks run in order: username non-empty, at least 6 characters, letters or digits only, then
	 * the same three checks on the password. The first check that fails shows its toast and
	 * nothing is sent.
	 */
	private void register() {
		userName = et_username.getText().toString();
		password = et_password.getText().toString();
		phoneNo = et_phoneNo.getText().toString();
		verifyCode = et_verificCode.getText().toString();

		// 用户名不为空且合法的判断
		if (!TextUtils.isEmpty(userName)) {
			if (userName.length() >= 6) {
				if (checkStr(userName)) {
					// 密码合法性的判断
					if (!TextUtils.isEmpty(password)) {
						if (password.length() >= 6) {
							if (checkStr(password)) {

								// The wait dialog stays up until registerCallback's onResponse or
								// onFail closes it.
								showWaitDialog();
								// 使用加密算法加密后发送密码给服务器
								Keys_SHA keys_SHA = new Keys_SHA();
								String key = keys_SHA.getKeySHA();

								String lockPwd = null;
								try {
									lockPwd = keys_SHA.parse(password, key);
								} catch (Exception e) {
									e.printStackTrace();
								}

								choosedNode = (Node) realmNameSp
										.getSelectedItem();
								// Stays 0 when no node matches. With several matches the last one
								// found by equals wins.
								int cid = 0;
								if (nodes != null) {
									for (Node node : nodes) {
										if (node.centername
												.equals(choosedNode.centername)) {
											cid = node.cid;

										}
									}
								}
								MyLogger.hLog().i( "cid:" + cid);
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("username", userName);
								jsonObject.put("password", lockPwd);
								// The server receives both the encrypted password and the key it
								// was made with.
								jsonObject.put("pwdkey", key);
								jsonObject.put("telephone", phoneNo);
								jsonObject.put("ckeckcode", verifyCode);

								// cid travels in the query string, and the rest of the form
								// travels in the JSON body.
								String registerUrl = ConstantsValues
										.getHttpUrl("/UserMgr/register?cid="
												+ cid);
								OkHttpUtil.post(registerUrl,
										jsonObject.toString(),
										registerCallback);
							} else {
								Toast.makeText(this, "密码包含非法字符", 0).show();
							}
						} else {
							Toast.makeText(this, "密码长度不得少于6位", 0).show();
						}
					} else {
						Toast.makeText(this, "密码不得为空", 0).show();
					}
				} else {
					Toast.makeText(this, "用户名包含非法字符", 0).show();
				}
			} else {
				Toast.makeText(this, "用户名长度过短", 0).show();
			}
		} else {
			Toast.makeText(this, "用户名不得为空", 0).show();
		}
	}

	/**
	 * 检查字符串中是否合法(仅数字,大小写字符)
	 * 
	 * @return true合法 false不合法
	 */
	public boolean checkStr(String str) {
		boolean isRight = true;
		char[] ch = str.toCharArray();
		for (char chs : ch) {
			// Accepts only ASCII codes 97–122 (a–z), 65–90 (A–Z) and 48–57 (0–9). For example,
			// "abc_12" fails at '_' (95). An empty string returns true, but register rejects empty
			// input before it calls this.
			if (!((chs > 96 && chs < 123) || (chs > 64 && chs < 91) || (chs > 47 && chs < 58))) {
				isRight = false;
				break;
			}
		}
		return isRight;
	}

	@Override
	protected void onDestroy() {
		// Clearing isRun makes any tick still queued do nothing. Resetting the static count lets
		// the next instance start from 120.
		isRun = false;
		currentTimer = timer;
		super.onDestroy();
	}

	OkHttpUtil.HttpCallback getNodesCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onUpdateUi(boolean success, String response) {
			if (success) {
				// The same list is kept in nodes for the cid lookup in register and handed to the
				// adapter for display.
				nodes = JsonUtil.parseJsonToNodes(response);
				nodesAdapter.setData(nodes);

			} else {
				Toast.makeText(RegisterActivity.this, response, Toast.LENGTH_SHORT).show();
			}

		}
	};

	OkHttpUtil.HttpCallback getCheckCodeCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(String response) {
			System.out.println("response:" + response);
			MyLogger.hLog().i("response:" + response);

		}

		@Override
		public void onFail(String msg) {
			MyLogger.hLog().i("请求失败：" + msg);
		}

		@Override
		public void onUpdateUi(boolean success, String response) {
			// Only failure acts on the UI: it restores the code button so the user can ask again.
			// A success is only logged in onResponse.
			if (!success)
			{
				ToastUtils.showToast(getString(R.string.get_code_error));
				recoverButton();
			}
			
		}
	};

	OkHttpUtil.HttpCallback registerCallback = new OkHttpUtil.HttpCallback() {

		@Override
		public void onResponse(final String response) {
			// Every reply that reaches onResponse is shown as a success, whatever its body says.
			// Views are touched only inside runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissWaitDialog();
					Toast.makeText(getApplicationContext(), "注册成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					startActivity(intent);
					System.out.println("response:" + response);
					finish();
				}
			});
		}

		@Override
		public void onUpdateUi(boolean success, String response) {

		}

		@Override
		public void onFail(final String msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissWaitDialog();
					Toast.makeText(RegisterActivity.this, msg,
							Toast.LENGTH_SHORT).show();

					System.out.println("请求失败：" + msg);
					MyLogger.hLog().i("请求失败：" + msg);

				}
			});
		}
	};
}

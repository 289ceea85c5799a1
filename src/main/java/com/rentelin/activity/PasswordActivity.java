/*
 * Resets a forgotten password by phone: the user asks for a verification code, then submits the
 * code, a new password and its repeat. Asking for a code posts the phone number and starts a
 * 120-second countdown on the code button, driven by a main-thread Handler that reposts itself
 * every second until the count reaches zero or isRun is cleared. Messages arriving through the
 * inherited mMsgCallBack, keyed by number, can send the SMS code, close the wait dialog, restore
 * the button or finish the screen. A response to the reset request opens LoginActivity and closes
 * this screen.
 */
package com.rentelin.activity;

import android.content.Intent;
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

import cn.smssdk.SMSSDK;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.help.Keys_SHA;
import com.rentelin.http.BaseHttp;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.StringFormatUtils;
import com.rentelin.util.ToastUtils;

import java.util.HashMap;

@Deprecated
public class PasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhoneNo, etVerifyCode, etPassword, etRepassword;
    private Button btGetVerifyCode, btResetPassword;
    private ImageView ivPasswordShowType, ivRepasswordShowType;
    /**
     * phoneNo is kept as a field because the 1007 message handler sends the SMS code to it.
     */
    private String verifyCode, password, repassword, phoneNo, userName;
    private boolean isRun = false;
    /**
     * Countdown length in seconds; currentTimer starts at it and counts down to zero.
     */
    private int timer = 120, currentTimer = timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        initView();

        initMsgCallBack();
    }

    private boolean passwordIsShow = false;

    /**
     * Each message 0 takes one second off the count and relabels the button, reposting itself
     * after 1000 ms while the count is above zero. From 120 the button shows 120, then 119 and so
     * on each second, and the message that brings it to 0 restores the button about 120 seconds
     * after refreshButton. Once isRun is false a pending message does nothing and is not reposted,
     * which ends the loop.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isRun) {
                        currentTimer--;

                        btGetVerifyCode.setText(String.valueOf(currentTimer) + "秒");
                        if (currentTimer > 0) {
                            timerHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            recoverButton();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Disables the button and starts the countdown; currentTimer is reset, so a restart always
     * counts from the full 120.
     */
    private void refreshButton() {
        btGetVerifyCode.setBackgroundResource(R.color.gray);
        btGetVerifyCode.setClickable(false);
        isRun = true;
        currentTimer = timer;
        timerHandler.sendEmptyMessageDelayed(0, 1000);

        btGetVerifyCode.setText(String.valueOf(currentTimer) + "秒");
    }

    /**
     * Re-enables the button and clears isRun, so a message already queued stops the countdown
     * instead of continuing it.
     */
    private void recoverButton() {
        btGetVerifyCode.setClickable(true);
        btGetVerifyCode.setBackgroundResource(R.color.login_button_normal);
        btGetVerifyCode.setText(R.string.get_verific_code);
        isRun = false;
        currentTimer = timer;
    }

    private void initView() {
        etPhoneNo = (EditText) findViewById(R.id.et_phone_no);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRepassword = (EditText) findViewById(R.id.et_repassword);

        btGetVerifyCode = (Button) findViewById(R.id.bt_verific_code);
        btResetPassword = (Button) findViewById(R.id.reset_password);

        ivPasswordShowType = (ImageView) findViewById(R.id.iv_password_show_type);
        ivRepasswordShowType = (ImageView) findViewById(R.id.iv_repassword_show_type);

        btGetVerifyCode.setOnClickListener(this);
        btResetPassword.setOnClickListener(this);
        ivPasswordShowType.setOnClickListener(this);
        ivRepasswordShowType.setOnClickListener(this);
    }

    private void initMsgCallBack() {
        // 1007 carries a user name: a non-empty one sends the SMS code to phoneNo with country
        // code +86, while an empty or null one gives the button back. 1008 closes the wait dialog
        // and the screen, 2007 and 2008 only close the dialog, and 404 closes it and restores the
        // button.
        mMsgCallBack = new BaseActivity.MsgCallBack() {
            @Override
            public void onReceiveMsg(int what, Object data) {
                switch (what) {
                    case 1007:
                        userName = (String) data;
                        if (!TextUtils.isEmpty(userName)) {
                            SMSSDK.getVerificationCode("+86", phoneNo);// 通过sdk发送短信验证
                        } else {
                            recoverButton();
                        }

                        break;

                    case 2007:
                        dismissWaitDialog();
                        break;

                    case 1008:
                        dismissWaitDialog();
                        finish();
                        break;
                    case 2008:
                        dismissWaitDialog();
                        break;

                    case 404:
                        dismissWaitDialog();
                        recoverButton();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.bt_verific_code:
                requestVerificCode();
                break;
            case R.id.iv_password_show_type:
                passwordShow();
                break;
            case R.id.iv_repassword_show_type:
                repasswordShow();
                break;
            case R.id.reset_password:
                resetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Same toggle as passwordIsShow, for the repeat field; both start hidden.
     */
    private boolean repasswordIsShow;

    /**
     * Switches between masked and plain text; the icon shows the state the field is now in.
     */
    private void passwordShow() {
        if (passwordIsShow) {
            passwordIsShow = false;
            ivPasswordShowType.setImageResource(R.drawable.password_hint);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordIsShow = true;
            ivPasswordShowType.setImageResource(R.drawable.password_show);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void repasswordShow() {
        if (repasswordIsShow) {
            repasswordIsShow = false;
            ivRepasswordShowType.setImageResource(R.drawable.password_hint);
            etRepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            repasswordIsShow = true;
            ivRepasswordShowType.setImageResource(R.drawable.password_show);
            etRepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * An invalid number only shows a toast; a valid one locks the button and starts the countdown
     * before the request is sent, so it cannot be tapped twice while waiting.
     */
    private void requestVerificCode() {
        phoneNo = etPhoneNo.getText().toString();
        if (StringFormatUtils.isPhoneNo(phoneNo)) {
            refreshButton();
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phoneNo);
            String getCheckCodeUrl = ConstantsValues.getHttpUrl("/UserMgr/getCheckCode");
            OkHttpUtil.post(getCheckCodeUrl, params, getCheckCodeCallback);
        } else {
            ToastUtils.showToast(getString(R.string.input_phone_no));
        }
    }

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
            // Only a failed request is acted on: the toast appears and the countdown stops, so a
            // new code can be asked for.
            if (!success) {
                ToastUtils.showToast(getString(R.string.get_code_error));
                recoverButton();
            }
        }
    };

    private void resetPassword() {
        verifyCode = etVerifyCode.getText().toString();

        password = etPassword.getText().toString();
        repassword = etRepassword.getText().toString();
        phoneNo = etPhoneNo.getText().toString();
        // A password failing verificAccountFormat ends the method with no message; otherwise the
        // phone and the match with the repeat are checked before anything is sent.
        if (StringFormatUtils.verificAccountFormat(password)) {

            // With an empty phone field the number is read again and checked with isPhoneNo,
            // returning silently when that check fails.
            if (TextUtils.isEmpty(phoneNo)) {
                phoneNo = etPhoneNo.getText().toString();
                if (!StringFormatUtils.isPhoneNo(phoneNo))
                    return;
            }

            if (!password.equals(repassword)) {
                ToastUtils.showToast(getString(R.string.my_psw_two_defferent));
                return;
            }

            // A key from Keys_SHA goes along as newpwdKey with the phone, the code and the plain
            // password.
            Keys_SHA keys_SHA = new Keys_SHA();
            String newPwdKey = keys_SHA.getKeySHA();

            // Each of the three pwdCallback methods closes the wait dialog opened here.
            showWaitDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("telephone", phoneNo);
            params.put("ckeckcode", verifyCode);
            params.put("password", password);
            params.put("newpwdKey", newPwdKey);
            String forgetPwdUrl = ConstantsValues.getHttpUrl("/UserMgr/findUserPassword");
            OkHttpUtil.post(forgetPwdUrl, params, pwdCallback);

        }

    }

    OkHttpUtil.HttpCallback pwdCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onSuccess(BaseHttp response) {
            dismissWaitDialog();
            System.out.println("response:" + response.getMsg());
        }

        // A response of any content is taken as done: the login screen opens and this one
        // finishes.
        @Override
        public void onResponse(String response) {
            dismissWaitDialog();
            Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
            startActivity(intent);
            System.out.println("response:" + response);
            PasswordActivity.this.finish();
        }

        @Override
        public void onFail(String msg) {
            dismissWaitDialog();
            System.out.println("请求失败：" + msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Clearing isRun makes a queued countdown message do nothing, so the handler stops
        // touching the button after the screen is destroyed.
        isRun = false;
        super.onDestroy();
    }
}

/*
 * Collects a user name, password and server choice, validates them, and requests a login by
 * broadcasting an "action_login" intent limited to this package; the onLogin override then handles
 * the outcome. On success it opens MainActivity and saves the login flag and chosen address, which
 * LoadingActivity reads to log in automatically on the next launch. A spinner maps four server
 * labels to addresses held in ConstantsValues and is preselected from the saved address. Keyboard
 * state changes reported by LinearLayoutView hide or restore the bottom view and logo spacer.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.view.LinearLayoutView;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LinearLayoutView.KeyBordStateListener {

    private EditText et_username;
    private EditText et_password;
    private ImageView eye_password;
    private LinearLayout ipLl;
    private Spinner spinner_ip;
    private ArrayAdapter<String> ipAdapter;
    private View bottom;
    /**
     * Height of the bottom view, 0 until it is measured; it is read in onResume and again in
     * stateChange, which skips all visibility switching while it is still 0.
     */
    private int bottomHeight = 0;
    private LinearLayoutView llv;
    /**
     * Time of the last back press in milliseconds; because it starts at 0, the first press always
     * only shows the hint.
     */
    private long lastExitTime;
    /**
     * Server address picked in the spinner, or the saved one; login applies it and onLogin saves
     * it on success.
     */
    private String ipEtStr;
    private ImageView mCloseNameIv;
    private View logoBlankView;
    /**
     * Holds the first positive state seen by stateChange; until it is set, zero or negative states
     * are ignored.
     */
    private int softInputHeight = 0;
    private ImageView mLogoIv;
    private TextView mTitleTv;
    private int mTitleTvHeight;
    private int mLogoHeight;
    /**
     * One third of the screen height; a state above it counts as the keyboard being open. On a
     * 1920-pixel-tall screen this is 640.
     */
    private int keyHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Runs in onCreate before the first layout pass, so the logo and title heights read here
        // are likely 0; stateChange reads them again later.
        getHeightSize();
    }

    private void getHeightSize() {
        int height = DeviceUtil.getHeight(this);
        keyHeight = height/3;
        mLogoHeight = mLogoIv.getHeight();
        mTitleTvHeight = mTitleTv.getHeight();

        MyLogger.hLog().i("mLogoHeight:" + mLogoHeight);
        MyLogger.hLog().i("mTitleTvHeight:" + mTitleTvHeight);
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        eye_password = (ImageView) findViewById(R.id.eye_password);
        mCloseNameIv = (ImageView) findViewById(R.id.iv_close_name);
        ipLl = (LinearLayout) findViewById(R.id.ll_ip);
        spinner_ip = (Spinner) findViewById(R.id.spinner_ip);
        llv = (LinearLayoutView) findViewById(R.id.llv);
        logoBlankView = findViewById(R.id.logo_blank);
        mLogoIv = (ImageView) findViewById(R.id.iv_logo);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.login).setOnClickListener(this);
        eye_password.setOnClickListener(this);
        mCloseNameIv.setOnClickListener(this);
        ipAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_item,
                new String[]{ConstantsValues.SYSYTEM_DEFAULT, ConstantsValues.CLOUD_PLATFORM,
                        ConstantsValues.W_TEST, ConstantsValues.N_TEST});
        llv.setKeyBordStateListener(this);
        bottom = findViewById(R.id.view_bottom);
        findViewById(R.id.login).setOnClickListener(this);
        spinner_ip.setAdapter(ipAdapter);
        spinner_ip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter array order. Position 0 takes the current
                // HTTP_SERVER_IP, which LoadingActivity may already have replaced with the saved
                // address.
                if (position == 1) {
                    ipEtStr = ConstantsValues.CLOUD_PLATFORM_IP;
                } else if (position == 2) {
                    ipEtStr = ConstantsValues.W_TEST_IP;
                } else if (position == 3) {
                    ipEtStr = ConstantsValues.N_TEST_IP;
                }else {
                    ipEtStr = ConstantsValues.HTTP_SERVER_IP;
                }
                MyLogger.hLog().i("position:" + position);
                MyLogger.hLog().i("ipEtStr:" + ipEtStr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the spinner from the saved address. An address that matches none of the three
        // fixed ones leaves the first item selected, whose callback then takes HTTP_SERVER_IP.
        String ip = sp.getString(ConstantsValues.IP, "");
        if (ip.isEmpty()) {
            spinner_ip.setSelection(0);
        }else if (ip.equals("203.0.113.10")){
            spinner_ip.setSelection(1);
        }else if (ip.equals("203.0.113.20")){
            spinner_ip.setSelection(2);
        }else if (ip.equals("172.16.8.109")){
            spinner_ip.setSelection(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomHeight = bottom.getHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.eye_password:
                // Input type 1 is TYPE_CLASS_TEXT and 129 is TYPE_CLASS_TEXT plus
                // TYPE_TEXT_VARIATION_PASSWORD (1 + 128); the toggle swaps between the two and
                // leaves any other type alone. Setting the selection to the length puts the cursor
                // after the last character.
                int inputType = et_password.getInputType();
                if (1 == inputType) {
                    et_password.setInputType(129);//(textvisble->invisble)
                    eye_password.setImageResource(R.drawable.password_hint);
                    MyLogger.hLog().i("et_password.length():" + et_password.length());
                    if (et_password.length() > 0) {
                        et_password.setSelection(et_password.length());
                    }
                } else if (129 == inputType) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);//invisble->visble
                    eye_password.setImageResource(R.drawable.password_show);
                    MyLogger.hLog().i("et_password.length():" + et_password.length());
                    if (et_password.length() > 0) {
                        et_password.setSelection(et_password.length());
                    }
                }
                break;
            case R.id.login:
                login();
                break;
            case R.id.iv_close_name:
                et_username.setText("");
                break;
        }
    }

    private void login() {
        // The credentials go into static ConstantsValues fields before validation, so they are
        // overwritten even when the checks below reject them.
        ConstantsValues.username = et_username.getText().toString();
        ConstantsValues.password = et_password.getText().toString();
        if (TextUtils.isEmpty(ConstantsValues.username) || !checkStr(ConstantsValues.username)) {
            Toast.makeText(this, "请检查用户名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(ConstantsValues.password)) {
            Toast.makeText(this, "请检查密码", Toast.LENGTH_SHORT).show();
        } else {
            // While the server row is visible, the spinner choice is used and an empty choice
            // aborts before any dialog. Otherwise a non-empty saved address is applied and copied
            // into ipEtStr so onLogin saves it again.
            if (ipLl.isShown()) {
                if (TextUtils.isEmpty(ipEtStr)) {
                    Toast.makeText(this, "默认IP地址有误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                ConstantsValues.HTTP_SERVER_IP = ipEtStr;
                ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL = "http://" + ConstantsValues.HTTP_SERVER_IP;
            } else {
                String ip = sp.getString(ConstantsValues.IP, "");
                if (!TextUtils.isEmpty(ip)) {
                    ipEtStr = ip;
                    ConstantsValues.HTTP_SERVER_IP = ip;
                    ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL = "http://" + ConstantsValues.HTTP_SERVER_IP;
                }
            }
            // The dialog stays up until onLogin dismisses it.
            showWaitDialog();
            Intent intent = new Intent("action_login");
            intent.setPackage(getPackageName());
            intent.putExtra("username", ConstantsValues.username);
            intent.putExtra(ConstantsValues.UNLOCKPWD, ConstantsValues.password);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onLogin(boolean loginSuccess, String msg) {
        MyLogger.hLog().i("loginSuccess:" + loginSuccess + " msg:" + msg);
        dismissWaitDialog();
        if (loginSuccess) {
            MyLogger.hLog().i("onLogin");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Saving the flag and address lets LoadingActivity skip this screen next time; commit
            // writes the preferences synchronously before the activity finishes.
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(ConstantsValues.LOGINFLAG, true);
            edit.putString(ConstantsValues.IP, ipEtStr);
            edit.commit();
            finish();
        } else {
            String net_work_error = getString(R.string.net_work_error);
            MyLogger.hLog().i("net_work_error:" + net_work_error);
            MyLogger.hLog().i("msg:" + msg);
            if (msg.equals(net_work_error)) {
            }
            // On failure the received message is shown as it is, and the screen stays open for
            // another attempt.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查用户名是否只含字母和数字
     */
    private boolean checkStr(String name) {
        // Accepts only ASCII letters and digits: codes 97–122 are a–z, 65–90 are A–Z and 48–57 are
        // 0–9. "user01" passes, while "user_01" stops at the underscore. An empty name returns
        // true, which is why login checks for emptiness first.
        boolean comfirm = true;
        char[] chars = name.toCharArray();
        for (char c : chars) {
            if (!((c > 96 && c < 123) || (c > 64 && c < 91) || (c > 47 && c < 58))) {
                comfirm = false;
                break;
            }
        }
        return comfirm;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLogger.hLog().i("onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了“返回键”
            if ((System.currentTimeMillis() - lastExitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                lastExitTime = System.currentTimeMillis();
            } else {
                //若在两秒之内点击“返回”，则结束程序
                finishAllActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void stateChange(int state) {
        MyLogger.hLog().i("llv.getHeight:" + llv.getHeight());

        // Re-read here because the views have been laid out by the time keyboard changes arrive,
        // unlike during onCreate.
        mLogoHeight = mLogoIv.getHeight();
        mTitleTvHeight = mTitleTv.getHeight();

        MyLogger.hLog().i("mLogoHeight:" + mLogoHeight);
        MyLogger.hLog().i("mTitleTvHeight:" + mTitleTvHeight);
        if (bottomHeight == 0 && bottom.isShown()) {
            bottomHeight = bottom.getHeight();
        }
        if (softInputHeight == 0) {
            if (state <= 0) {
                return;
            }
            softInputHeight = state;
        }
        if (bottomHeight != 0) {

            // Example with keyHeight 640 and bottomHeight 200: state 800 hides both views. They
            // come back only while bottom is hidden and state drops below 10 - 200 = -190, and
            // states in between change nothing.
            if (state >keyHeight) {
                bottom.setVisibility(View.GONE);
                logoBlankView.setVisibility(View.GONE);
            }else if (state < 10 - bottomHeight && !bottom.isShown()) {
                bottom.setVisibility(View.VISIBLE);
                logoBlankView.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Acts as the launch screen: onCreate creates the storage directories, reads the auto-login flag
 * and shows the app version, then onResume decides where to go. With the flag set, it applies any
 * saved server address and shows a wait dialog. After a one-second pause on a background thread it
 * broadcasts a login request built from stored preferences, and onLogin then opens MainActivity.
 * Without the flag it hands over to LoginActivity and finishes itself.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.MyLogger;

import java.io.File;

/**
 * 启动界面
 */
public class LoadingActivity extends BaseActivity {

    /**
     * Set in initEnvironment during onCreate, so it is ready when onResume branches on it;
     * LoginActivity stores the flag as true after a successful login.
     */
    private boolean autoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLogger.hLog().i("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initEnvironment();
        initView();
        initData();
    }

    private void initEnvironment() {
        File file = new File(ConstantsValues.fileRootPath);
        //文件存放路径
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(ConstantsValues.DownloadAppPath);
        if (!file1.exists()) file1.mkdirs();

        autoLogin = sp.getBoolean(ConstantsValues.LOGINFLAG, false);
    }

    private void initView() {
        mVersionTv = (TextView) findViewById(R.id.tv_version);
    }

    private void initData() {
        getAPPInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.hLog().i("onResume");
        String ip = XTApplication.sp.getString(ConstantsValues.IP, "");
        if (!TextUtils.isEmpty(ip)) {
            ConstantsValues.HTTP_SERVER_IP = ip;
            ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL = "http://" + ConstantsValues.HTTP_SERVER_IP;
        }
        //完成自动登录
        if (autoLogin) {
            showWaitDialog();
            MyLogger.hLog().i("autoLogin");
            startLogin();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void startLogin() {
        new Thread() {
            @Override
            public void run() {
                try {
                    //线程休眠
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The broadcast sits in finally, so it is sent even if the sleep is
                    // interrupted; setPackage limits delivery to this app's own package.
                    Intent broadIntent = new Intent("action_login");
                    broadIntent.setPackage(getPackageName());
                    broadIntent.putExtra("username", sp.getString("username", ""));
                    broadIntent.putExtra(ConstantsValues.UNLOCKPWD, sp.getString(ConstantsValues.UNLOCKPWD, ""));
                    System.out.println("登录的用户名密码：" + sp.getString("username", "") + "--" + "******");
                    sendBroadcast(broadIntent);
                }
            }
        }.start();
    }

    /**
     * Opens MainActivity whatever loginSuccess and msg hold, after closing the wait dialog shown
     * in onResume.
     */
    @Override
    protected void onLogin(boolean loginSuccess, String msg) {
        // 取消等待框
        dismissWaitDialog();
        //使用显示intent启动目标Activity
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * 获取版本号
     */
    private String getAPPInfo() {
        //包名
        String pkName = this.getPackageName();
        //版本号
        try {
            // Must run after initView because it writes into mVersionTv. If the package lookup
            // fails, versionName stays null and the label keeps its layout text; initData ignores
            // the returned value.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            mVersionTv.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private TextView mVersionTv;
    //版本信息
    private String versionName;
    private int versionCode;
}

/*
 * Settings screen: five checkboxes mirror and write the flags held in Config, some rows open About
 * pages or the project chooser, and an update check runs on creation. The installed version name,
 * read in initView, is compared against the server's version once the background request returns;
 * a newer server version sets the update flag and shows the tip text. Tapping the version row then
 * either offers the download dialog or says the app is current, and accepting the dialog hands the
 * package download to the system DownloadManager.
 */
package com.rentelin.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tj.telecom.R;
import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.AppVersion;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.HttpRequestUtils;
import com.rentelin.view.MyDialog;

import java.io.File;

public class MySettingActivity extends MyBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code matched in onActivityResult, where a "device" extra updates the focus-device
     * label.
     */
    private static final int CHOOSE_DEVICE_REQUEST = 2;

    private CheckBox cbVoice, cbVideoVoice, cbShake, cbSave, cbShowMsgContent;
    private TextView tvFocusDevice, tvTip;
    private View mVersionConfRl;
    /**
     * True only after a server version newer than the installed one has been parsed into
     * appVersion; cleared when the download starts and set back if enqueueing throws.
     */
    private boolean update;
    private AppVersion appVersion;
    /**
     * Installed app version name, filled by getAPPInfo from initView; it is the local side of the
     * version comparison and also names the downloaded file.
     */
    private String versionName;
    private TextView versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        // initView must run before initData, because the async check reads versionName and tvTip,
        // which initView sets.
        initView();
        initTop();
        setTopTitle(R.string.my_set_setting);
        initData();

    }

    private void initView() {
        cbVoice = (CheckBox) findViewById(R.id.cb_voice);
        cbVideoVoice = (CheckBox) findViewById(R.id.cb_video_voice);
        cbShake = (CheckBox) findViewById(R.id.cb_shake);
        cbSave = (CheckBox) findViewById(R.id.cb_save);
        cbShowMsgContent = (CheckBox) findViewById(R.id.cb_show_all);
        mVersionConfRl = findViewById(R.id.rl_version_conf);

        cbVoice.setOnCheckedChangeListener(this);
        cbVideoVoice.setOnCheckedChangeListener(this);
        cbShake.setOnCheckedChangeListener(this);
        cbSave.setOnCheckedChangeListener(this);
        cbShowMsgContent.setOnCheckedChangeListener(this);

        mVersionConfRl.setOnClickListener(this);
        // Listeners are attached before the initial states are set, so a box whose Config value
        // differs from the layout default fires onCheckedChanged and writes that same value back.
        cbVoice.setChecked(Config.isVoiceOpen());
        cbVideoVoice.setChecked(Config.isVideoVoice());
        cbShake.setChecked(Config.isSharkOpen());
        cbSave.setChecked(Config.isAutoSave());
        cbShowMsgContent.setChecked(Config.isShowMsgContent());
        tvTip = (TextView) findViewById(R.id.tv_tip_update);


        versionInfo = (TextView) findViewById(R.id.versionInfo);
        versionInfo.setText(getAPPInfo());

        tvFocusDevice = (TextView) findViewById(R.id.tv_foucs_device);
        findViewById(R.id.rl_foucs_device).setOnClickListener(this);

        findViewById(R.id.rl_version_help).setOnClickListener(this);
        findViewById(R.id.rl_version_info).setOnClickListener(this);
    }

    @Override
    protected void initTop() {
        super.initTop();
        setLeftImage(R.drawable.top_back);
    }

    private void initData() {
        checkAppVersionInfo();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box writes straight through to its Config setter; no other state is kept here, and
        // other ids are ignored.
        switch (buttonView.getId()) {
            case R.id.cb_voice:
                Config.setVoiceOpen(isChecked);
                break;
            case R.id.cb_shake:
                Config.setSharkOpen(isChecked);
                break;
            case R.id.cb_show_all:
                Config.setShowMsgContent(isChecked);
                break;
            case R.id.cb_video_voice:
                Config.setVideoVoice(isChecked);
                break;
            case R.id.cb_save:
                Config.setAutoSaveOpen(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * The help and info rows share AboutActivity and are told apart by the "type" extra: 0 for
     * help, 1 for info.
     */
    private void startAbout(int type) {
        Intent mIntent = new Intent(this, com.rentelin.activity.AboutActivity.class);
        mIntent.putExtra("type", type);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_version_conf:
                System.out.println("update:" + update);
                // The flag reflects the last check; until the background request returns it is
                // false, so the toast is shown.
                if (update) {
                    showDownDialog();
                } else {
                    Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_version_help:
                startAbout(0);
                break;
            case R.id.rl_version_info:
                startAbout(1);
                break;
            case R.id.rl_foucs_device:
                Intent mIntent = new Intent(this, ChooseProjectActivity.class);
                mIntent.putExtra("type", 1);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CHOOSE_DEVICE_REQUEST:
                // The chosen SipInfo comes back as a parcelable "device" extra; a null one leaves
                // the label as it was.
                SipInfo mDevice = data.getParcelableExtra("device");
                if (mDevice != null) {
                    tvFocusDevice.setText(mDevice.name);
                }
                break;

            default:
                break;
        }
    }

    private void showDownDialog() {

        // appVersion is non-null here because update only becomes true after appVersion has been
        // parsed. Clearing update before downloading makes a second tap show the up-to-date toast
        // instead of queuing the download again.
        new MyDialog(this).setMessage(appVersion.info).setNegativeButton("取消", null)
                .setPositiveButton("下载", new MyDialog.ButtonClickListener() {

                    @Override
                    public void onClick(MyDialog dialog, int which) {
                        update = false;
                        updateApp();
                    }
                }).show();
    }

    private void updateApp() {

        try {

            // DownloadManager writes to the given file URI, so the target directory is created
            // first.
            File dir = new File(ConstantsValues.DownloadAppPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Uri uri = Uri.parse(ConstantsValues.getUpdateUrl() + "/download");
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setTitle("下载新版本");
            request.setDescription(versionName);
            // The file is named after the installed versionName, and any earlier file of that name
            // is deleted before enqueueing.
            File file = new File(ConstantsValues.DownloadAppPath, versionName + ".apk");
            if (file.exists()) {
                file.delete();
            }
            Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
            request.setDestinationUri(fileUri);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            update = true;
            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares dot-separated versions segment by segment, padding the shorter one with "0", so
     * "1.2" equals "1.2.0". Segments that are both all digits compare as longs, so "1.10" against
     * "1.9" compares 10 with 9 and gives a positive result; any other pair compares as strings.
     * The result is positive when a is newer.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void checkAppVersionInfo() {
        // Reset before each check so a true left from an earlier run cannot show the tip.
        update = false;
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                // Runs on a background thread; a null response leaves update false and the tip as
                // it was.
                String request = ConstantsValues.getUpdateUrl() + "/getVersion?type=android";
                return HttpRequestUtils.getResponseWithoutAuth(request);

            };

            protected void onPostExecute(String result) {
                if (result != null) {
                    appVersion = new Gson().fromJson(result, AppVersion.class);

                    System.out.println("appVersion:" + appVersion);
                    // Only a strictly newer server version counts; an equal or older one keeps
                    // update false and hides the tip.
                    if (compareVersion(appVersion.versionName, versionName) > 0) {
                        update = true;
                    }
                    System.out.println("自己的版本号versionName:" + versionName);
                    if (update) {
                        tvTip.setVisibility(View.VISIBLE);
                    } else {
                        tvTip.setVisibility(View.GONE);
                    }
                }
            };

        }.execute();
    }

    private String getAPPInfo() {
        String pkName = this.getPackageName();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkName, 0);
            // On NameNotFoundException versionName keeps its earlier value, which is null on the
            // first call.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

}

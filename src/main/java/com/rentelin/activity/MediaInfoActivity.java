/*
 * Shows the details of one media file record handed in through the launching intent and lets the
 * user rename it. onCreate reads a FileTable and a media type from the intent, then fills the
 * views. Type 2 gets a video layout with a recorded duration, and any other type gets a photo
 * layout. A rename, made through the dialog or delivered as a result with request code 2, updates
 * the label, the in-memory record and the local database row together. Leaving by the back icon or
 * the back key returns the possibly renamed record to the caller with RESULT_OK.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.DateUtils;
import com.rentelin.util.KeyBoardUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.StringUtils;
import com.rentelin.util.TimeUtils;
import com.rentelin.xtview.HatDialog;

public class MediaInfoActivity extends MyBaseActivity {
    public static final int REQUEST_CODE = 0x01;
    private TextView tvMediaName;
    private TextView tvMediaTime;
    private TextView tvFrom;
    private TextView tvRecordLong;
    private View recordTimeLongLine;
    private TextView tvMediaLocal;
    private RelativeLayout rlMediaLocal;
    private RelativeLayout rlMediaName;
    private TextView tvIntro;
    private RelativeLayout rlMediaLong;
    private TextView tvMediaTimeTitle;
    private CheckBox cbLock;
    /**
     * The record being shown and edited. initView dereferences it, so the launching intent must
     * carry a FileTable under "mediaInfo".
     */
    private FileTable mInfo;

    private int mediaType;

    /**
     * The intent that last delivered the record; clickBack reuses it as the result intent.
     */
    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_media_info);
        // initTop must run after setContentView because it looks up the title bar views, and
        // before initView, which sets the title. initInfo must come before initView because the
        // views are filled from mInfo.
        initTop();
        initInfo(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored record, type and result intent are replaced here; the views keep what
        // initView drew in onCreate.
        initInfo(intent);
    }

    @Override
    protected void clickBack() {
        // Puts the current record back under the same key it arrived with, so a rename made on
        // this screen reaches the caller.
        mIntent.putExtra("mediaInfo",mInfo);
        setResult(RESULT_OK,mIntent);
        finish();
    }

    private void initInfo(Intent mIntent) {
        mInfo = (FileTable) mIntent.getSerializableExtra("mediaInfo");
        // Defaults to 0 when the extra is absent, which takes the photo branch in initView.
        mediaType  = mIntent.getIntExtra("mediaType",0);
        this.mIntent = mIntent;
    }

    private void initView() {
        tvMediaName = (TextView) findViewById(R.id.tv_media_name);
        tvMediaTime = (TextView) findViewById(R.id.tv_my_record_time);
        tvMediaTimeTitle = (TextView) findViewById(R.id.tv_my_record_time_title);
        tvFrom = (TextView) findViewById(R.id.tv_my_media_from);
        rlMediaLong = (RelativeLayout) findViewById(R.id.rl_media_record_long);
        recordTimeLongLine = (View) findViewById(R.id.record_time_long_line);
        tvMediaLocal = (TextView) findViewById(R.id.tv_media_local);
        tvIntro = (TextView) findViewById(R.id.tv_media_my_intro);
        rlMediaLocal = (RelativeLayout) findViewById(R.id.rl_media_local);
        rlMediaLocal.setOnClickListener(this);
        rlMediaName = (RelativeLayout) findViewById(R.id.rl_media_name);
        rlMediaName.setOnClickListener(this);
        cbLock = (CheckBox) findViewById(R.id.cb_lock);
        // 2 = video file
        if (mediaType == 2) {
            setTopTitle(R.string.media_my_video_info);
            rlMediaLong.setVisibility(View.VISIBLE);
            recordTimeLongLine.setVisibility(View.VISIBLE);
            tvMediaTimeTitle.setText(R.string.media_my_record_time);
            tvRecordLong = (TextView) findViewById(R.id.tv_record_long_time);
            // Both times are parsed with the same pattern, so the difference is in milliseconds:
            // an end 90 seconds after the start gives 90000 to millsToTime.
            long endTimeLong = DateUtils.dateToLong(mInfo.getEndTime(),"yyyy-MM-dd HH:mm:ss");
            long startTimeLong = DateUtils.dateToLong(mInfo.getStartTime(),"yyyy-MM-dd HH:mm:ss");
            tvRecordLong.setText(TimeUtils.millsToTime(endTimeLong - startTimeLong));
        } else {
            setTopTitle(R.string.media_my_pic_info);
            rlMediaLong.setVisibility(View.GONE);
            recordTimeLongLine.setVisibility(View.GONE);
            tvMediaTimeTitle.setText(R.string.media_my_photo_time);
        }
        tvMediaTime.setText(mInfo.getStartTime());
        tvMediaName.setText(mInfo.getFileName());
        tvMediaTime.setText(mInfo.getStartTime());
        tvMediaLocal.setText("武汉");
        // The source row shows the name of the SIP device whose id matches the record's device id,
        // and falls back to a fixed string when there is no match.
        SipInfo mSipInfo =  SipInfoManager.getSipInfoById(mInfo.getDeviceId());
        if (mSipInfo != null) {
            tvFrom.setText(mSipInfo.name);
        } else {
            tvFrom.setText(R.string.media_my_from_direct);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent mIntent) {
        if (result == RESULT_OK) {
            if (mIntent != null) {
                String resultStr = mIntent.getStringExtra("result");
                switch (requestCode) {
                    case 2:
                        // Only a non-empty name that differs from the current one is applied, so
                        // returning the unchanged name causes no database write.
                        if (!StringUtils.isEmpty(resultStr) && !resultStr.equals(mInfo.getFileName())) {
                            tvMediaName.setText(resultStr);
                            mInfo.setFileName(resultStr);
                            //更新本地数据库
                            DaoSession.getInstance(getApplicationContext()).getFileTableDao().update(mInfo);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The location row also sends its clicks here, but only the name row has a case, so other
        // clicks do nothing.
        switch (v.getId()) {
            case R.id.rl_media_name:
                showRenameDeviceDialog();
                break;
        }
    }
    /**
     * Held in a field so the button callbacks, which are created before create() returns, can
     * dismiss this same dialog.
     */
    HatDialog dialog;
    private void showRenameDeviceDialog() {
        // The dialog opens with the current file name as its message, and each button callback
        // receives the text the user entered.
        dialog = new HatDialog.Builder(this)
                .setTitle("请输入文件新名称")
                .setMessage(mInfo.getFileName())
                .setPositiveButton(getString(R.string.sure), new HatDialog.Builder.DialogClick() {
                    @Override
                    public void dialogClick(View v, String newFileName) {
                        MyLogger.hLog().i(newFileName);
                        // TextUtils.isEmpty treats both null and "" as empty; in that case a toast
                        // is shown and the dialog stays open for another try.
                        if (TextUtils.isEmpty(newFileName)) {
                            Toast.makeText(MediaInfoActivity.this,"文件名不能为空",Toast.LENGTH_LONG).show();
                        } else {
                            // Unlike the result path, this path saves the new name even when it
                            // equals the old one.
                            tvMediaName.setText(newFileName);
                            //更新本地作用的实体对象
                            mInfo.setFileName(newFileName);
                            //更新本地数据库
                            DaoSession.getInstance(getApplicationContext()).getFileTableDao().update(mInfo);
                            KeyBoardUtils.hideInputKeyBoard(MediaInfoActivity.this, v);
                            MyLogger.hLog().i("setPositiveButton");
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new HatDialog.Builder.DialogClick() {
                    @Override
                    public void dialogClick(View v, String content) {
                        MyLogger.hLog().i(content);
                        KeyBoardUtils.hideInputKeyBoard(MediaInfoActivity.this, v);
                        MyLogger.hLog().i("setNegativeButton");
                        dialog.dismiss();
                    }
                })
                .create();
        // Only the two buttons close the dialog, so every exit runs a callback that hides the
        // keyboard and dismisses.
        dialog.setCanceledOnTouchOutside(false);
        // Skips showing when the activity is already destroyed, since a dialog needs a live
        // window.
        if (!isDestroyed()) {
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as the back icon, so the result is set either way.
        // Returning true stops the default handling, which would finish without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

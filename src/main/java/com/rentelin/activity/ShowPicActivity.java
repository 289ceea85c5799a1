/*
 * Shows one picture full screen and hands a possibly edited file record back to the screen that
 * opened it. initData reads the FileTable from the "mediaInfo" extra, along with "mediaType", and
 * loads the record's path into the zoomable image view through GlideUtil. The right-hand button
 * opens MediaInfoActivity with request code 1, and a RESULT_OK reply replaces fileTable. Leaving
 * through clickBack, or the hardware back key, returns the current record under "mediaInfo" with
 * RESULT_OK.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.dao.table.FileTable;
import com.rentelin.util.GlideUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.view.PinchImageView;

public class ShowPicActivity extends MyBaseActivity implements View.OnClickListener {

    private PinchImageView ivImage;
    private FileTable fileTable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
        // Runs after initView because it draws into ivImage, which must already be found by then.
        initData();
    }

    private void initView() {
        initTop();
        setTopTitle(R.string.my_pic);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.more_selector);
        ivRight.setOnClickListener(this);

        ivImage = (PinchImageView) findViewById(R.id.iv_image_popup);
        ivImage.setOnClickListener(this);
    }

    @Override
    protected void clickBack() {
        // Reuses the launching intent as the result intent, so any other extras the caller sent go
        // back with it.
        mIntent.putExtra("mediaInfo",fileTable);
        setResult(RESULT_OK,mIntent);
        finish();
    }

    /**
     * Set in initData to the launching intent; clickBack sends it back as the result.
     */
    Intent mIntent;
    int mediaType;

    private void initData() {
        mIntent = getIntent();
        fileTable = (FileTable) mIntent.getSerializableExtra("mediaInfo");
        mediaType = mIntent.getIntExtra("mediaType", 0);
        GlideUtil.displayImage(this,fileTable.getPath(), ivImage);
    }

    //点击事件监听


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                break;
            case R.id.iv_right:
                // A local intent, separate from the field mIntent that clickBack returns.
                Intent mIntent = new Intent(this, MediaInfoActivity.class);
                mIntent.putExtra("mediaType", mediaType);
                mIntent.putExtra("mediaInfo", fileTable);
                startActivityForResult(mIntent, 1);
                break;
            case R.id.iv_image_popup:
                // Counts taps on the picture; the count is only logged.
                clickCount++;
                MyLogger.hLog().i("iv_image_popup:"+clickCount);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Replaces the record that clickBack will return with the one sent back by
                    // MediaInfoActivity.
                    fileTable = (FileTable) data.getSerializableExtra("mediaInfo");
                    MyLogger.hLog().i("fileTable.getFileName():"+fileTable.getFileName());
                    break;
            }
        }
    }

    EditText etContent;
    TextView tvDes;

    private int clickCount = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through clickBack so the result is set before finish; returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

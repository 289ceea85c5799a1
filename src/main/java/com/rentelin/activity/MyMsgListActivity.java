/*
 * Shows the description screen, titled from the "msgType" extra: 0, which is also the default,
 * gives the share description title, 1 to 3 give the message description title, and any other
 * value sets no title.
 */
package com.rentelin.activity;

import android.os.Bundle;

import com.tj.telecom.R;

public class MyMsgListActivity extends MyBaseActivity {

    private int msgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_desp);
        initTop();
        initData();
    }

    private void initData() {
        msgType = getIntent().getIntExtra("msgType", 0);
        switch (msgType) {
            case 0:
                setTopTitle(R.string.share_descp);
                break;
            case 1:
                setTopTitle(R.string.my_msg_desp);
                break;
            case 2:
                setTopTitle(R.string.my_msg_desp);
                break;
            case 3:
                setTopTitle(R.string.my_msg_desp);
                break;
        }

    }


}

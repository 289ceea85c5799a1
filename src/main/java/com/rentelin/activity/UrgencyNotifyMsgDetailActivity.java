/*
 * Shows one urgent or notice message, passed in as the Serializable "commonMsg" extra. Opening it
 * tells the server and the local table that the message is read, and cancels notifications if it
 * is the latest pushed message. onCreate runs bindView first because the read-status calls and the
 * notification check all dereference currentMsgTable. When the screen was opened from a push
 * (pushMsg 100), the back action reopens the message list for the same type before finishing.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.HashMap;

/**
 * 紧急或通知消息详情
 */
public class UrgencyNotifyMsgDetailActivity extends BaseActivity {
    private int msgType;
    private CommonMsgTable currentMsgTable;
    private TextView mMsgContentTv;
    private ImageView mUrgencyIv;
    private TextView mMsgTitleTv;
    private TextView mProjectNameTv;
    private TextView mSendNameTv;
    private TextView mSendTimeTv;

    private int pushMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgency_msg_detail);
        initView();
        bindView();
        httpReadMsgType();
        localDbReadMsgType(msgType);
        hideNotification();
    }

    /**
     * Notifications are cancelled only when both globals are set and this message's id equals the
     * id of the latest received message. cancelAll then removes every notification posted through
     * that manager, not just this one.
     */
    private void hideNotification() {
        if (ConstantsValues.gNewMsgTable != null) {
            if (ConstantsValues.msgNotify != null) {
                if (currentMsgTable.getMessageid().equals(ConstantsValues.gNewMsgTable.getMessageid())) {
                    ConstantsValues.msgNotify.cancelAll();
                }
            }
        }
    }

    private void initView() {
        initTop();
        setTitle(getString(R.string.urgency_msg_detail));
        setLeftImage(R.drawable.back);
        mUrgencyIv = (ImageView) findViewById(R.id.msg_iv);
        mMsgTitleTv = (TextView) findViewById(R.id.msg_title_tv);

        mMsgContentTv = (TextView) findViewById(R.id.msg_content_tv);
        mProjectNameTv = (TextView) findViewById(R.id.tv_project_name);
        mSendNameTv = (TextView) findViewById(R.id.tv_send_name);
        mSendTimeTv = (TextView) findViewById(R.id.tv_send_time);

    }

    private void bindView() {
        Intent intent = getIntent();
        msgType = intent.getIntExtra("msgType", 0);
        currentMsgTable = (CommonMsgTable) intent.getSerializableExtra("commonMsg");
        pushMsg = getIntent().getIntExtra("pushMsg",0);

        // Type 4 gets the urgent title and type 0 the notice title. Any other type keeps the
        // urgent title set in initView.
        if (currentMsgTable.getType() == 4) {
            setTitle(getString(R.string.urgency_msg_detail));
        } else if (currentMsgTable.getType() == 0) {
            setTitle(getString(R.string.notify_msg_detail));
        }

        MyLogger.hLog().i("commonMsgTable:" + currentMsgTable);
        mMsgTitleTv.setText(currentMsgTable.getTitle());
        mProjectNameTv.setText(currentMsgTable.getProjectname());
        mMsgContentTv.setText(currentMsgTable.getContent());
        mSendNameTv.setText(currentMsgTable.getSendusername());
        mSendTimeTv.setText(currentMsgTable.getSendtime());
    }
   /**
    * pushMsg 100 marks an entry from a notification, where no list screen may be underneath. So
    * MsgListActivity is started with the message's type and the same flag, and then this screen
    * finishes.
    */
   @Override
   protected void clickBack(){

       if(pushMsg==100){
           Intent mIntent = new Intent(UrgencyNotifyMsgDetailActivity.this,MsgListActivity.class);
           mIntent.putExtra("msgType",currentMsgTable.getType());
           mIntent.putExtra("pushMsg",pushMsg);
           startActivity(mIntent);
       }
       UrgencyNotifyMsgDetailActivity.this.finish();

   }

    //消息未读改为已读
    OkHttpUtil.HttpCallback readMsgCallback = new OkHttpUtil.HttpCallback() {

        // These callbacks only log, so the server's answer changes neither the view nor the local
        // row. The local row is marked read separately.
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("onResponse response:" + response);

        }

        @Override
        public void onUpdateUi(boolean requestOk, String response) {
            MyLogger.hLog().i("success:" + requestOk + "onUpdateUi response:" + response);
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }

    };

    /**
     * Posts the stored UID (or "" if none), the message id and the msgType extra (0 when absent)
     * to the changeMessageStatus endpoint.
     */
    private void httpReadMsgType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", sp.getString(ConstantsValues.UID, ""));
        params.put("id", String.valueOf(currentMsgTable.getMessageid()));
        params.put("type", String.valueOf(msgType));
        String changeMsgStatusUrl = ConstantsValues.getHttpUrl("/Message/changeMessageStatus");
        OkHttpUtil.post(changeMsgStatusUrl, params, readMsgCallback);
    }


    private void localDbReadMsgType(int msgType) {
        // Reloads the row by message id and updates the first match, setting readStatus to 1 and
        // writing it back. The message must already exist in the local table, because get(0) on an
        // empty result throws.
        CommonMsgTable commonMsgTable = (CommonMsgTable) DbOperatorUtil.commonMsgIdQuery(this, currentMsgTable.getMessageid()).get(0);
        commonMsgTable.setReadStatus(1);
        MyLogger.hLog().i("commonMsgTable:" + commonMsgTable);
        DbOperatorUtil.updateCommonMsg(this, commonMsgTable);
    }
}

/*
 * Shows a contact's phone number and, when a username was passed in, marks the contact as
 * registered. For registered users the invite button posts an add-friend request with the stored
 * uid and this phone number, and on success it opens MyFriendActivity and closes this screen.
 * Other buttons open ChooseContactsActivity and put the picked number into etPhone through
 * onActivityResult.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;

import java.util.HashMap;

public class InviteUserActivity extends BaseActivity {
    private static final int REQUEST_PICK_PHONE = 0x40;

    private EditText etPhone;

    private String phoneNum;

    private String username;

    private boolean isRegister = false;

    /**
     * onUpdateUi gets the outcome: success shows a toast, opens the friend list and finishes this
     * screen so Back does not return to it, while failure shows the message returned with it.
     * onResponse and onFail only log.
     */
    OkHttpUtil.HttpCallback inviteFriendCallback = new OkHttpUtil.HttpCallback() {
        @Override
        public void onResponse(String response) {
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onUpdateUi(boolean status, String msg) {
            if (status) {
                Toast.makeText(InviteUserActivity.this, getString(R.string.invite_succ), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(InviteUserActivity.this, MyFriendActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(InviteUserActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("msg:" + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        initTop();
        initView();

    }

    private void initView() {
        setTitle("邀请好友");
        setLeftImage(R.drawable.top_back);

        // Both values come from the launching intent, and an empty or null username marks the
        // contact as not registered.
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        username = intent.getStringExtra("username");

        //用户是否注册状态
        TextView phoneNumTv = (TextView) findViewById(R.id.tv_phone_num);
        TextView userNameTv = (TextView) findViewById(R.id.tv_user_name);
        TextView inviteStatusTv = (TextView) findViewById(R.id.tv_invite_status);

        // Unregistered contacts hide the name row, so only the phone number and status text
        // remain.
        if (TextUtils.isEmpty(username)) {
            isRegister = false;
            userNameTv.setVisibility(View.GONE);
            inviteStatusTv.setText(getString(R.string.friend_unregister));

        } else {
            isRegister = true;
            userNameTv.setText(username);
            inviteStatusTv.setText(getString(R.string.friend_register));

        }

        findViewById(R.id.invite_btn).setOnClickListener(this);

        // Inserts the number into the phone_num format string.
        phoneNumTv.setText(String.format(getResources().getString(R.string.phone_num), phoneNum));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Three buttons open the same contact picker under REQUEST_PICK_PHONE, so
            // onActivityResult handles them alike.
            case R.id.iv_pick_phone:
                Intent intent = new Intent(this, ChooseContactsActivity.class);
                startActivityForResult(intent, REQUEST_PICK_PHONE);
                break;
            case R.id.add_btn:
                intent = new Intent(this, ChooseContactsActivity.class);
                startActivityForResult(intent, REQUEST_PICK_PHONE);
                break;
            case R.id.go_to_contact_btn:
                intent = new Intent(this, ChooseContactsActivity.class);
                startActivityForResult(intent, REQUEST_PICK_PHONE);
                break;
            case R.id.invite_btn:
                // Only registered contacts reach the server; others get a toast instead.
                if (isRegister) {
                    inviteFriend();
                } else {
                    Toast.makeText(this, "走未注册逻辑，短信网关还没开", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_left:
                clickBack();
                break;
            case R.id.tv_right:
                // The field is cleared and the toast shown only when checkData accepts the text.
                String phone = etPhone.getText().toString();
                if (checkData(phone)) {
                    etPhone.setText("");
                    Toast.makeText(this, "邀请已发出", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts uid from shared preferences and the phone number to the add-friend endpoint; the
     * result arrives in inviteFriendCallback.
     */
    private void inviteFriend() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", sp.getString(ConstantsValues.UID, ""));
        params.put("telephone", phoneNum);
        String addFriendUrl = ConstantsValues.getHttpUrl("/Friend/addFriend");
        OkHttpUtil.post(addFriendUrl, params, inviteFriendCallback);
    }

    /**
     * Rejects null or empty input and shows the error on etPhone; any other text passes.
     */
    private boolean checkData(String phone) {
        boolean ret = true;
        if (TextUtils.isEmpty(phone)) {
            ret = false;
            etPhone.setError("号码不能为空");
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes are ignored; a pick expects a phoneNum extra
        // and places the cursor after the number.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHONE:
                    String phoneNum = data.getStringExtra("phoneNum");
                    etPhone.setText(phoneNum);
                    etPhone.setSelection(phoneNum.length());
                    break;
            }
        }
    }
}

/*
 * Modal dialog that lists either friends (type 0) or the user's own and shared devices (type 1)
 * for selection, with one or two buttons. The list view is built in onCreate, so setCheckList and
 * the confirm click need the dialog to be created with type 0 or 1. Confirm sends "mButton1" and
 * the checked list to the callback. Cancel and the back key send "mButton2". Every path then
 * dismisses the dialog.
 */
package com.rentelin.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MemoryManager;
import com.rentelin.util.SipInfoManager;
import com.rentelin.view.DeviceListView;

import java.util.List;

public class ChoiceFriendDialog extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	private DialogTextViewCall callback = null;
	private String mBtnName1 = null;
	private String mBtnName2 = null;
	/**
	 * 0 selects friends and 1 selects devices; any other value adds no list and leaves dlvFriend
	 * null.
	 */
	private int type = 0;
	
	private Button mButton1;
	private Button mButton2;
	private View mBtnLine;

	private DeviceListView dlvFriend;
	private LinearLayout llChoiceFriend;
	
	public ChoiceFriendDialog(Context context, String str1,String str2, DialogTextViewCall call,int type) {
		super(context,R.style.MyDialog);
		mContext = context;
		mBtnName1 = str1;
		mBtnName2 = str2;
		this.type = type;
		callback = call;
		// Taps outside the dialog do not close it, so only the buttons or the back key end it.
		setCanceledOnTouchOutside(false);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_friend);
		onInitButton();
    }
    
    private void onInitButton ()
    {
    	llChoiceFriend = (LinearLayout) findViewById(R.id.ll_friend_list);
    	if(type == 0){//选择分享好友
    		dlvFriend = new DeviceListView(mContext, "请选择分享好友:");
    		List<SipInfo> mFirendList = MemoryManager.getAllFriendsSipInfo();
    		dlvFriend.setData(mFirendList);
        	llChoiceFriend.addView(dlvFriend);
    	}else if (type == 1){//选择分享设备
    		dlvFriend = new DeviceListView(mContext, "请选择分享设备:");
    		List<SipInfo> mDeviceList = SipInfoManager.getAllDevices();
    		// Shared devices are appended after the user's own devices in the same list.
    		mDeviceList.addAll(SipInfoManager.getAllShareDevices());
    		dlvFriend.setData(mDeviceList);
        	llChoiceFriend.addView(dlvFriend);
    	}
    	mButton1 = (Button) findViewById(R.id.mButton1);
    	mButton2 = (Button) findViewById(R.id.mButton2);
    	mBtnLine = findViewById(R.id.mBtnLine);
    	mButton1.setOnClickListener(this);
    	mButton2.setOnClickListener(this);
		// 按钮显示文字，两个按钮，只有一个按钮
		mButton1.setText(mBtnName1);
		mButton2.setText(mBtnName2);
		// A name that is null, empty or the literal text "null" counts as absent. If both names
		// are absent, only the first button is hidden because the checks form an else-if chain.
		if (mBtnName1 == null || mBtnName1.equals("null") || mBtnName1.length() <= 0)
		{
			// 只有一个按钮则隐藏第一个
			mButton1.setVisibility(View.GONE);
			mBtnLine.setVisibility(View.GONE);
		}
		else if (mBtnName2 == null || mBtnName2.equals("null") || mBtnName2.length() <= 0)
		{
			// 只有一个按钮则隐藏第二个
			mButton2.setVisibility(View.GONE);
			mBtnLine.setVisibility(View.GONE);
		}
    }

    /**
     * 自定义接口
     */
    public interface DialogTextViewCall {
        public void setResult(String result);
        public void resultCheck(List<SipInfo> resultList);
    }
    
	/**
	 * Preselects entries; this works only after onCreate has built dlvFriend.
	 */
	public void setCheckList(List<SipInfo> mCheckList) {
		dlvFriend.setCheckList(mCheckList);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mButton1) //确定
		{
			if(callback != null)
			{
		        callback.setResult("mButton1");
		        // The callback gets setResult first, then resultCheck with the entries checked at
		        // that moment.
		        callback.resultCheck(dlvFriend.getCheckList());
			}
			dismiss();
		}else if (v == mButton2) //取消
		{
			if(callback != null)
			{
		        callback.setResult("mButton2");
			}
			dismiss();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled like the cancel button and consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下返回键按取消处理
			if(callback != null)
			{
		        callback.setResult("mButton2");
			}
	        dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

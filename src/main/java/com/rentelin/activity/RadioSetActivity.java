/*
 * Edits a device's video resolution, frame rate and bitrate, starting from the device and values
 * handed in through the intent. The spinner and the two text fields are filled from those values.
 * The set button validates the input and forwards the device and the new values to
 * DeviceStatusActivity. A message callback handles video-parameter command replies and device
 * restart notices. After a successful parameter change it sends the device a restart command. When
 * the restart notice for this device arrives, it returns to MainActivity.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.EncodeControl;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.ToastUtils;

import java.util.Map;

/**
 * 配置视频参数
 * 
 */
public class RadioSetActivity extends MyBaseActivity {
	/**
	 * Loaded from the same array resource as the spinner adapter, so an index into it matches a
	 * spinner position.
	 */
	private String[] resolutionArr;
	private EditText etFrame, etRate;
	private Spinner spResolution;
	private SipInfo mSipinfo;
	
	/**
	 * Hold the intent values at first, then the validated input after checkParamsVideoSucc, which
	 * onClick forwards.
	 */
	String lresolution, lframerate, lbitrate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_video);
		
		initTop();
		// initView must come before initData, because RefulshView uses resolutionArr and the views
		// it creates.
		initView();
		
		initData();
		initMsg();
	}
	
	private void initData(){

		Intent mIntent = getIntent();
		mSipinfo = mIntent.getParcelableExtra("device");
		
		//分辨率
		lresolution = mIntent.getStringExtra("resolution");
		//帧率
		lframerate = mIntent.getStringExtra("framerate");
		//码率
		lbitrate = mIntent.getStringExtra("bitrate");

        RefulshView();
	}
	
	private void initMsg(){
		// Code 10000 carries a map of command fields and code 10002 a device id, matching the
		// labels below.
		mMsgCallBack = new MsgCallBack(){

			@Override
			public void onReceiveMsg(int what, Object data) {
				switch (what) {
				//视频参数设置
				case 10000:
					@SuppressWarnings("unchecked")
					Map<String, String> keyValue = (Map<String, String>) data;
					commandSipMsg(keyValue);
					break;
				//设备重启
				case 10002:
					String id = (String) data;
					// Notices for other devices, or any notice when no device was passed in, are
					// ignored.
					if(mSipinfo != null && mSipinfo.sipId.equals(id)){
						ToastUtils.showToast("重启设备成功");
						Intent intent = new Intent(RadioSetActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					
					break;
				}
			}
		};
	}
	
	private void commandSipMsg(Map<String, String> keyValue) {
		String deviceId = keyValue.get("deviceid");//设备ID
		String commandName = keyValue.get("commandname");//请求命令
		
		// Command names other than the two below fall through with no effect.
		switch(commandName){
		case "setVideoParams":// 请求设置视频
			ToastUtils.showToast("与安全帽连接失败，请检查网络连接");
			break;
		case "setVideoParamsRes":// 设置视频响应
			String response = keyValue.get("response");// 返回值
			// Only the response string "200" counts as success; any other reply, including a
			// missing one, shows the failure toast.
			if("200".equals(response)){
				ToastUtils.showToast("修改视频参数成功");
				// 修改配置，重启设备,
				EncodeControl.sendReStart(SipInfoManager.getSipInfoById(mSipinfo.sipId));
				
			}else{
				ToastUtils.showToast("修改视频参数失败，安全帽返回异常");
			}
			break;
		}
	}

	private void initView(){
	    ArrayAdapter<CharSequence> resolutionAdapter  = ArrayAdapter.createFromResource(this, R.array.array_video_main_outresolution, android.R.layout.simple_spinner_item);
		resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resolutionArr = getResources().getStringArray(R.array.array_video_main_outresolution);
		
		spResolution = (Spinner) findViewById(R.id.video_out_resolution);
		spResolution.setAdapter(resolutionAdapter);

		etFrame = (EditText) findViewById(R.id.video_framerate);
		etRate = (EditText) findViewById(R.id.video_bitrate);
		
		findViewById(R.id.btn_set).setOnClickListener(this);
		
		setTopTitle(R.string.label_video_title);
	}

	/**
	 * 验证配置数据是否合理
	 * */
	private boolean checkParamsVideoSucc() {

		// The spinner always has an item selected from the resource array, so this mainly keeps
		// the current choice.
		lresolution = spResolution.getSelectedItem().toString();
		if (lresolution == null || lresolution.isEmpty()) {
			Toast.makeText(this, "分辨率不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}

		lframerate = etFrame.getText().toString();
		if (lresolution == null || lframerate.isEmpty()) {
			Toast.makeText(this, "帧率不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		lbitrate = etRate.getText().toString();
		if (lbitrate == null || lbitrate.isEmpty()) {
			Toast.makeText(this, "码率不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		int frame = 0;
		try {
			// Non-numeric input leaves frame at 0, which then fails the range check. For example,
			// "abc" gives 0 and the 5-30 toast.
			frame = Integer.parseInt(lframerate);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Both bounds are inclusive: 5 and 30 pass, 4 and 31 are rejected.
		if (frame < 5 || frame > 30) {
			Toast.makeText(this, "帧率必须在5-30之间", Toast.LENGTH_SHORT).show();
			return false;
		}
		int lbitrateNum = 0;
		try {
			lbitrateNum = Integer.parseInt(lbitrate);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Inclusive range: 64 and 6000 pass; unparsable text gives 0 and is rejected.
		if (lbitrateNum < 64 || lbitrateNum > 6000) {
			Toast.makeText(this, "比特率必须在64-6000之间", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	protected void RefulshView() {
	    int index = 0;
		// Without a device nothing is filled in and the set button keeps its layout visibility.
		if (mSipinfo != null) {
		    MyLogger.hLog().i("resolutionArr.length:"+resolutionArr.length);
			// Linear search for the incoming resolution. If nothing matches, index ends equal to
			// the array length.
			for (; index < resolutionArr.length; index++) {
				if (resolutionArr[index].equals(lresolution))
					break;
			}
			MyLogger.hLog().i("index:"+index);
			// If any incoming value is missing, the form shows the first resolution with zero
			// rates and the set button is not made visible.
			if(TextUtils.isEmpty(lresolution)||TextUtils.isEmpty(lframerate)||TextUtils.isEmpty(lbitrate)){
			    spResolution.setSelection(0);
			    etFrame.setText("0");
			    etRate.setText("0");
			    Toast.makeText(this, "获取视频参数失败", Toast.LENGTH_SHORT).show();
			    return;
			}
			findViewById(R.id.btn_set).setVisibility(View.VISIBLE);
			MyLogger.hLog().i("前index："+index);
			// Indexes 0 to 7 select that spinner item. Anything else, such as the array length
			// left by a failed search, leaves the spinner's current selection.
			if (index == 0) {
				spResolution.setSelection(index);
			} else if (index < 8) {
				spResolution.setSelection(index);
			}
			MyLogger.hLog().i("后index："+index);
			etFrame.setText(lframerate);
			etRate.setText(lbitrate);
		}
	}

	@Override
	protected void clickBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_set:
			if (checkParamsVideoSucc()) {
				
				Intent mIntent = new Intent(this,
						DeviceStatusActivity.class);
				mIntent.putExtra("device", mSipinfo);
				mIntent.putExtra("resolution", lresolution);
				mIntent.putExtra("framerate", lframerate);
				mIntent.putExtra("bitrate", lbitrate);
				startActivity(mIntent);
			}
			break;
		}
	}
}

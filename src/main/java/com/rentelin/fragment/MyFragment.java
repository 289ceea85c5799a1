/*
 * Shows the user's profile tab: a nickname, a head photo and rows that open the info, friend,
 * media, settings and message-list screens, or post a sample message to the server. initView
 * inflates the layout, binds each row's clicks to this fragment's onClick and fills the name from
 * shared preferences. initData registers a local broadcast receiver that replaces the shown name
 * when a rename succeeds, and onDestroy unregisters it. The message row cycles through three POST
 * requests that share one response callback.
 */
package com.rentelin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.activity.MyFriendActivity;
import com.rentelin.activity.MyInfoActivity;
import com.rentelin.activity.MyMediaActivity;
import com.rentelin.activity.MyMsgListActivity;
import com.rentelin.activity.MySettingActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.FileItem;
import com.rentelin.util.DateUtils;
import com.rentelin.util.JsonUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SipInfoManager;

import java.util.HashMap;
import java.util.List;

public class MyFragment extends BaseFragment {
  private RelativeLayout rlMyInfo;
  private RelativeLayout rlMyFriend;
  private RelativeLayout rlMyVideo;
  private RelativeLayout rlMyPic;
  private RelativeLayout rlMyShare;
  private RelativeLayout rlMySetting;
  private RelativeLayout rlMyMsg;
  private ImageView ivPhoto;
  private TextView tvName, tvLocation, tvMsgNo;

  /**
   * Passed to MyMediaActivity as the "mediaType" extra so one screen serves both the picture row
   * and the video row.
   */
  public static final int PIC_TYPE = 1;
  public static final int VIDEO_TYPE = 2;

  /**
   * Counts clicks on the message row over the fragment's life; its value mod 3 picks which of the
   * three messages is sent next.
   */
  int sendMsgClickCount = 0;

  /**
   * Looks up every view before initClick and initContent run, since both use the fields assigned
   * here.
   */
  @Override
  protected void initView() {
    setResAndTitle(R.layout.fragment_my);

    rlMyInfo = (RelativeLayout) rootView.findViewById(R.id.rl_my_info);
    rlMyFriend = (RelativeLayout) rootView.findViewById(R.id.rl_my_friend);
    rlMyVideo = (RelativeLayout) rootView.findViewById(R.id.rl_my_video);
    rlMyPic = (RelativeLayout) rootView.findViewById(R.id.rl_my_pic);
    rlMyShare = (RelativeLayout) rootView.findViewById(R.id.rl_my_share);
    rlMySetting = (RelativeLayout) rootView.findViewById(R.id.rl_my_setting);
    rlMyMsg = (RelativeLayout) rootView.findViewById(R.id.rl_my_msg);
    ivPhoto = (ImageView) rootView.findViewById(R.id.iv_head_photo);
    tvName = (TextView) rootView.findViewById(R.id.tv_name);
    tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
    tvMsgNo = (TextView) rootView.findViewById(R.id.tv_my_msg_no);

    initClick();
    initContent();
  }

  /**
   * Runs the base setup first, then starts listening for the rename broadcast; onDestroy removes
   * the same receiver.
   */
  @Override
  protected void initData() {
    super.initData();

    System.out.println("$$$$$$$$$$$$alldevice:" + SipInfoManager.getAllDevices());

    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    IntentFilter filter = new IntentFilter();
    filter.addAction("update.username.succeeded.action");
    mLocalBroadcastManager.registerReceiver(mUpdateUiReceiver, filter);
  }

  private void initContent() {
    // Falls back to the literal "VISTOR" when no nickname has been saved.
    String nickName = XTApplication.sp.getString("nickname", "VISTOR");
    tvName.setText(nickName);
  }

  /**
   * Parses the response into FileItem objects and logs the list and each item; nothing in the view
   * is changed.
   */
  OkHttpUtil.HttpCallback getRecordFileCallback = new OkHttpUtil.HttpCallback() {

    @Override
    public void onResponse(String response) {
      MyLogger.hLog().i("onResponse：" + response);

      List<FileItem> fileItems = JsonUtil.parseJsonToFileItem(response);
      MyLogger.hLog().i("fileItems:" + fileItems);
      for (FileItem fileItem : fileItems) {
        MyLogger.hLog().i("fileItem:" + fileItem);
      }

    }

    @Override
    public void onUpdateUi(boolean success, String response) {

    }

    @Override
    public void onFail(String msg) {
      MyLogger.hLog().i("请求失败：" + msg);

    }
  };

  /**
   * Shared by all three message senders; the server response is only logged, and onUpdateUi shows
   * the success flag as a toast.
   */
  OkHttpUtil.HttpCallback updateUserInfoCallback = new OkHttpUtil.HttpCallback() {

    @Override
    public void onResponse(String response) {
      MyLogger.hLog().i("response:" + response);

    }

    @Override
    public void onUpdateUi(boolean success, String response) {
      // Uses the application context, so showing the toast does not need the fragment's activity.
      Toast.makeText(XTApplication.getInstance(), "success:" + success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(String msg) {
      MyLogger.hLog().i("请求失败：" + msg);

    }
  };


  /**
   * LocalBroadcastManager delivers on the main thread, so the TextView can be updated directly
   * here.
   */
  private BroadcastReceiver mUpdateUiReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("update.username.succeeded.action".equals(action)) {
        // The extra key is "nickName", not the "nickname" preference key that initContent reads.
        String username = intent.getStringExtra("nickName");
        tvName.setText(username);
      }

    }

  };

  /**
   * Every row uses the same listener; onClick tells them apart by view id.
   */
  private void initClick() {
    rlMyInfo.setOnClickListener(this);
    rlMyFriend.setOnClickListener(this);
    rlMyVideo.setOnClickListener(this);
    rlMyPic.setOnClickListener(this);
    rlMyShare.setOnClickListener(this);
    rlMySetting.setOnClickListener(this);
    rlMyMsg.setOnClickListener(this);
  }

  /**
   * 通过bitmap设置图片
   */
  private void setPhoto(Bitmap mBitmap) {
    ivPhoto.setImageBitmap(mBitmap);
  }

  /**
   * 设置名称
   */
  private void setName(String name) {
    tvName.setText(name);
  }

  /**
   * 点击事件
   */
  @Override
  public void onClick(View v) {
    // After the fragment is detached there is no activity to build an Intent from, so the click is
    // ignored.
    if (getActivity() == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.rl_my_info:
        startMyInfo();
        break;
      case R.id.rl_my_friend:
        startMyFriend();
        break;
      case R.id.rl_my_video:
        startMyMedia(VIDEO_TYPE);
        break;
      case R.id.rl_my_pic:
        startMyMedia(PIC_TYPE);
        break;
      case R.id.rl_my_setting:

        startMySet();
        break;

      case R.id.rl_my_share:
        startMyShare();
        break;

      case R.id.rl_my_msg:
        // 依次轮流发送三种消息
        sendMsgClickCount++;
        // Count 1 sends the alarm, 2 the notice, 3 the urgency message, then the cycle repeats
        // from 4.
        if (sendMsgClickCount % 3 == 0) {
          startUrgencyMsg();

        } else if (sendMsgClickCount % 3 == 1) {
          startAlarmMsg();

        } else if (sendMsgClickCount % 3 == 2) {
          startNotifyMsg();
        }
        break;

    }

  }

  private void startMyInfo() {
    Intent mIntent = new Intent(getActivity(), MyInfoActivity.class);
    startActivity(mIntent);
  }

  private void startMyFriend() {
    Intent mIntent = new Intent(getActivity(), MyFriendActivity.class);
    startActivity(mIntent);
  }

  private void startMyMedia(int type) {
    Intent mIntent = new Intent(getActivity(), MyMediaActivity.class);
    mIntent.putExtra("mediaType", type);
    startActivity(mIntent);
  }

  /**
   * The share row opens the message list with msgType 0 rather than a share screen.
   */
  private void startMyShare() {
    Intent mIntent = new Intent(getActivity(), MyMsgListActivity.class);
    mIntent.putExtra("msgType", 0);
    startActivity(mIntent);
  }

  private void startMySet() {
    Intent mIntent = new Intent(getActivity(), MySettingActivity.class);
    startActivity(mIntent);
  }

  private void startAlarmMsg() {
    DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

    HashMap<String, String> params = new HashMap<String, String>();
    // Sends an empty sender id if no UID has been stored.
    params.put("senduid", XTApplication.sp.getString(ConstantsValues.UID, ""));
    // Needs a chosen project; a null CHOOSED_PROJECT throws here before any request is made.
    params.put("projectid", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId));
    params.put("projectname", ConstantsValues.CHOOSED_PROJECT.projectName);

    // grade, alerttype and contenttype are the same in all three senders; only title, content and
    // type differ.
    params.put("grade", "3");
    params.put("title", "非法人员闯入");
    params.put("type", String.valueOf(2));

    params.put("alerttype", "3");

    params.put("contenttype", "0");
    params.put("content", "材料堆放区有非工作人员逗留！");
    params.put("fileurl", "123456");

    // All three message kinds go to the same createAlarmMessage endpoint and are told apart by the
    // "type" field.
    String sendMsgUrl = ConstantsValues.getHttpUrl("/Message/createAlarmMessage");
    OkHttpUtil.post(sendMsgUrl, params, updateUserInfoCallback);

  }

  /**
   * Same request as startAlarmMsg but with type 4 and a maintenance notice as title and content.
   */
  private void startUrgencyMsg() {
    DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("senduid", XTApplication.sp.getString(ConstantsValues.UID, ""));
    params.put("projectid", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId));
    params.put("projectname", ConstantsValues.CHOOSED_PROJECT.projectName);

    params.put("grade", "3");
    params.put("title", "平台整改通知");
    params.put("type", String.valueOf(4));

    params.put("alerttype", "3");

    params.put("contenttype", "0");
    params.put("content",
        "各位领导及同事：本周末两天（2018.5.26-2018.5.27)会对云平台环境进行整改，主要是服务器调整，期间会出现网络中断，请周末需要演示的同事留意，有特殊情况，请及时与我们联系。");
    params.put("fileurl", "123456");

    String sendMsgUrl = ConstantsValues.getHttpUrl("/Message/createAlarmMessage");
    OkHttpUtil.post(sendMsgUrl, params, updateUserInfoCallback);

  }

  /**
   * Same request as startAlarmMsg but with type 0 and a site clean-up notice.
   */
  private void startNotifyMsg() {
    DateUtils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("senduid", XTApplication.sp.getString(ConstantsValues.UID, ""));
    params.put("projectid", String.valueOf(ConstantsValues.CHOOSED_PROJECT.projectId));
    params.put("projectname", ConstantsValues.CHOOSED_PROJECT.projectName);

    params.put("grade", "3");
    params.put("title", "关于建筑垃圾限期清理通告");
    params.put("type", String.valueOf(0));

    params.put("alerttype", "3");

    params.put("contenttype", "0");
    params.put("content", "本月底有重要客户参观建筑工地，先通知请各分管区做好管区内部建筑垃圾清理工作。");
    params.put("fileurl", "123456");

    String sendMsgUrl = ConstantsValues.getHttpUrl("/Message/createAlarmMessage");
    OkHttpUtil.post(sendMsgUrl, params, updateUserInfoCallback);

  }



  @Override
  public void onDestroy() {
    super.onDestroy();

    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    // Matches the registration in initData; if it were missing, the receiver would keep this
    // fragment and write to its released views.
    mLocalBroadcastManager.unregisterReceiver(mUpdateUiReceiver);
  }

}

/*
 * Shows the user's safety-hat devices as a list grouped under project headers, and lets the user
 * log in, add a device by scanning a code, open or configure a device, and remove one with a long
 * press. Device data is fetched over HTTP into the shared SipInfoManager store. refreshList then
 * flattens SipInfoManager.projectsbydept into the hats list that the adapter draws, so the network
 * callbacks end by calling refreshList or notifyDataSetChanged. initData must run before initView,
 * because initView reads sp and sets the adapter created there. Toasts from network callbacks go
 * through mHandler, and keyboard changes arrive in stateChange, which hides or shows the bottom
 * bar.
 */
package com.rentelin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tj.telecom.R;
import com.rentelin.activity.BaseActivity;
import com.rentelin.activity.ConfDeviceActivity;
import com.rentelin.activity.MainActivity;
import com.rentelin.activity.PlayActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.adapter.DeviceAdapter;
import com.rentelin.constants.Config;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.DeviceInfo;
import com.rentelin.domain.ProjectDeviceInfoByDept;
import com.rentelin.domain.ProjectInfo;
import com.rentelin.domain.SipInfo;
import com.rentelin.domain.UserDevInfo;
import com.rentelin.http.BaseHttp;
import com.rentelin.http.HttpAddDevice;
import com.rentelin.http.HttpDeleteDevice;
import com.rentelin.http.HttpGetDevicesByDept;
import com.rentelin.http.HttpRefreshStatus;
import com.rentelin.http.HttpUnboundDevice;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.HttpRequestUtils;
import com.rentelin.util.MyLogger;
import com.rentelin.util.OkHttpUtil;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.ToastUtils;
import com.rentelin.util.XTUtils;
import com.rentelin.view.DividerItemDecoration;
import com.rentelin.view.LinearLayoutView;
import com.rentelin.view.MyDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 1.请求刷新设备在线状态(是否在线)，并获取数据；
 */
@SuppressLint("HandlerLeak")
public class HatFragment extends BaseFragment implements LinearLayoutView.KeyBordStateListener {
    /**
     * Request code for the scan activity started from the popup menu; onActivityResult matches it
     * to pass the scanned text to handleScanBcResult.
     */
    private final static int REQUEST_CODE_ADD_DEVICE = 0x35;
    /**
     * Backing list given to the adapter in initData. It is the same instance, so the code refills
     * it in place and then calls notifyDataSetChanged rather than replacing it. Rows with
     * originType 2 are project headers; the other rows are devices.
     */
    private ArrayList<SipInfo> hats = new ArrayList<SipInfo>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvMyDevice;
    private DeviceAdapter adapter;
    private View emptyFrame;
    private View devicesFrame;
    private Button btLogin;
    private TextView tvRetryLogin;
    private TextView tvFailedMsg;// 未连接设备上方文字提示
    private ImageView eye_password;
    /**
     * Progress dialog shown while connecting to a device; loginDevice dismisses it when the
     * connection attempt ends.
     */
    private ProgressDialog dialog;
    private View mRootView;// 根view，可用来获取键盘的状态
    ImageView rightView;

    /**
     * Preferences file "XTSafeHat", opened in initData; the UID value read from it is sent with
     * every device request as the user id.
     */
    private SharedPreferences sp;
    /**
     * Loaded from preferences, then replaced by whatever login reads from the form;
     * clickRetryLogin puts it back into the form.
     */
    private String psw;
    private PopupWindow mMorePop;
    private String account;

    private ImageView ivClose;// 登录界面中的关闭按钮

    // 绑定设备，连接设备成功之后
    private String deviceIp;
    private String apPassword;
    private String devserial;
    protected BluetoothDevice remoteDevice;
    private String bluetooth;

    private EditText etAccount;
    private EditText etPassword;
    private RelativeLayout rlLogin;
    private AlertDialog alert;
    private boolean prepare = false;
    private boolean watting = false;
    /**
     * Records whether the login panel was visible when the fragment paused, so onResume can show
     * it again.
     */
    private boolean isLoginShow = false;
    /**
     * Keyboard height taken from the first positive stateChange value; zero until that arrives.
     */
    private int softInputHeight = 0;
    private View bottom;// main界面的底部bottom
    private int bottomHeight;// main界面的底部bottom的高度
    public static final int MSG_WATTING = 857;
    public static final int MSG_TOAST_SHOW = 1632;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * showToast posts MSG_TOAST_SHOW here so toasts requested from network callbacks are shown on
     * that thread. Other message codes fall through the switch untouched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TOAST_SHOW:
                    String msgStr = (String) msg.obj;
                    ToastUtils.showToast(msgStr);
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh clears the cached online states, asks the server to refresh them, then
     * reloads the device list; the onUpdateUi callback in getDeviceByLocal stops the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SipInfoManager.removeAllOnline();// 先清除所有在线状态
            refreshStatus(sp.getString(ConstantsValues.UID, ""));
            // 再重新获取请求设备
            getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
        }
    };

    @Override
    protected void initData() {
        // sp is set here and is needed by initView for the first device fetch.
        sp = getActivity().getSharedPreferences("XTSafeHat", Context.MODE_PRIVATE);
        account = sp.getString("username", "");
        psw = sp.getString(ConstantsValues.UNLOCKPWD, "");

        // The adapter keeps the hats list itself, so later changes to hats show after
        // notifyDataSetChanged.
        adapter = new DeviceAdapter(getActivity(), hats);

        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            	// The position indexes hats directly, so it follows the flattened order built by
            	// refreshList, headers included.
            	SipInfo device = hats.get(position);
                // Tapping the settings icon opens device configuration with the device's serial,
                // ids, MAC, IP and name. A tap anywhere else opens playback with the whole
                // SipInfo.
                if(view.getId()==R.id.iv_set){
                    Intent i = new Intent(getActivity(), ConfDeviceActivity.class);
                    MyLogger.hLog().i("deviceName:" + device.name);
                    i.putExtra("devserial", device.devserial); //序列号
                    i.putExtra("deviceId", device.sipId);
                    i.putExtra("deviceAp", device.devmac);
                    i.putExtra("prepare", true);
                    i.putExtra("deviceIp", device.devip);
                    i.putExtra("apassword", "123456789");
                    i.putExtra("deviceName", device.name);
                    i.putExtra("msg","");
                    startActivity(i);
                }
                else{
                    Intent i = new Intent(getActivity(), PlayActivity.class);
                    i.putExtra("sipInfo", device);
                    startActivity(i);
                }
            }
        });
        adapter.setOnItemLongClickListener(new DeviceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // removeDevice chooses unbind or delete from the row's originType and only closes
                // the wait dialog for other rows.
                removeDevice(hats.get(position), sp.getString(ConstantsValues.UID, ""));
            }
        });
    }

    /**
     * 登录结果回调：关闭等待框并隐藏登录界面，成功时刷新设备列表
     */
    public void onLoginSuccess(boolean success) {
        ((BaseActivity) getActivity()).dismissWaitDialog();
        // The login panel is hidden whatever the result.
        rlLogin.setVisibility(View.GONE);
        if (success) {
            // Reloads only when the not-logged-in frame is visible; updateFrameView first swaps
            // the frames according to ConstantsValues.isLoginSuccess.
            if (emptyFrame.isShown()) {
                updateFrameView();
                getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
            }
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // 界面刷新逻辑
        System.out.println("刷新界面的逻辑SipInfoManager.getAllDevices()：" + SipInfoManager.getAllDevices());
        // Rebuilt from scratch each time from SipInfoManager.projectsbydept, which
        // getDeviceByLocal fills.
        hats.clear();

        for (ProjectDeviceInfoByDept project : SipInfoManager.projectsbydept) {
            if (project.list != null) {
                for (ProjectInfo mProjectInfo : project.list) {
                    // A project whose userDev is null is skipped, header included. Example:
                    // project A with devices and project B with null userDev give a header for A,
                    // then whatever SipInfoManager.getDevicesByProjectId returns for A, and no
                    // rows for B.
                    if (mProjectInfo != null && mProjectInfo.userDev != null) {
                        SipInfo sipInfo = new SipInfo();
                        sipInfo.originType = 2;// 标记为项目，用来显示列表中的项目
                        sipInfo.name = mProjectInfo.name;
                        hats.add(sipInfo);
                        hats.addAll(SipInfoManager.getDevicesByProjectId(mProjectInfo.id, true));
                    }
                }
            }
        }

        System.out.println("刷新界面逻辑adapter：" + adapter);
        // The null check covers calls made before initData has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        System.out.println("onResume！！！！！！！！！！！！！！");
        super.onResume();
        // Restores the panel visibility that onPause saved.
        if (isLoginShow) {
            rlLogin.setVisibility(View.VISIBLE);
        }

        updateFrameView();
        System.out.println("结束onResume22222222222222222");

    }

    @Override
    public void onPause() {
        isLoginShow = rlLogin.isShown();
        super.onPause();
    }

    public void updateStatus() {

        adapter.notifyDataSetChanged();
    }

    /**
     * A missing online record counts as status 0, which only redraws the list. Any non-zero status
     * also plays a sound and, when Config.isSharkOpen() holds and the fragment is attached,
     * vibrates.
     */
    public void onStatusChanged(String sipId) {
        SipInfo sipInfo = SipInfoManager.getSipInfoById(sipId);
        SipInfo onLineInfo = SipInfoManager.getOnlineStatus(sipId);// 获取设备现在的在线离线状态
        int statu = 0;
        if (onLineInfo != null) {
            statu = onLineInfo.status;
        }

        MyLogger.hLog().i("onStatusChanged");
        if (statu != 0) {
            XTUtils.soundNotice(getActivity());
            MyLogger.hLog().i("getActivity():" + getActivity());
            if (getActivity() != null && Config.isSharkOpen()) {
                Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in milliseconds, giving three 500 ms
                // pulses separated by 100 ms pauses, 1.8 s in all. Repeat index -1 plays it once.
                long[] pattern = {100, 500, 100, 500, 100, 500}; // 停止 开启 停止 开启
                mVibrator.vibrate(pattern, -1);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void initView() {
        setResAndTitle(R.layout.fragment_hat);
        mRootView = rootView.findViewById(R.id.root_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        emptyFrame = rootView.findViewById(R.id.rl_empty);
        devicesFrame = rootView.findViewById(R.id.rl_devices);
        rvMyDevice = (RecyclerView) rootView.findViewById(R.id.rv_my_devices);
        ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        rightView = (ImageView) rootView.findViewById(R.id.iv_right);
        rightView.setOnClickListener(this);

        rvMyDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMyDevice.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The adapter comes from initData; if initData has not run yet, this sets a null adapter.
        rvMyDevice.setAdapter(adapter);

        tvRetryLogin = (TextView) rootView.findViewById(R.id.tv_retry_login);
        tvFailedMsg = (TextView) rootView.findViewById(R.id.tv_failed_msg);
        eye_password = (ImageView) rootView.findViewById(R.id.eye_password);

        tvRetryLogin.setOnClickListener(this);
        eye_password.setOnClickListener(this);

        dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在连接设备，请稍后...");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.topbar_background);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        // Fetches right away only when already logged in; otherwise onLoginSuccess starts the
        // fetch after a successful login.
        if (ConstantsValues.isLoginSuccess) {
            getDeviceByLocal(sp.getString(ConstantsValues.UID, ""));
        }

        btLogin = (Button) rootView.findViewById(R.id.login);
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        etAccount = (EditText) rootView.findViewById(R.id.et_username);
        btLogin.setOnClickListener(this);
        rlLogin = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        ((LinearLayoutView) mRootView).setKeyBordStateListener(this);
        // The root view is a LinearLayoutView registered above, so keyboard changes reach
        // stateChange, which hides or shows this bottom view.
        bottom = rootView.findViewById(R.id.view_bottom);
    }

    /**
     * Only logs the response text or the failure message.
     */
    OkHttpUtil.HttpCallback updateUserInfoCallback = new OkHttpUtil.HttpCallback() {

        @Override
        public void onResponse(String response) {
            System.out.println("response:" + response);
            MyLogger.hLog().i("response:" + response);
        }

        @Override
        public void onFail(String msg) {
            MyLogger.hLog().i("请求失败：" + msg);
        }
    };

    /**
     * Asks the server to refresh online status for uid; this callback handles no result.
     */
    private void refreshStatus(String uid) {
        OkHttpUtil.post(new HttpRefreshStatus(uid), new OkHttpUtil.HttpCallback() {
        });

    }

    /**
     * 联网获取设备列表
     */
    private void getDeviceByLocal(String uid) {
    	
        System.out.println("activityMain inidata查询");
        // onResponseListBean stores the parsed departments and devices, then onUpdateUi updates
        // the screen.
        OkHttpUtil.post(new HttpGetDevicesByDept(uid), new OkHttpUtil.HttpDataCallback<ProjectDeviceInfoByDept>() {
			@Override
			public void onResponseListBean(ArrayList<ProjectDeviceInfoByDept> list) {
				// The device store is cleared first, so a null list leaves no devices, while
				// projectsbydept keeps its previous value.
				SipInfoManager.removeAllDevice();
				if (list != null) {
					System.out.println("activitymain 查询出来结果：" + list);
					SipInfoManager.projectsbydept = list;
					for (ProjectDeviceInfoByDept project : list) {
						if (project.list != null) {
							for (ProjectInfo mProjectInfo : project.list) {
								if (mProjectInfo != null) {
									if (mProjectInfo.userDev != null) {
										for (UserDevInfo mUserDevInfo : mProjectInfo.userDev) {
											// Devices are keyed by SIP id. An id already in the
											// store is skipped, so a device listed under two
											// projects keeps the first project's projectId and
											// projectName.
											SipInfo mSipInfo = SipInfoManager.getSipInfoById(mUserDevInfo.sip);
											if(mSipInfo==null){
												mSipInfo = new SipInfo();
												mSipInfo.deviceId = mUserDevInfo.deviceId;
												mSipInfo.originType = 0;//官方的
												// Concatenation with an empty string turns devid
												// into a String.
												mSipInfo.devid =  mUserDevInfo.devid + "";
												mSipInfo.sipId = mUserDevInfo.sip;
												mSipInfo.devmac = mUserDevInfo.devmac;
												mSipInfo.devip = mUserDevInfo.devip;
												mSipInfo.isconfig = mUserDevInfo.isconfig;
												mSipInfo.rightList = new ArrayList<>();
												mSipInfo.type = 1;
												mSipInfo.name = mUserDevInfo.name;
												mSipInfo.projectId = mProjectInfo.id;
												mSipInfo.devserial = mUserDevInfo.devserial;
												mSipInfo.projectName = project.name;
												mSipInfo.userName = mUserDevInfo.realname;
												SipInfoManager.addDevice(mSipInfo);
											}
										}
									}
								}
							}
						}
					}
				}
				
			}

			@Override
            public void onUpdateUi(boolean success, String response) {
            	if(success){
            		System.out.println("");
                    refreshList();
            	}
            	else {
            		showToast("获取设备列表失败");
            	}
			
                // The notification bar is updated only while the network and user flags are set. A
                // null getActivity() means the fragment is detached, so the method returns before
                // touching the activity.
                if (ConstantsValues.connectNet.get() && ConstantsValues.isUserOnline) {
					if (getActivity() == null) {
						return;
					}
                    if (success) {
                        // An empty store after a successful fetch shows a notice telling the user
                        // to add hats on the platform; otherwise initNotify runs.
                        if (SipInfoManager.getAllDevices().size() == 0) {
                            ((BaseActivity) HatFragment.this.getActivity())
                                    .setNofity("你还没有安全帽，请通过管理平台添加安全帽");
                        } else {
                            ((BaseActivity) HatFragment.this.getActivity()).initNotify();
                        }
                    } else {
						// On failure, the notice appears only when no device is cached and
						// ConstantsValues.sipPortUsed is false.
						if(SipInfoManager.getAllDevices().size()==0 && ConstantsValues.connectNet.get() && ConstantsValues.isUserOnline
								&& !ConstantsValues.sipPortUsed ){
							((BaseActivity) HatFragment.this.getActivity()).setNofity("获取设备列表数据失败");
						}
                    }
                }
				// Stops the pull-to-refresh spinner after either result.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
    }

    /**
     * Chooses the frame from the global login flag, not from the list contents. The null checks
     * cover calls made before initView has found the views.
     */
    private void updateFrameView() {
        System.out.println("updateFrameView--hats.isEmpty():" + hats.isEmpty());
        if (emptyFrame != null && devicesFrame != null) {
            if (ConstantsValues.isLoginSuccess) {
                emptyFrame.setVisibility(View.GONE);
                devicesFrame.setVisibility(View.VISIBLE);
            } else {
                emptyFrame.setVisibility(View.VISIBLE);
                devicesFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry_login:
                clickRetryLogin();
                break;
            case R.id.eye_password:
                // Input type 1 is InputType.TYPE_CLASS_TEXT, visible text, and 0x81 adds
                // TYPE_TEXT_VARIATION_PASSWORD, masked text. Each tap switches between the two;
                // any other input type is left as it is.
                int aa = etPassword.getInputType();
                if (1 == aa) {
                    etPassword.setInputType(0x00000081);
                    eye_password.setImageResource(R.drawable.password_hint);
                    MyLogger.hLog().i("et_password.length():" + etPassword.length());
                    // Puts the cursor back at the end of the text after switching.
                    if (etPassword.length() > 0) {
                        etPassword.setSelection(etPassword.length());
                    }
                } else if (0x00000081 == aa) {
                    etPassword.setInputType(1);
                    eye_password.setImageResource(R.drawable.password_show);
                    MyLogger.hLog().i("et_password.length():" + etPassword.length());
                    if (etPassword.length() > 0) {
                        etPassword.setSelection(etPassword.length());
                    }
                }
                break;
            case R.id.login:
                login();
                break;
            case R.id.iv_close:
                rlLogin.setVisibility(View.GONE);
                break;
            // Item from the popup built in showMorePop; the scan result comes back through
            // onActivityResult. The share item has no case here and reaches default.
            case R.id.tv_add_device:
                Intent scIntent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(scIntent, REQUEST_CODE_ADD_DEVICE);
                mMorePop.dismiss();
                break;

            case R.id.iv_right:
                showMorePop(v);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the login panel filled with the last account and password.
     */
    private void clickRetryLogin() {
        rlLogin.setVisibility(View.VISIBLE);
        etAccount.setText(account);
        etPassword.setText(psw);
    }

    private void login() {
        // Form values are copied into the ConstantsValues globals before validation. The username
        // must be non-empty and pass checkStr, and the password must be non-empty. The wait dialog
        // shown below stays open; onLoginSuccess is where this class dismisses it.
        account = etAccount.getText().toString();
        psw = etPassword.getText().toString();
        ConstantsValues.username = account;
        ConstantsValues.password = psw;

        if (!TextUtils.isEmpty(ConstantsValues.username) && checkStr(ConstantsValues.username)) {
            if (TextUtils.isEmpty(ConstantsValues.password)) {
                Toast.makeText(getActivity(), "请检查密码", Toast.LENGTH_SHORT).show();
            } else {
                ((BaseActivity) getActivity()).showWaitDialog();
                String ip = XTApplication.sp.getString(ConstantsValues.IP, "");
                if (!TextUtils.isEmpty(ip)) {// 否则用默认IP
                    ConstantsValues.HTTP_SERVER_IP = ip;
                    ConstantsValues.HTTP_SAFEHAT_PLATFORM_URL = "http://" + ConstantsValues.HTTP_SERVER_IP;
                }

                Intent intent = new Intent("action_login");
                // setPackage limits the "action_login" broadcast to receivers in this app.
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra("username", ConstantsValues.username);
                intent.putExtra(ConstantsValues.UNLOCKPWD, ConstantsValues.password);
                getActivity().sendBroadcast(intent);
            }
        } else {
            Toast.makeText(getActivity(), "请检查用户名", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only if every character is an ASCII lowercase letter (97 to 122), uppercase
     * letter (65 to 90) or digit (48 to 57), stopping at the first other character. Example:
     * "abc123" passes, while "ab_c" fails at '_'. An empty string returns true, so login checks
     * emptiness separately.
     */
    private boolean checkStr(String name) {
        boolean comfirm = true;
        char[] a = name.toCharArray();
        for (char i : a) {
            if ((!(i > 96 && i < 123)) && (!(i > 64 && i < 91)) && (!(i > 47 && i < 58))) {
                comfirm = false;
                break;
            }
        }
        return comfirm;
    }

    private void showMorePop(View view) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.more_pop, null);
        // 创建PopupWindow对象，下面的属性都可以根据自己需要进行设置
        mMorePop = new PopupWindow(contentView, DeviceUtil.dip2px(getActivity(), 100), DeviceUtil.dip2px(getActivity(),
                100), true);
        // Both menu items send their clicks to onClick. The popup is 100 dp square and focusable,
        // and onClick dismisses it after starting a scan.
        contentView.findViewById(R.id.tv_add_device).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share_device).setOnClickListener(this);
        mMorePop.setTouchable(true);
        // 要为popWindow设置一个背景才有效
        mMorePop.setBackgroundDrawable(new BitmapDrawable());
        // 显示在所传按钮View的下面
        mMorePop.showAsDropDown(view);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled scan does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_DEVICE:
                    // Reads the decoded text from the "result" extra.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    System.out.println("扫码收到的回复：" + result);
                    MyLogger.hLog().i("扫码收到的回复：" + result);
                    handleScanBcResult(result);
                    break;
            }
        }
    }

    /**
     * 处理解析二维码得到的结果
     *
     */
    private void handleScanBcResult(String result) {
        MyLogger.hLog().i("result:" + result);
        ToastUtils.showToast(result);
        if (!TextUtils.isEmpty(result)) {

            // The text after the first "?" holds "key=value" pairs separated by "&". Only pairs
            // with exactly one "=" are kept, and a "serial" key is required. Example:
            // "x?serial=AB12&v=1" gives {serial=AB12, v=1}, so devserial becomes AB12 and an add
            // request is sent.
            String[] split = result.split("[?]");

            // This loop only logs each part.
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                MyLogger.hLog().i("split[i]:" + split[i].trim());
            }

            if (split.length > 1) {
                String[] keyValues = split[1].split("&");
                HashMap<String, String> params = new HashMap<>();
                for (String s : keyValues) {
                    String[] keyValue = s.split("=");
                    if (keyValue.length == 2) {
                        params.put(keyValue[0], keyValue[1]);

                        MyLogger.hLog().i("keyValue[0]:" + keyValue[0] + ",keyValue[1]:" + keyValue[1]);
                    }
                }
                devserial = params.get("serial");
                if (devserial == null) {
                    Toast.makeText(getActivity(), "无效二维码", Toast.LENGTH_LONG).show();
                } else {
                    addDevice();
                }
            } else {
                // 开启摄像头失败,请检查权限
                if ("error".equals(result)) {
                    showNotice("开启摄像头失败,请检查权限");
                } else {
                    showNotice("无效二维码");
                }

            }
        } else {
            Toast.makeText(getActivity(), "扫描失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the serial from the last scan with the stored user id.
     */
    private void addDevice() {
        System.out.println("添加设备的参数，serialId：" + devserial + "--uid:" + sp.getString(ConstantsValues.UID, ""));
        httpAddDevice(devserial, sp.getString(ConstantsValues.UID, ""));
    }

    /**
     * Modal notice with a single OK button that only closes it.
     */
    private void showNotice(String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton("OK", null).show();
    }

    /**
     * Asks for a name and inserts a local row before sending the request, using the serial as the
     * SIP id. An empty list gets three rows: an originType 0 entry, the new device, then an
     * originType 1 entry. Otherwise the device goes before the last row, e.g. a list of five rows
     * gets it at index 4.
     */
    private void addDeviceDialog(final String serial) {
        new MyDialog(getActivity()).setMessage("输入设备的名称").setInput(new MyDialog.OnInputChangedLinstener() {

            @Override
            public void onFinish(String content) {
                SipInfo newDevice = new SipInfo();
                newDevice.sipId = serial;
                newDevice.type = 1;
                newDevice.name = content;
                if (hats.isEmpty()) {
                    SipInfo officialDevice = new SipInfo();
                    officialDevice.originType = 0;
                    SipInfo userDevice = new SipInfo();
                    userDevice.originType = 1;
                    hats.add(officialDevice);
                    hats.add(newDevice);
                    hats.add(userDevice);
                } else {
                    hats.add(hats.size() - 1, newDevice);
                }
                httpAddDevice(newDevice.sipId, sp.getString(ConstantsValues.UID, ""));
            }
        }).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
    }

    /**
     * 连接设备
     */
    private void loginDevice(final String sipId) {
        // Waits 3 s on a background thread, then calls HttpRequestUtils.login against a fixed
        // local address. onPostExecute runs on the main thread and closes the progress dialog,
        // clears the waiting flag and pending MSG_WATTING messages and any open alert, then
        // reports the result.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return HttpRequestUtils.login("192.168.7.7", "admin", "9999");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dialog.dismiss();
                watting = false;
                mHandler.removeMessages(MSG_WATTING);
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                if (result) {
                    Toast.makeText(getActivity(), "连接安全帽成功，进入配置界面", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "连接安全帽失败", Toast.LENGTH_LONG).show();

                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 添加设备请求
     *
     * @param deviceId
     * @param userId
     */
    private void httpAddDevice(String deviceId, String userId) {

        // onResponseBean adds the device only when its SIP id is new to the store, then broadcasts
        // "action_device_heart_beat" with that id so its online status is requested. onUpdateUi
        // always shows the outcome and rebuilds the list.
        OkHttpUtil.post(new HttpAddDevice(deviceId, userId), new OkHttpUtil.HttpDataCallback<DeviceInfo>() {
            @Override
            public void onResponseBean(DeviceInfo bean) {
                if (bean != null) {
                    SipInfo mSipInfo = SipInfoManager.getSipInfoById(bean.sip);
                    if(mSipInfo==null){
                        mSipInfo = new SipInfo();
                        mSipInfo.deviceId = bean.deviceId;
                        mSipInfo.devid = bean.devid;
                        mSipInfo.sipId = bean.sip;
                        mSipInfo.type = 1;
                        mSipInfo.name = bean.deviceName;
                        SipInfoManager.addDevice(mSipInfo);
    					showToast("添加设备成功");
                        //请求设备在线状态
                        Intent intent = new Intent("action_device_heart_beat");
                        intent.putExtra("sipId", mSipInfo.sipId);
                        getActivity().sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);

                System.out.println("onFail@@@@@@@@@@@@@@@@");
                System.out.println("请求必须失败啊"+msg);
            }
            
            @Override
            public void onUpdateUi(boolean success, String response) {
                System.out.println("onUpdateUi!!!!!!!!!!!!!!");
            	String text = "添加设备失败";
        		if(success){
                	text = "安全帽添加成功";
        		}
        		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                // The list is rebuilt from projectsbydept, so a device shows only where
                // SipInfoManager.getDevicesByProjectId returns it for a listed project.
                refreshList();
            	
            }
        });
    }
    
    /**
     * Posts the text to mHandler instead of showing it directly, so any thread may call it.
     */
    private void showToast(String msgStr) {// 通过handler发送toast消息
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TOAST_SHOW;
        msg.obj = msgStr;
        mHandler.sendMessage(msg);
    }

    /**
     * Chooses by origin: 0, official, unbinds by devid; 1 deletes by deviceId. Other rows, such as
     * project headers, only close the wait dialog.
     */
    private void removeDevice(SipInfo mSipinfo, String userId) {
        ((BaseActivity) getActivity()).showWaitDialog();

        if ( mSipinfo.originType == 0) {
            httpUnboundDevice(mSipinfo, userId);
        } else if (mSipinfo.originType == 1) {
            httpDeleteDevice(mSipinfo, userId);
        } else {
            ((BaseActivity) getActivity()).dismissWaitDialog();
        }
    }

    private void httpDeleteDevice(final SipInfo mSipInfo, String userId) {

        // Deletes by deviceId. The wait dialog is dismissed in onSuccess and again in onUpdateUi,
        // while onFail only shows the message.
        OkHttpUtil.post(new HttpDeleteDevice(mSipInfo.deviceId, userId), new OkHttpUtil.HttpCallback() {
            @Override
            public void onSuccess(BaseHttp response) {
                if (response.success) {
                	// The local store drops the device only when the server reports success; the
                	// store is keyed by SIP id.
                	SipInfoManager.removeDevice(mSipInfo.sipId);
                }
                ((BaseActivity) getActivity()).dismissWaitDialog();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
            
            @Override
            public void onUpdateUi(boolean success, String response) {
            	String text = "删除设备失败";
        		if(success){
                	text = "删除设备成功";
        		}
                ((BaseActivity) getActivity()).dismissWaitDialog();
        		showToast(text);
                refreshList();
            	
            }
        });
    }

    private void httpUnboundDevice(final SipInfo mSipInfo, String userId) {

        // Unbinds by devid. Here onFail also dismisses the wait dialog, and onUpdateUi shows the
        // outcome and rebuilds the list.
        OkHttpUtil.post(new HttpUnboundDevice(mSipInfo.devid, userId), new OkHttpUtil.HttpCallback() {
            @Override
            public void onSuccess(BaseHttp response) {
                if (response.success) {
                	SipInfoManager.removeDevice(mSipInfo.sipId);
                }
            }

			@Override
			public void onUpdateUi(boolean success, String data) {
				String text = "删除设备失败";
				if (success) {
					text = "删除设备成功";
				}
                ((BaseActivity) getActivity()).dismissWaitDialog();
				showToast(text);
                refreshList();
			}

            @Override
            public void onFail(String msg) {
            	((BaseActivity) getActivity()).dismissWaitDialog();
                showToast(msg);
            }
            
        });
    }

    @Override
    public void stateChange(int state) {
        // The first positive value is taken as the keyboard height, and non-positive values before
        // that are ignored. Later a value counts only if its magnitude is within 3 of that height:
        // with 600 stored, 598 and -602 pass, but 300 is ignored.
        if (softInputHeight == 0) {
            if (state > 0) {
                softInputHeight = state;
            } else {
                return;
            }
        } else {
            if (Math.abs(Math.abs(state) - softInputHeight) > 3) {
                return;
            }
        }

        // The bottom view's height is recorded once, the first time it is visible.
        if (bottomHeight == 0) {
            if (bottom.isShown()) {
                bottomHeight = bottom.getHeight();
            }
        }
        // A positive value hides this fragment's bottom view and MainActivity's bar, and a
        // negative one shows them again. The isShown checks stop the change from repeating, and
        // the cast requires a MainActivity host.
        if (state > 0) {
            if (bottom.isShown()) {
                bottom.setVisibility(View.GONE);
                ((MainActivity) getActivity()).showBottom(View.GONE);
            }
        }else if(state < 0){
            if (!bottom.isShown()) {
                bottom.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).showBottom(View.VISIBLE);
            }
        }
    }
}

/*
 * Sets up the app in each of its processes at start-up and serves later location queries. onCreate
 * checks whether the current process is the one named "com.baidu.track:remote", the Baidu trace
 * process. In any other process it starts SipService, pushes stored settings into the native media
 * stack on a background thread, and builds the trace client in initMap. In every process it reads
 * the config, keeps the static instance, and registers the crash handler, Bugly and ShareSDK.
 * getCurrentLocation depends on the client and request made in initMap, so it only works in a
 * process where initMap got past its early return.
 */
package com.rentelin.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.ProcessOption;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tj.telecom.R;
import com.rentelin.callback.ServerInitCallback;
import com.rentelin.dao.DaoSession;
import com.rentelin.service.SipService;
import com.rentelin.sip.ConfUtil;
import com.rentelin.util.CommonUtil;
import com.rentelin.util.NetUtil;
import com.rentelin.util.XtCrashHandler;
import com.rentelin.xtview.GlRenderNative;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description 全局Application类
 */
public class XTApplication extends Application {

    /**
     * Assigned in onCreate before anything else runs, so it is null only until the Application is
     * created.
     */
    public static SharedPreferences sp;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    // sp中存放的key
    private static final String SP_FCACHE_KEY = "frame_cache";
    private static final String SP_PCACHE_KEY = "package_cache";
    private static final String SP_SINK_RESENT_KEY = "sink_cfg";

    // 原生协议栈中配置的key
    private static final String RECEIVE_RESEND_KEY = "config.sink_cfg.resend";
    private static final String SEND_RESEND_KEY = "config.caster_cfg.resend";
    private static final String BITRATE_CONTROLLER_KEY = "config.caster_cfg.bitrate_controller";
    private static final String RESEND_PRIORITY_KEY = "config.sink_cfg.priority";
    private static final String RESEND_PRIORITY_CACHE_KEY = "config.sink_cfg.priority_cache";
    private static final String FRAME_CACHE_KEY = "config.sink_cfg.frame_cache";
    private static final String PKT_CACHE_KEY = "config.sink_cfg.pkt_cache";
    private static final String MTU_KEY = "config.caster_cfg.MaxSize";
    private static final String PACKRESEND_KEY = "config.caster_cfg.packresend";
    private static final String MAXRESEND_KEY = "config.sink_cfg.max_resend";
    private static final String WAITRESEND_KEY = "config.sink_cfg.wait_resend";
    private static final String WAITFRAMES_KEY = "config.sink_cfg.wait_frames";
    private static final String RESENDAU_KEY = "config.caster_cfg.ReSendAu";//重传中断
    // 协议栈中的默认值
    private static final String DEFAULT_FRAME_CACHE_VALUE = "25";//25
    private static final String DEFAULT_PKT_CACHE_VALUE = "1024";//1024
    private static final String DEFAULT_PRIORITY_CACHE_VALUE = "3";//3
    private static final String DEFAULT_PRIORITY_VALUE = "0";//0
    private static final String DEFAULT_MTU_VALUE = "1400";//1400
    private static final String DEFAULT_RESENDAU_VALUE = "5";
    private static final String DEFAULT_PACKRESEND_VALUE = "2";
    private static final String DEFAULT_MAXRESEND_VALUE = "10";
    private static final String DEFAULT_WAITRESEND_VALUE = "10";//10
    private static final String DEFAULT_WAITfRAMES_VALUE = "25";//25

    // 其他
    private static final String RESEND_VALUE_OFF = "0";
    private static final String RESEND_VALUE_ON = "1";
    private static final String BITRATE_CONTROLLER_OFF = "0";

    /**
     * Read by the media thread in initMedia when it sets the native audio playback stream type.
     */
    public static int AUDIO_MODE = AudioManager.STREAM_MUSIC;
    private static XTApplication instance;
    private DaoSession session;
    private Notification notification;
    private Context mContext;
    String entityName;
    public SharedPreferences trackConf;

    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";


    @Override
    public void onCreate() {
        mContext = this.getApplicationContext();
        sp = getSharedPreferences("XTSafeHat", Activity.MODE_PRIVATE);

        // Application.onCreate runs once in each process of the app, so this flag keeps the trace
        // process from doing the main process's work.
        boolean isTraceProcess = "com.baidu.track:remote".equals(CommonUtil.getCurProcessName(mContext));
        if (!isTraceProcess) {
            Intent intent = new Intent(this, SipService.class);
            startService(intent);
        }

        // 设置调整音量键的默认流
        if (!isTablet())
            AUDIO_MODE = AudioManager.STREAM_MUSIC;

        // 初始化媒体库
        if (!isTraceProcess)
            initMedia();
        // 读取配置文件
        ConfUtil.readConf();

        // 保存全局实例
        instance = this;
        // 初始化Crash处理器
        initCrashHandler();
        // 注册bugly组件
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, true);
        // 初始换第三方框架ShareSDK
        MobSDK.init(this);

        initMap();
    }

    private void initMap() {
        // The device IMEI becomes the entity name that identifies this device to the trace service
        // and in LatestPointRequest.
        entityName = CommonUtil.getImei(XTApplication.this);
        trackConf = getSharedPreferences("track_conf", MODE_PRIVATE);
        // 若为创建独立进程，则不初始化成员变量
        if ("com.baidu.track:remote".equals(CommonUtil.getCurProcessName(mContext))) {
            // In the trace process mClient, mTrace and locRequest stay null, so getCurrentLocation
            // cannot be used there.
            return;
        }

        SDKInitializer.initialize(getApplicationContext());
        initNotification();
        mClient = new LBSTraceClient(mContext);
        // serviceId and isNeedObjectStorage are set by field initializers, which run at
        // construction, so their values are ready before onCreate calls this.
        mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
        mTrace.setNotification(notification);
        locRequest = new LocRequest(serviceId);
    }

    /**
     * 检查当前 是手机还是平板
     */
    private boolean isTablet() {
        // Keeps only the size bits of screenLayout, so both LARGE and XLARGE screens count as
        // tablets, while NORMAL and SMALL do not.
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }




    /**
     * incrementAndGet starts from 0, so getTag returns 1, then 2, then 3, and each request gets a
     * new tag.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    /**
     * LBS Trace 客户端
     */
    LBSTraceClient mClient;

    /**
     * Trace
     */
    Trace mTrace;
    private LocRequest locRequest;

    public long serviceId = 164958;

    public boolean isTraceStarted = false;

    public boolean isRegisterReceiver = false;

    public boolean isGatherStarted = false;

    boolean isNeedObjectStorage = false;

    /**
     * 初始化通知，若需要创建通知栏的通知，需设置Notification
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, TracingActivity.class);
        // Tapping the notification opens TracingActivity; the request code is 0 and no flags are
        // set.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        builder.setContentIntent(intent).setLargeIcon(bitmap)
                .setContentTitle("百度鹰眼")
                .setSmallIcon(R.drawable.logo)
                .setContentText("服务正在运行...")
                .setWhen(System.currentTimeMillis());
        notification = builder.build();

        // Assigned after build, so it replaces the defaults field of the built notification and
        // makes it use the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    public static XTApplication getInstance() {
        return instance;
    }

    //初始化媒体库
    private void initMedia() {
        // Native set-up runs on its own thread so it does not hold up onCreate; any exception is
        // printed and swallowed, which leaves the media stack uninitialized without crashing the
        // app.
        new Thread() {
            public void run() {
                try {
                    // 设置所有Native层调用
                    System.out.println("initMedia11111111111111");
                    SharedPreferences sp = getSharedPreferences("XTSafeHat", Activity.MODE_PRIVATE);
                    // When the key is absent, resend is on; any stored value other than "1"
                    // (compared ignoring case) turns off resend for both receiving and sending.
                    String isOn = sp.getString(SP_SINK_RESENT_KEY, RESEND_VALUE_ON);
                    if (RESEND_VALUE_ON.equalsIgnoreCase(isOn)) {
                        GlRenderNative.PutRouterCfg(RECEIVE_RESEND_KEY, RESEND_VALUE_ON);
                        GlRenderNative.PutRouterCfg(SEND_RESEND_KEY, RESEND_VALUE_ON);
                    } else {
                        GlRenderNative.PutRouterCfg(RECEIVE_RESEND_KEY, RESEND_VALUE_OFF);
                        GlRenderNative.PutRouterCfg(SEND_RESEND_KEY, RESEND_VALUE_OFF);
                    }
                    // The bitrate controller is always switched off, whatever is stored.
                    GlRenderNative.PutRouterCfg(BITRATE_CONTROLLER_KEY, BITRATE_CONTROLLER_OFF);

                    // Each value falls back to the stack default when its key is absent. Frame and
                    // packet cache use the short preference keys, but the others are stored under
                    // the native config key itself. Values are passed on as strings without any
                    // checks.
                    String frameCache = sp.getString(SP_FCACHE_KEY, DEFAULT_FRAME_CACHE_VALUE);
                    String packageCacheText = sp.getString(SP_PCACHE_KEY, DEFAULT_PKT_CACHE_VALUE);
                    String edit_mtuText = sp.getString(MTU_KEY, DEFAULT_MTU_VALUE);
                    String edit_resendauText = sp.getString(RESENDAU_KEY, DEFAULT_RESENDAU_VALUE);
                    String edit_packresendText = sp.getString(PACKRESEND_KEY, DEFAULT_PACKRESEND_VALUE);
                    String edit_waitresendText = sp.getString(WAITRESEND_KEY, DEFAULT_WAITRESEND_VALUE);
                    String edit_waitframes = sp.getString(WAITFRAMES_KEY, DEFAULT_WAITfRAMES_VALUE);
                    String edit_maxresendText = sp.getString(MAXRESEND_KEY, DEFAULT_MAXRESEND_VALUE);
                    String edit_priorityText = sp.getString(RESEND_PRIORITY_KEY, DEFAULT_PRIORITY_VALUE);
                    String edit_priority_cacheText = sp.getString(RESEND_PRIORITY_CACHE_KEY, DEFAULT_PRIORITY_CACHE_VALUE);

                    GlRenderNative.PutRouterCfg(FRAME_CACHE_KEY, frameCache);
                    GlRenderNative.PutRouterCfg(PKT_CACHE_KEY, packageCacheText);
                    GlRenderNative.PutRouterCfg(MTU_KEY, edit_mtuText);
                    GlRenderNative.PutRouterCfg(RESENDAU_KEY, edit_resendauText);
                    GlRenderNative.PutRouterCfg(PACKRESEND_KEY, edit_packresendText);
                    GlRenderNative.PutRouterCfg(MAXRESEND_KEY, edit_maxresendText);
                    GlRenderNative.PutRouterCfg(WAITRESEND_KEY, edit_waitresendText);
                    GlRenderNative.PutRouterCfg(WAITFRAMES_KEY, edit_waitframes);
                    GlRenderNative.PutRouterCfg(RESEND_PRIORITY_KEY, edit_priorityText);
                    GlRenderNative.PutRouterCfg(RESEND_PRIORITY_CACHE_KEY, edit_priority_cacheText);

                    GlRenderNative.PutRouterCfg("rtp_heart", "1");
                    GlRenderNative.PutRouterCfg("config.sink_cfg.rtp_heart", "1");
                    GlRenderNative.PutRouterCfg("config.rtsp_config.ping_timeout", "3000");
                    GlRenderNative.setSyncInfo(true, 1, 300000);

                    // All router settings above are put before the client and then the server are
                    // initialized.
                    GlRenderNative.mediaClientInit("0.0.0.0", 19901, 40000, 32);
                    ServerInitCallback serverInitCallback = new ServerInitCallback();
                    GlRenderNative.mediaServerInit(32, "0.0.0.0", 40050, 20000, 1554, 20001, true, false, serverInitCallback);

                    GlRenderNative.MediaSkipToIFrame(true, 10);
                    // Uses AUDIO_MODE as onCreate set it before starting this thread.
                    GlRenderNative.SetAuidoplaybackstreamtype(AUDIO_MODE);
                    System.out.println("媒体初始化完成");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 初始化Crash处理器
     */
    private void initCrashHandler() {
        // The handler is a singleton that is initialized with the application context.
        XtCrashHandler crashHandler = XtCrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    public void setSession(DaoSession session) {
        this.session = session;
    }

    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 获取当前位置，若开启采集并传输，则获取采集位置，否则进行实时定位
     *
     * @param entityListener
     * @param trackListener
     */
    public void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
        // The corrected latest point is queried only when the network is up and both flags are
        // present and true in track_conf. Any missing flag, false flag or lack of network falls
        // back to a real-time location query.
        if (!NetUtil.isNetworkAvailable(mContext) ||
                !trackConf.contains("is_trace_started") ||
                !trackConf.contains("is_gather_started") ||
                !trackConf.getBoolean("is_trace_started", false) ||
                !trackConf.getBoolean("is_gather_started", false)) {
            mClient.queryRealTimeLoc(locRequest, entityListener);
        } else {
            // 网络连接正常，开启服务及采集，则查询纠偏后实时位置
            LatestPointRequest request = new LatestPointRequest(getTag(), serviceId, entityName);
            ProcessOption processOption = new ProcessOption();
            // 设置需要去噪
            processOption.setNeedDenoise(true);
            // 设置精度过滤半径阈值
            processOption.setRadiusThreshold(100);
            request.setProcessOption(processOption);

            mClient.queryLatestPoint(request, trackListener);
        }


    }

    /**
     * 请求标识
     */
    public int getTag() {
        return mSequenceGenerator.incrementAndGet();
    }

    /**
     * Writes the static screen fields in pixels; they stay 0 until this method runs.
     */
    private void getScreenSize(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

}

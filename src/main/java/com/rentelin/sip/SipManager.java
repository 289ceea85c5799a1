/*
 * Keeps the SIP client's global state in static fields: the native stack handle, the registration
 * handle, local and server identities, the active session list and a four-slot media pool. It also
 * wraps the SipNative calls for setup, registration, heartbeat, invite/answer, bye/cancel,
 * messages and subscription. sipInit needs me to be set, and it must succeed before any other
 * native call, because each call passes sipHandle. register, offline, unregister and subscript
 * read server, so it must be set first. Session lookups treat later list entries as newer.
 * Teardown runs on new threads and picks bye or cancel from each session's finish flag.
 */
package com.rentelin.sip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rentelin.activity.XTApplication;
import com.rentelin.callback.SipCallback;
import com.rentelin.callback.SipCallbackAdapter;
import com.rentelin.constants.ConstantsFunction;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.xtsip.SipNative;
import com.rentelin.xtsip.XTSipClientSubscriptionRequestInfo;
import com.rentelin.xtsip.XTSipMessageRequestInfo;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SipManager {

    /**
     * Zero means no registration handle exists; offline and unregister delete the handle only when
     * it is non-zero, then reset it to zero.
     */
    public static long registerHandler = 0;//注册句柄
    /**
     * Zero means no native stack; sipInit destroys any existing handle before it creates a new
     * one, and offline destroys it and resets it.
     */
    public static int sipHandle = 0;// sip handle
    public static int sendHandle = -2;
    public static final String LOG = "xt_log";
    public static String localIp;
    public static Object obj = new Object();
    // 调度服务器地址，发往服务器的信息
    public static SipInfo me, server, device;
    // 本地可供使用的媒体
    public static SdpMessage.Media[] localMediaPool = new SdpMessage.Media[4];

    // 发送目标服务器的ip和端口
    public static SvrInfo[] sendOpt;
    /**
     * Sessions keep the order they were added; getSession(boolean) and isLastSession rely on that
     * order and treat later entries as newer.
     */
    public static CopyOnWriteArrayList<Session> sessionList = new CopyOnWriteArrayList<Session>();
    /**
     * Counts bye messages actually sent by bye(); it is only logged.
     */
    public static int sendByeTime = 0;

    /**
     * Set by sipInit and passed to every later native call, so all asynchronous results arrive at
     * the same handler.
     */
    public static SipCallback callback;

    private static ExecutorService exec = Executors.newFixedThreadPool(5);

    /**
     * Scans from the tail and returns the newest session whose isPlay matches, or null. Example:
     * for [A play, B ring, C play], true gives C and false gives B.
     */
    public static Session getSession(boolean isPlay) {
        Session mSession = null;

        for (int index = sessionList.size(); index > 0; index--) {
            if (sessionList.get(index - 1).isPlay == isPlay) {
                mSession = sessionList.get(index - 1);
                break;
            }
        }
        return mSession;
    }

    /**
     * Returns the tail element, or null when the list is empty.
     */
    public static Session getLastSession() {

        Session mSession = null;
        if (sessionList.size() > 0) {
            mSession = sessionList.get(sessionList.size() - 1);
        }
        return mSession;

    }

    /**
     * A null or empty id returns null without scanning; otherwise the first session whose id
     * equals it is returned.
     */
    public static Session getSession(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            for (Session session : sessionList) {
                if (sessionId.equals(session.sessionId)) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * True when no later entry has the same isPlay, so it agrees with getSession(boolean).
     * Example: for [A play, B play], A gives false and B gives true. A session not in the list
     * gives index -1, so the whole list is scanned.
     */
    public static boolean isLastSession(Session session) {
        boolean isLast = true;
        int index = sessionList.indexOf(session);
        for (int i = index + 1; i < sessionList.size(); i++) {
            if (session.isPlay == sessionList.get(i).isPlay) {
                isLast = false;
                break;
            }
        }
        return isLast;
    }

    /**
     * The index is logged before removal; removal uses equals and does nothing if the session is
     * absent.
     */
    public static void removeSession(Session session) {

        MyLogger.logE("removeSession", "removeSession size:" + sessionList.size() + ";removeIndex:" + sessionList.indexOf(session));
        sessionList.remove(session);

    }

    /**
     * Empties the four slots but keeps the array, so isEmptyLocalPool then returns true.
     */
    public static void clearLocalMediaPool() {
        localMediaPool[0] = null;
        localMediaPool[1] = null;
        localMediaPool[2] = null;
        localMediaPool[3] = null;
    }

    /**
     * True when the array is null or every slot is null.
     */
    public static boolean isEmptyLocalPool() {

        boolean isEmpty = true;
        if (SipManager.localMediaPool != null) {
            for (SdpMessage.Media media : localMediaPool) {
                if (media != null) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return isEmpty;
    }

    /**
     * 离线
     * <p>
     * 1、清空保存的在线人员信息列表
     * <p>
     * 2、停止option心跳
     * <p>
     * 3、销毁注册句柄
     * <p>
     * 4、销毁sip句柄
     * <p>
     * <strong>不置空服务器信息</strong>
     */
    public static void offline() {
        if (SipInfoManager.online.size() != 0) {
            SipInfoManager.removeAllOnline();
        }
        // The heartbeat is removed while sipHandle is still valid, before the handle is destroyed
        // below; server must be non-null here.
        stopHeartbeat(server.getIds());
        if (registerHandler != 0) {
            SipNative.XtSipClientRegisterHandleDelete(registerHandler);
            registerHandler = 0;
        }
        if (sipHandle != 0) {
            SipNative.XtSipDestroy(sipHandle);
            sipHandle = 0;
        }
    }

    /**
     * Unlike offline, this keeps sipHandle alive so the stack can register again. It sets
     * isSipUnregister only when a registration handle existed, and it removes the bindings before
     * stopping the heartbeat and deleting the handle.
     */
    public static void unregister() {
        if (SipInfoManager.online.size() != 0) {
            SipInfoManager.removeAllOnline();
        }
        ConstantsValues.isUserOnline = false;
        MyLogger.logE("isUserOnline:", "isUserOnline:" + ConstantsValues.isUserOnline);
        if (registerHandler != 0) {
            ConstantsValues.isSipUnregister = true;
            Log.i(LOG, "注销:" + registerHandler);
            SipNative.XtSipRegisterRemoveAll(registerHandler);
            stopHeartbeat(server.getIds());
            SipNative.XtSipClientRegisterHandleDelete(registerHandler);
            registerHandler = 0;
        }

    }

    /**
     * 判断呼叫人员是否在线，当前是否已有会话
     *
     * @param talk 人员id
     * @return 0 允许 1 不存在或不在线 2 忙
     */
    public static int legalIncoming(String talk, String sessioId) {
        if (talk == null) {
            Log.e(LOG, "呼叫人员id为null");
            return 1;
        } else {
            SipInfo info = SipInfoManager.getOnlineStatus(talk);
            if (info == null || info.status == 0/* 不存在或不在线 */) {
                Log.e(LOG, "呼叫人员不存在或不在线");
                return 1;
            } else {
                // Any existing session, ring or play, makes the call busy, whoever the caller is.
                if (!sessionList.isEmpty()) {// 呼入占线
                    Log.e(LOG, "呼入占线");
                    return 2;
                } else {
                    return 0;
                }

            }
        }
    }

    public static void legalOutgoing() {
    }

    /**
     * 判断应答的sdp是否合法
     *
     * @return 0 合法 1 参数为空或人员不存在/不在线 2 无匹配会话 3 sdp不匹配
     */
    public static int legalAnswer(String talk, String sessionId, SdpMessage sdp) {
        // Checks in order: null arguments or an unknown/offline peer give 1; a session id that
        // matches neither newest session gives 2; a match whose stored SDP does not accept the
        // answer gives 3; otherwise 0.
        if (talk == null || null == sdp || sessionId == null)
            return 1;
        else {
            SipInfo info = SipInfoManager.getOnlineStatus(talk);
            if (info == null || info.status == 0/* 不存在或不在线 */) {
                return 1;
            } else {
                if (!sessionList.isEmpty()) {
                    boolean contains = false;
                    Session session = null;
                    // Only the newest ring session and then the newest play session are compared,
                    // so an older session with the same id still yields 2.
                    if (getSession(false) != null && sessionId.equals(getSession(false).sessionId)) {
                        contains = true;
                        session = getSession(false);
                    }
                    if (!contains && (getSession(true) != null && sessionId.equals(getSession(true).sessionId))) {
                        contains = true;
                        session = getSession(true);
                    }

                    if (contains) {
                        if (session.sdp.matchSdp(sdp, false)) {
                            return 0;
                        } else {
                            return 3;
                        }
                    }
                }

                return 2;
            }
        }
    }

    /**
     * 解析sip地址的ids
     *
     * @param sip
     * @return ids
     */
    public static String parseIds(String sip) {
        String ids = null;
        if (sip != null && sip.length() > "sip:".length()) {
            try {
                ids = sip.split("@")[0].substring("sip:".length());
            } catch (Exception e) {
            }
        }
        return ids;
    }

    /**
     * 从<strong>收到的invite</strong>消息中得到对方的ids，
     *
     * @param inviteMsg
     * @return ids
     */
    public static String getContactsId(long inviteMsg) {
        // Tries the Contact header and then, if Contact is empty, the Subject, and returns that id
        // only if SipInfoManager knows it. Otherwise it takes the To id and falls back to From
        // when To is missing or is our own id. Our own id is cleared to null. The last candidate
        // is returned whether it is known or not.
        String sip = null;
        String ids = null;

        // 1、获取Contact信息,
        sip = SipNative.XtSipMsgGetContacts(inviteMsg);
        if (sip == null || sip.length() == 0) {
            // -》获取subject信息
            ids = SipNative.XtSipMsgGetSubject(inviteMsg);
            if (SipInfoManager.getSipInfoById(ids) != null) {
                return ids;
            }
        } else {// 得到对方ids
            ids = parseIds(sip);
            if (SipInfoManager.getSipInfoById(ids) != null) {
                return ids;
            }
        }

        // -》得到对方ids
        String me = SipManager.me.sipId;
        // 2、获取to信息，如果是自己，则更换为from信息
        sip = SipNative.XtSipMsgGetToStr(inviteMsg);
        if (sip != null) {
            ids = parseIds(sip);
        } else {
            ids = null;
        }
        // In an incoming invite, To is usually ourselves, so the peer is found in From.
        if (ids == null || ids.equals(me)) {
            // 3、获取from信息
            ids = null;
            sip = SipNative.XtSipMsgGetFromStr(inviteMsg);
            if (sip != null) {
                ids = parseIds(sip);
            } else {
                ids = null;
            }
        }
        // Covers From also naming ourselves, so the caller never gets its own id back.
        if (ids != null && (ids.equals(me))) {
            // -》得到对方ids
            ids = null;
        }
        if (ids != null) {
            if (SipInfoManager.getSipInfoById(ids) != null) {
                return ids;
            }
        }

        return ids;
    }

    /**
     * Returns false without touching the native stack when no local IP is found. me must be
     * non-null, because its ip is overwritten with the detected address.
     */
    public static boolean sipInit(Context context, String pwd, final int sipport,
                                  final SipCallback cb) {
        localIp = ConstantsFunction.getLocalIpAddress();
        if (localIp == null) {
            return false;
        } else {
            me.ip = localIp;
        }

        // Any old stack is destroyed first so two native instances never exist at once.
        if (sipHandle != 0) {
            SipNative.XtSipDestroy(sipHandle);
            sipHandle = 0;
        }
        // The callback is stored before creation, so it stays set even when creation fails and
        // false is returned.
        SipManager.callback = cb;
        System.out.println("检查sip初始化的参数--me.ip+id：" + me.ip + "+" + me.sipId + "--callback:" + cb + "--sipport:" + sipport);
        // sipport 本地端口号
        // sipport_end sipport_start
        // local_ip 本地ip地址 sip_Id设备的sip的id
        // password 服务器登录的网络密码?/
        // global_ip 登陆的ip?/
        // sip_expires 有效期
        // callback sip回调
        // timeout_ms 超时
        // multitext true
        sipHandle = SipNative.XtSipCreate(sipport, sipport, me.ip, me.sipId, pwd, me.ip,
                90, cb, 1000, true);
        // A zero handle signals that native creation failed.
        if (sipHandle == 0) {
            return false;
        }
        System.out.println("sipHandle:" + sipHandle);
        return true;

    }

    /**
     * Runs on a new thread and rejects with the given code, e.g. a REASON code, then deletes the
     * handle, so the caller must not use sessionHandle afterwards.
     */
    public static void refuse(final long sessionHandle, final int code) {
        new Thread() {
            @Override
            public void run() {
                SipNative.XtSipServerInviteReject(sessionHandle, code);
                SipNative.XtSipServerInviteHandleDelete(sessionHandle);
            }
        }.start();

    }

    public static void cancle(long cancleHandle) {
        Log.e("cancle", "sendcancle:" + cancleHandle);
        // A zero handle means no pending client invite, so nothing is sent.
        if (cancleHandle != 0) {
            SipNative.XtSipMakeCancel(SipManager.sipHandle, cancleHandle);
        }

    }

    public static void byeRing() {
        // Targets the newest non-play session.
        Session mSession = SipManager.getSession(false);
        Log.e("sip", "mSession.isOverbyeRing");
        byeSession(mSession);
    }

    /**
     * Marks the session over first, then ends an established call with bye or cancels one still
     * being set up. The session stays in sessionList.
     */
    public static void byeSession(final Session mSession) {
        if (mSession != null) {
            new Thread() {
                public void run() {
                    mSession.isOver = true;
                    if (mSession.finish.get()) {
                        bye(mSession);
                    } else {
                        cancle(mSession.cancleHandle);
                    }
                    Log.e("sip", "SipManager.removeSession(mSession)2");
                }
            }.start();
        }

    }

    public static void byePlay() {
        Session mSession = SipManager.getSession(true);
        Log.e("sip", "mSession.isOverbyePlay");
        byeSession(mSession);
    }

    /**
     * The class lock plus the isSendBye flag ensure each session sends at most one bye, even when
     * several threads call byeSession. Sessions we invited end a client dialog; the others end a
     * server dialog.
     */
    private static synchronized void bye(Session session) {
        if (session != null) {
            if (!session.finish.get() || session.isSendBye) {
                return;
            }
            if (session.finish.get()) {
                session.isSendBye = true;
                MyLogger.logE("bye", "invite 发送bye:" + session.inviteHandle + ";size:" + sessionList.size());
                MyLogger.logE("bye", "SipManager.sessionList:" + sessionList);
                if (session.isInvite) {
                    SipNative.XtSipClientInviteEnd(session.inviteHandle);
                    SipNative.XtSipClientInviteHandleDelete(session.inviteHandle);
                } else {
                    SipNative.XtSipServerInviteEnd(session.inviteHandle);
                    SipNative.XtSipServerInviteHandleDelete(session.inviteHandle);
                }
                sendByeTime++;
                MyLogger.logE("bye", "sendBye:" + sendByeTime + ";receive200Ok:" + SipCallbackAdapter.receive200Ok);

            }
        }

    }


    /**
     * The length passed is the byte count in the platform charset, not the character count; a null
     * sdp throws NullPointerException. The timeout argument is 3000.
     */
    public static void sendInvite(String subject, String talk, String sdp, boolean isRec) {

        System.out.println(talk + "发出一个invite：" + sdp);
        MyLogger.hLog().i("sdp:" + sdp);
        SipNative.XtSipInvite(sipHandle, talk, subject, sdp,
                sdp.getBytes().length, 3000, callback, isRec);
    }

    public static void send200(long inviteHandle, String sdp) {

        // Answers an incoming invite with our SDP as the 200 response body.
        SipNative.XtSipServerInviteProvideAnswer(inviteHandle, sdp,
                sdp.getBytes().length);
    }

    public static void sendAckWithSdp(long inviteHandle, String sdp) {

        // Used when our SDP answer travels with the ACK of an invite we sent.
        SipNative.XtSipInviteProvideAnswer(inviteHandle, sdp,
                sdp.getBytes().length);
    }

    public static void register() {
        // The retry broadcast goes out before every registration attempt, including the first.
        Intent mIntent = new Intent("action_retry_register");
        XTApplication.getInstance().sendBroadcast(mIntent);
        System.out.println("注册的参数--sipHandle：" + sipHandle + "--server.getIds():" + server.getIds());

        // Registers against the server's ids on the current sipHandle; results come back through
        // callback.
        SipNative.XtSipRegister(sipHandle, server.getIds(), "", 0, 100,
                60, callback);

    }

    /**
     * 发送option心跳包
     *
     * @param period       心跳包周期 s
     */
    public static void sipHeartbeat(String ids, int period) {
        MyLogger.logE("SipManager", "开启options心跳：" + ids);
        // The same period is passed for both interval arguments.
        SipNative.XtSipHeartbeatAddTarget(sipHandle, ids, period, period, callback);
    }

    public static void stopHeartbeat(String ids) {
        MyLogger.logE("stopHeartbeat", "stopHeartbeat");
        // Uses the current sipHandle, so it must run before that handle is destroyed, as offline
        // does.
        SipNative.XtSipHeartbeatRemoveTarget(sipHandle, ids);
    }

    public static void sendMessage(String receivileIds, String messaString) {
        Log.i(LOG, "send message ids:" + receivileIds + " messsage:" + messaString);
        XTSipMessageRequestInfo info = new XTSipMessageRequestInfo();
        // The body is command XML; content_length is its byte count, and the request timeout
        // argument is 5000.
        info.content_type = "application/command+xml";
        info.content = messaString;
        info.content_length = info.content.getBytes().length;
        info.target = receivileIds;
        SipNative.XtSipMakeClientMessage(sipHandle, info, 5000, callback);
    }

    public static void subscript() {

        final XTSipClientSubscriptionRequestInfo info = new XTSipClientSubscriptionRequestInfo();
        // A presence subscription with an empty body, so content_length is 0.
        info.content = "";
        info.event_type = "presence";
        info.content_length = info.content.getBytes().length;
        info.content_type = "application/pidf+xml";
        info.subscriptionTime = 3600;
        // The target is built from server's sipId and ip with a fixed port 5060.
        info.target = "sip:" + server.sipId + "@" + server.ip + ":5060";

        new Thread() {
            @Override
            public void run() {
                // Runs on a new thread; the one-slot output array for the subscription handle is
                // created inline, so the handle is not kept.
                SipNative.XtSipMakeClientSubscription(SipManager.sipHandle, info,
                        new long[1], 3000, callback);

            }
        }.start();

    }

    /**
     * Pairs each SIP response code and phrase with the message shown to the user; 600 is used here
     * for a missing ACK.
     */
    public enum REASON {
        Bad_Request("Bad Request", 400, "不存在的人员"),
        Forbidden("Forbidden", 403, "正在点播我"), Not_Acceptable("Not Acceptable", 406,
        "目前无可用设备"), Request_Timeout("Request Timeout", 408,
        "无应答"), Unsupported_Media_Type(
        "Unsupported Media Type", 415, "设备不支持"), Busy_Here("Busy Here", 486,
        "忙,请稍后再试"), Not_Acceptable_Here("Not Acceptable Here", 488,
        "拒绝"), Not_Recvied_ACK("ACK not received", 600, "网络连接中断");

        public String name;
        public String reason;
        public int code;

        REASON(String name, int code, String reason) {
            this.name = name;
            this.code = code;
            this.reason = reason;
        }
    }

}

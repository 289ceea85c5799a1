/*
 * Turns callbacks from the SIP stack into the abstract hooks that subclasses implement. It keeps
 * SipManager's shared state in step: the registration handle, the online flag me.status and the
 * session list. A call session is tied to stack handles in two steps. onInviteSent binds the
 * outgoing handle into cancleHandle, and a 2xx in onInviteResult stores it as inviteHandle. After
 * that, BYE requests and results find the session by either handle. isOver records that a session
 * has ended and gates the termination paths.
 */
package com.rentelin.callback;

import android.text.TextUtils;

import com.rentelin.encode.MediaSendInfo;
import com.rentelin.sip.ConfUtil;
import com.rentelin.sip.SdpMessage;
import com.rentelin.sip.Session;
import com.rentelin.sip.SipManager;
import com.rentelin.util.MyLogger;

import java.util.ArrayList;

/**
 * sip协议栈的回调：把协议栈报告的注册结果、收到的请求和invite应答转为SipCallback的业务接口，
 * 维护SipManager.registerHandler、SipManager.me.status(1 在线)和会话列表中的会话。
 * 协议栈的线程调用这里的public方法。
 */
public abstract class SipCallbackAdapter {

    /**
     * 收到BYE的200OK的次数
     */
    public static int receive200Ok = 0;

    /**
     * 注册成功后向服务器发送options心跳的周期 s
     */
    public static final int HEARTBEAT_PERIOD = 30;

    protected abstract void onReceiveInvite(String transfer, String devId, String code, long tid);

    abstract void onReceiveNoSdp200(SdpMessage msg);

    public abstract void onReceivePlay200(SdpMessage msg);

    public abstract void onReceiveRing200(SdpMessage msg);

    public abstract void onReceiveMessage(String body);

    abstract void onReceiveNotify(String body);

    abstract void onSendRegister(boolean isOnline);

    abstract void onPlayTerminated();

    abstract void onCallTerminated();

    /**
     * 注册/刷新/注销的结果
     *
     * @param expires 请求的有效期，0 为注销
     */
    public void onRegisterResult(long registerHandle, int code, int expires) {
        MyLogger.logE("SipCallbackAdapter", "register:" + registerHandle + " code:" + code + " expires:" + expires);
        // Expiry 0 is an unregister, so status drops to offline without calling onSendRegister.
        if (expires == 0) {
            SipManager.me.status = 0;
        } else if (code >= 200 && code < 300) {
            // Example: the first 200 for handle 5 finds status 0, so the heartbeat, the
            // subscription and the online notice start. A later 200 refreshing handle 5 while
            // online skips them. A 2xx with a new handle starts them again.
            boolean wasOnline = SipManager.me.status == 1 && SipManager.registerHandler == registerHandle;
            SipManager.registerHandler = registerHandle;
            SipManager.me.status = 1;
            if (!wasOnline) {
                SipManager.sipHeartbeat(SipManager.server.getIds(), HEARTBEAT_PERIOD);
                SipManager.subscript();
                onSendRegister(true);
            }
        } else {
            // Any non-2xx code marks the client offline and reports it.
            SipManager.me.status = 0;
            onSendRegister(false);
        }
    }

    /**
     * 心跳目标3个周期无应答
     */
    public void onHeartbeatTimeout(String target) {
        // Only the server's heartbeat counts, and only while online, so repeated timeouts report
        // offline once.
        if (target.equals(SipManager.server.getIds()) && SipManager.me.status == 1) {
            SipManager.me.status = 0;
            onSendRegister(false);
        }
    }

    public void onMessageRequest(String body) {
        onReceiveMessage(body);
    }

    public void onNotifyRequest(String body) {
        onReceiveNotify(body);
    }

    public void onInviteRequest(long inviteHandle, String subject, String sdp) {
        onReceiveInvite(sdp, SipManager.getContactsId(inviteHandle), subject, inviteHandle);
    }

    /**
     * invite发出前：最近加入的、还没有句柄的同id主叫会话就是这个invite的会话
     */
    public void onInviteSent(long inviteHandle, String callId, String subject) {
        // Searching from the end picks the most recently added matching session. The cancleHandle
        // == 0 test skips sessions already bound to a handle.
        for (int i = SipManager.sessionList.size() - 1; i >= 0; i--) {
            Session session = SipManager.sessionList.get(i);
            if (session.isInvite && session.cancleHandle == 0 && subject.equals(session.id)) {
                session.cancleHandle = inviteHandle;
                session.sessionId = callId;
                return;
            }
        }
    }

    /**
     * invite的最终应答（超时为408）
     */
    public void onInviteResult(long inviteHandle, int code, String sdp) {
        Session session = findSession(inviteHandle);
        MyLogger.logE("SipCallbackAdapter", "invite:" + inviteHandle + " code:" + code + " session:" + session);
        if (session == null) {
            return;
        }
        // A failure on a session already ended is only removed. Otherwise the hooks learn that the
        // call ended.
        if (code >= 300) {
            if (session.isOver) {
                SipManager.removeSession(session);
            } else {
                terminated(session);
            }
            return;
        }
        // Stored here so that later BYE messages can find the session by inviteHandle as well.
        session.inviteHandle = inviteHandle;
        session.finish.set(true);
        session.isReceive200OK = true;
        if (session.isOver) {
            // 应答前已挂断，cancel与200交叉
            SipManager.byeSession(session);
            return;
        }
        if (TextUtils.isEmpty(sdp)) {
            // A 2xx without a body gives the hook the offer stored on the session.
            onReceiveNoSdp200(session.sdp);
            return;
        }
        SdpMessage answer = new SdpMessage(sdp);
        // An answer that does not match the offer is hung up and reported as ended.
        if (!session.sdp.matchSdp(answer, ConfUtil.ignoreSampleChannel)) {
            MyLogger.logE("SipCallbackAdapter", "sdp不匹配:" + sdp);
            SipManager.byeSession(session);
            terminated(session);
            return;
        }
        session.sdp = answer;
        ArrayList<MediaSendInfo> infos = new ArrayList<MediaSendInfo>();
        for (SdpMessage.Media media : answer.getMedias()) {
            // Media lines with port 0 get no send target, so media_info may hold fewer entries
            // than the answer has media.
            if (media.mediaPort != 0) {
                MediaSendInfo info = new MediaSendInfo();
                info.remote_rtp_ip = media.mediaIp;
                info.rtp_port = media.mediaPort;
                infos.add(info);
            }
        }
        session.media_info = infos.toArray(new MediaSendInfo[infos.size()]);
        if (session.isPlay) {
            onReceivePlay200(answer);
        } else {
            onReceiveRing200(answer);
        }
    }

    /**
     * 对方挂断
     */
    public void onByeRequest(long inviteHandle) {
        Session session = findSession(inviteHandle);
        // Ignored once the session is over, so this path fires the termination hook at most once
        // per session.
        if (session != null && !session.isOver) {
            session.isComplentBye = true;
            terminated(session);
        }
    }

    /**
     * 自己发出的BYE的应答，会话完全结束后移出会话列表
     */
    public void onByeResult(long inviteHandle, int code) {
        // Counted before the lookup, so a 200 for an unknown handle still counts.
        if (code == 200) {
            receive200Ok++;
        }
        Session session = findSession(inviteHandle);
        if (session != null) {
            session.isComplentBye = true;
            SipManager.removeSession(session);
        }
    }

    private void terminated(Session session) {
        session.isOver = true;
        if (session.isPlay) {
            onPlayTerminated();
        } else {
            onCallTerminated();
        }
    }

    private static Session findSession(long handle) {
        // Returns the first session whose invite or cancel handle equals the given one, or null. A
        // handle of 0 matches any session not yet bound.
        for (Session session : SipManager.sessionList) {
            if (session.inviteHandle == handle || session.cancleHandle == handle) {
                return session;
            }
        }
        return null;
    }
}

/*
 * Stands in for the maker's native SIP library (libxtsip, reached through JNI as
 * com.rentelin.xtsip.SipNative). A small SIP user agent speaking SIP over UDP, handing the
 * protocol to JAIN-SIP (javax.sip RI). Handles are numbers mapped to its stacks (int),
 * registrations and INVITE sessions (long). Results and incoming requests go to the
 * SipCallbackAdapter given to XtSipCreate. Calls return 0 on success, -1 on failure.
 */
package com.rentelin.xtsip;

import com.rentelin.callback.SipCallbackAdapter;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.SipStack;
import javax.sip.address.URI;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.SubjectHeader;
import javax.sip.header.ToHeader;

public class SipNative {

    static final AtomicInteger next = new AtomicInteger(1);
    static final Map<Integer, SipAgent> agents = new ConcurrentHashMap<Integer, SipAgent>();
    static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();

    private static int fail(Exception e) {
        e.printStackTrace();
        return -1;
    }

    private static SipAgent.Call call(long handle) {
        return (SipAgent.Call) handles.get(handle);
    }

    /**
     * @return stack handle, 0 when no port of portStart..portEnd can be bound on localIp
     */
    public static int XtSipCreate(int portStart, int portEnd, String localIp, String sipId, String password,
                                  String globalIp, int expires, SipCallbackAdapter callback, int timeoutMs,
                                  boolean multithread) {
        int handle = next.getAndIncrement();
        try {
            agents.put(handle, new SipAgent(handle, portStart, portEnd, localIp, sipId, password, globalIp,
                    expires, callback));
            return handle;
        } catch (Exception e) {
            fail(e);
            return 0;
        }
    }

    public static int XtSipDestroy(int sipHandle) {
        try {
            agents.remove(sipHandle).destroy();
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /**
     * REGISTER to registrar now and every refresh s; each result goes to onRegisterResult.
     *
     * @return register handle
     */
    public static long XtSipRegister(int sipHandle, String registrar, String route, int transport, int retry,
                                     int refresh, SipCallbackAdapter callback) {
        try {
            return agents.get(sipHandle).register(next.getAndIncrement(), registrar, refresh);
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** REGISTER with Contact: * and Expires: 0, refreshing stops */
    public static int XtSipRegisterRemoveAll(long registerHandle) {
        try {
            SipAgent.Reg reg = (SipAgent.Reg) handles.get(registerHandle);
            reg.agent.removeRegister(reg);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipClientRegisterHandleDelete(long registerHandle) {
        try {
            SipAgent.Reg reg = (SipAgent.Reg) handles.get(registerHandle);
            reg.agent.deleteRegister(reg);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /**
     * INVITE to target with Subject and an application/sdp body; the handle is announced by
     * onInviteSent, the final answer (408 when nothing answers within timeoutMs) by onInviteResult.
     */
    public static int XtSipInvite(int sipHandle, String target, String subject, String sdp, int sdpLen,
                                  int timeoutMs, SipCallbackAdapter callback, boolean isRec) {
        try {
            agents.get(sipHandle).invite(next.getAndIncrement(), target, subject, sdp, timeoutMs);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipMakeCancel(int sipHandle, long cancelHandle) {
        try {
            call(cancelHandle).agent.cancel(call(cancelHandle));
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipClientInviteEnd(long inviteHandle) {
        try {
            call(inviteHandle).agent.bye(call(inviteHandle));
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipClientInviteHandleDelete(long inviteHandle) {
        handles.remove(inviteHandle);
        return 0;
    }

    public static int XtSipServerInviteEnd(long inviteHandle) {
        return XtSipClientInviteEnd(inviteHandle);
    }

    public static int XtSipServerInviteHandleDelete(long inviteHandle) {
        handles.remove(inviteHandle);
        return 0;
    }

    public static int XtSipServerInviteReject(long inviteHandle, int code) {
        try {
            call(inviteHandle).agent.answer(call(inviteHandle), code, null);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** 200 OK with the sdp to an incoming INVITE */
    public static int XtSipServerInviteProvideAnswer(long inviteHandle, String sdp, int len) {
        try {
            call(inviteHandle).agent.answer(call(inviteHandle), 200, sdp);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** ACK with the sdp, for an INVITE sent without sdp */
    public static int XtSipInviteProvideAnswer(long inviteHandle, String sdp, int len) {
        try {
            call(inviteHandle).agent.ack(call(inviteHandle), sdp);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** OPTIONS to target every period s; onHeartbeatTimeout after 3 x timeout s unanswered */
    public static int XtSipHeartbeatAddTarget(int sipHandle, String target, int period, int timeout,
                                              SipCallbackAdapter callback) {
        try {
            agents.get(sipHandle).addHeartbeat(target, period, timeout);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipHeartbeatRemoveTarget(int sipHandle, String target) {
        SipAgent agent = agents.get(sipHandle);
        if (agent != null) {
            agent.removeHeartbeat(target);
        }
        return 0;
    }

    public static int XtSipMakeClientMessage(int sipHandle, XTSipMessageRequestInfo info, int timeoutMs,
                                             SipCallbackAdapter callback) {
        try {
            agents.get(sipHandle).message(info);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static int XtSipMakeClientSubscription(int sipHandle, XTSipClientSubscriptionRequestInfo info,
                                                  long[] subscriptionHandle, int timeoutMs,
                                                  SipCallbackAdapter callback) {
        try {
            subscriptionHandle[0] = next.getAndIncrement();
            agents.get(sipHandle).subscribe(info);
            return 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    // ---- header values of an incoming INVITE (msgHandle = its handle); null when absent ----

    public static String XtSipMsgGetContacts(long msgHandle) {
        ContactHeader h = (ContactHeader) call(msgHandle).invite.getHeader(ContactHeader.NAME);
        return h == null ? null : uri(h.getAddress().getURI());
    }

    public static String XtSipMsgGetSubject(long msgHandle) {
        SubjectHeader h = (SubjectHeader) call(msgHandle).invite.getHeader(SubjectHeader.NAME);
        return h == null ? null : h.getSubject();
    }

    public static String XtSipMsgGetToStr(long msgHandle) {
        return uri(((ToHeader) call(msgHandle).invite.getHeader(ToHeader.NAME)).getAddress().getURI());
    }

    public static String XtSipMsgGetFromStr(long msgHandle) {
        return uri(((FromHeader) call(msgHandle).invite.getHeader(FromHeader.NAME)).getAddress().getURI());
    }

    private static String uri(URI uri) {
        return uri.toString();
    }

    /** JAIN-SIP logger that logs nothing (the RI's default one needs log4j) */
    public static class Quiet implements StackLogger, ServerLogger {
        public void logStackTrace() {
        }

        public void logStackTrace(int level) {
        }

        public int getLineCount() {
            return 0;
        }

        public void logException(Throwable t) {
        }

        public void logDebug(String s) {
        }

        public void logDebug(String s, Exception e) {
        }

        public void logTrace(String s) {
        }

        public void logFatalError(String s) {
            System.out.println("xtsip: " + s);
        }

        public void logError(String s) {
            System.out.println("xtsip: " + s);
        }

        public boolean isLoggingEnabled() {
            return false;
        }

        public boolean isLoggingEnabled(int level) {
            return false;
        }

        public void logError(String s, Exception e) {
            System.out.println("xtsip: " + s + " " + e);
        }

        public void logWarning(String s) {
        }

        public void logInfo(String s) {
        }

        public void disableLogging() {
        }

        public void enableLogging() {
        }

        public void setBuildTimeStamp(String s) {
        }

        public void setStackProperties(Properties p) {
        }

        public String getLoggerName() {
            return "xtsip";
        }

        public void closeLogFile() {
        }

        public void logMessage(SIPMessage m, String from, String to, boolean sender, long time) {
        }

        public void logMessage(SIPMessage m, String from, String to, String status, boolean sender, long time) {
        }

        public void logMessage(SIPMessage m, String from, String to, String status, boolean sender) {
        }

        public void logException(Exception e) {
        }

        public void setSipStack(SipStack stack) {
        }
    }
}

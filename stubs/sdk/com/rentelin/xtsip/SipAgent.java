/*
 * Part of the stand-in for the maker's native SIP library (libxtsip, see SipNative): one SIP user
 * agent, i.e. one JAIN-SIP stack with its UDP listening point, created by XtSipCreate.
 */
package com.rentelin.xtsip;

import com.rentelin.callback.SipCallbackAdapter;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.SubjectHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

class SipAgent implements SipListener {

    /** a registration (XtSipRegister) */
    static class Reg {
        SipAgent agent;
        long handle;
        String registrar;
        CallIdHeader callId;
        long cseq;
        TimerTask refresh;
        boolean deleted;
    }

    /** an INVITE session, outgoing (client) or incoming */
    static class Call {
        SipAgent agent;
        long handle;
        ClientTransaction ct;
        ServerTransaction st;
        Request invite;
        Dialog dialog;
        String sdp;
        boolean responded, answered, failed;
    }

    final SipCallbackAdapter cb;
    final String localIp, globalIp, sipId, password;
    final int port, expires;
    String domain;
    final SipStack stack;
    final SipProvider provider;
    final AddressFactory af;
    final HeaderFactory hf;
    final MessageFactory mf;
    final Timer timer = new Timer(true);
    final Map<String, TimerTask> heartbeats = new ConcurrentHashMap<String, TimerTask>();
    final Random random = new Random();

    SipAgent(int handle, int portStart, int portEnd, String localIp, String sipId, String password,
             String globalIp, int expires, SipCallbackAdapter cb) throws Exception {
        this.cb = cb;
        this.localIp = localIp;
        this.globalIp = globalIp;
        this.sipId = sipId;
        this.password = password;
        this.expires = expires;
        domain = globalIp;
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "xtsip-" + handle + "-" + System.nanoTime());
        // the RI logs through log4j by default, which is not on the class path
        p.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipNative.Quiet.class.getName());
        p.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipNative.Quiet.class.getName());
        SipFactory f = SipFactory.getInstance();
        stack = f.createSipStack(p);
        af = f.createAddressFactory();
        hf = f.createHeaderFactory();
        mf = f.createMessageFactory();
        ListeningPoint lp = null;
        for (int i = portStart; lp == null && i <= portEnd; i++) {
            try {
                lp = stack.createListeningPoint(localIp, i, ListeningPoint.UDP);
            } catch (Exception e) {
                System.out.println("xtsip: port " + i + " " + e);
            }
        }
        if (lp == null) {
            stack.stop();
            throw new Exception("no free sip port " + portStart + "-" + portEnd);
        }
        port = lp.getPort();
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
        stack.start();
    }

    void destroy() {
        timer.cancel();
        for (Iterator<Object> it = SipNative.handles.values().iterator(); it.hasNext(); ) {
            Object o = it.next();
            if ((o instanceof Reg && ((Reg) o).agent == this) || (o instanceof Call && ((Call) o).agent == this)) {
                it.remove();
            }
        }
        provider.removeSipListener(this);
        stack.stop();
    }

    /** request from sip:sipId@domain to toUri, with Via and Contact of this agent */
    Request request(String method, String target, String toUri, CallIdHeader callId, long cseq) throws Exception {
        ArrayList<ViaHeader> via = new ArrayList<ViaHeader>();
        via.add(hf.createViaHeader(localIp, port, ListeningPoint.UDP, null));
        Request r = mf.createRequest(af.createURI(target), method,
                callId != null ? callId : provider.getNewCallId(), hf.createCSeqHeader(cseq, method),
                hf.createFromHeader(af.createAddress(af.createURI("sip:" + sipId + "@" + domain)), tag()),
                hf.createToHeader(af.createAddress(af.createURI(toUri)), null), via, hf.createMaxForwardsHeader(70));
        r.addHeader(hf.createContactHeader(af.createAddress(af.createURI("sip:" + sipId + "@" + globalIp + ":" + port))));
        return r;
    }

    String tag() {
        return Integer.toHexString(random.nextInt() & 0x7fffffff);
    }

    ContentTypeHeader contentType(String type) throws Exception {
        String[] t = type.split(";")[0].trim().split("/");
        return hf.createContentTypeHeader(t[0], t[1]);
    }

    static String body(Message m) throws Exception {
        byte[] raw = m.getRawContent();
        return raw == null ? null : new String(raw, "UTF-8");
    }

    ClientTransaction send(Request r, Object data) throws Exception {
        ClientTransaction ct = provider.getNewClientTransaction(r);
        ct.setApplicationData(data);
        ct.sendRequest();
        return ct;
    }

    void respond(ServerTransaction st, Request r, int code, String sdp) throws Exception {
        Response resp = mf.createResponse(code, r);
        ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
        if (to.getTag() == null && code > 100) {
            to.setTag(tag());
        }
        if (sdp != null) {
            resp.addHeader(hf.createContactHeader(af.createAddress(af.createURI("sip:" + sipId + "@" + globalIp + ":" + port))));
            resp.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
        }
        if (st != null) {
            st.sendResponse(resp);
        } else {
            provider.sendResponse(resp);
        }
    }

    // ---- registration: REGISTER now and every refresh s with Expires, Call-ID kept ----

    long register(long handle, String registrar, int refresh) throws Exception {
        final Reg reg = new Reg();
        reg.agent = this;
        reg.handle = handle;
        reg.registrar = registrar;
        reg.callId = provider.getNewCallId();
        domain = ((SipURI) af.createURI(registrar)).getHost();
        SipNative.handles.put(handle, reg);
        reg.refresh = new TimerTask() {
            @Override
            public void run() {
                sendRegister(reg, expires);
            }
        };
        timer.schedule(reg.refresh, 0, 1000L * (refresh > 0 ? refresh : expires / 2));
        return handle;
    }

    void sendRegister(Reg reg, int exp) {
        try {
            Request r = request(Request.REGISTER, reg.registrar, "sip:" + sipId + "@" + domain, reg.callId, ++reg.cseq);
            if (exp == 0) {
                r.removeHeader(ContactHeader.NAME);
                r.addHeader(hf.createContactHeader());
            }
            r.addHeader(hf.createExpiresHeader(exp));
            send(r, reg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void removeRegister(Reg reg) {
        reg.refresh.cancel();
        sendRegister(reg, 0);
    }

    void deleteRegister(Reg reg) {
        reg.refresh.cancel();
        reg.deleted = true;
        SipNative.handles.remove(reg.handle);
    }

    // ---- OPTIONS heartbeat: every period s; target lost after 3 x timeout s without any answer ----

    void addHeartbeat(final String target, int period, final int timeout) {
        removeHeartbeat(target);
        final long[] last = {System.currentTimeMillis()};
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - last[0] > 3000L * timeout) {
                    last[0] = System.currentTimeMillis();
                    cb.onHeartbeatTimeout(target);
                }
                try {
                    send(request(Request.OPTIONS, target, target, null, 1), last);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        heartbeats.put(target, task);
        timer.schedule(task, 1000L * period, 1000L * period);
    }

    void removeHeartbeat(String target) {
        TimerTask task = heartbeats.remove(target);
        if (task != null) {
            task.cancel();
        }
    }

    // ---- MESSAGE / SUBSCRIBE ----

    void message(XTSipMessageRequestInfo info) throws Exception {
        Request r = request(Request.MESSAGE, info.target, info.target, null, 1);
        r.removeHeader(ContactHeader.NAME);
        r.setContent(info.content.getBytes("UTF-8"), contentType(info.content_type));
        send(r, null);
    }

    void subscribe(XTSipClientSubscriptionRequestInfo info) throws Exception {
        Request r = request(Request.SUBSCRIBE, info.target, info.target, null, 1);
        r.addHeader(hf.createEventHeader(info.event_type));
        r.addHeader(hf.createExpiresHeader(info.subscriptionTime));
        String[] t = info.content_type.split("/");
        r.addHeader(hf.createAcceptHeader(t[0], t[1]));
        if (info.content_length > 0) {
            r.setContent(info.content.getBytes("UTF-8"), contentType(info.content_type));
        }
        send(r, null);
    }

    // ---- INVITE ----

    void invite(long handle, String target, String subject, String sdp, int timeoutMs) throws Exception {
        final Call call = new Call();
        call.agent = this;
        call.handle = handle;
        call.sdp = sdp;
        Request r = request(Request.INVITE, target, target, null, 1);
        r.addHeader(hf.createSubjectHeader(subject));
        if (sdp.length() > 0) {
            r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
        }
        call.ct = provider.getNewClientTransaction(r);
        call.ct.setApplicationData(call);
        SipNative.handles.put(handle, call);
        cb.onInviteSent(handle, ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId(), subject);
        call.ct.sendRequest();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!call.responded) {
                    call.failed = true;
                    try {
                        call.ct.terminate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cb.onInviteResult(call.handle, Response.REQUEST_TIMEOUT, null);
                }
            }
        }, timeoutMs);
    }

    void ack(Call call, String sdp) throws Exception {
        Request ack = call.dialog.createAck(((CSeqHeader) call.ct.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber());
        if (sdp != null) {
            ack.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
        }
        call.dialog.sendAck(ack);
    }

    void cancel(Call call) throws Exception {
        if (!call.answered && !call.failed) {
            provider.getNewClientTransaction(call.ct.createCancel()).sendRequest();
        }
    }

    void bye(Call call) throws Exception {
        ClientTransaction ct = provider.getNewClientTransaction(call.dialog.createRequest(Request.BYE));
        ct.setApplicationData(call.handle);
        call.dialog.sendRequest(ct);
    }

    void answer(Call call, int code, String sdp) throws Exception {
        respond(call.st, call.invite, code, sdp);
        if (code < 300) {
            call.answered = true;
            call.dialog = call.st.getDialog();
        }
    }

    // ---- SipListener ----

    @Override
    public void processRequest(RequestEvent e) {
        Request r = e.getRequest();
        String method = r.getMethod();
        try {
            if (Request.ACK.equals(method)) {
                return;
            }
            ServerTransaction st = e.getServerTransaction();
            if (st == null) {
                try {
                    st = provider.getNewServerTransaction(r);
                } catch (Exception ex) {
                    st = null;// answered statelessly
                }
            }
            if (Request.INVITE.equals(method)) {
                Call call = new Call();
                call.agent = this;
                call.handle = SipNative.next.getAndIncrement();
                call.st = st;
                call.invite = r;
                SipNative.handles.put(call.handle, call);
                respond(st, r, Response.TRYING, null);
                SubjectHeader subject = (SubjectHeader) r.getHeader(SubjectHeader.NAME);
                cb.onInviteRequest(call.handle, subject == null ? null : subject.getSubject(), body(r));
            } else if (Request.MESSAGE.equals(method)) {
                respond(st, r, Response.OK, null);
                cb.onMessageRequest(body(r));
            } else if (Request.NOTIFY.equals(method)) {
                respond(st, r, Response.OK, null);
                cb.onNotifyRequest(body(r));
            } else if (Request.BYE.equals(method)) {
                respond(st, r, Response.OK, null);
                Call call = callOf(e.getDialog());
                if (call != null) {
                    cb.onByeRequest(call.handle);
                }
            } else if (Request.OPTIONS.equals(method) || Request.CANCEL.equals(method)) {
                respond(st, r, Response.OK, null);
            } else {
                respond(st, r, Response.METHOD_NOT_ALLOWED, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Call callOf(Dialog dialog) {
        if (dialog != null) {
            for (Object o : SipNative.handles.values()) {
                if (o instanceof Call && ((Call) o).dialog != null
                        && ((Call) o).dialog.getDialogId().equals(dialog.getDialogId())) {
                    return (Call) o;
                }
            }
        }
        return null;
    }

    /**
     * the request again, next CSeq, with an RFC 2617 digest answer (user sipId) to the challenge;
     * the RI's own helper is not used because its classes differ from javax.sip's under Robolectric
     */
    Request authorize(Request req, Response challenge) throws Exception {
        // answered in the header that matches the challenge's header
        WWWAuthenticateHeader c = (WWWAuthenticateHeader) challenge.getHeader(WWWAuthenticateHeader.NAME);
        boolean proxy = c == null;
        if (proxy) {
            c = (WWWAuthenticateHeader) challenge.getHeader(ProxyAuthenticateHeader.NAME);
        }
        Request r = (Request) req.clone();
        CSeqHeader cseq = (CSeqHeader) r.getHeader(CSeqHeader.NAME);
        cseq.setSeqNumber(cseq.getSeqNumber() + 1);
        ((ViaHeader) r.getHeader(ViaHeader.NAME)).setBranch("z9hG4bK" + tag() + tag());
        String uri = r.getRequestURI().toString();
        String ha1 = md5(sipId + ":" + c.getRealm() + ":" + password);
        String ha2 = md5(r.getMethod() + ":" + uri);
        AuthorizationHeader a = proxy ? hf.createProxyAuthorizationHeader(c.getScheme()) : hf.createAuthorizationHeader(c.getScheme());
        a.setUsername(sipId);
        a.setRealm(c.getRealm());
        a.setNonce(c.getNonce());
        a.setURI(r.getRequestURI());
        a.setAlgorithm("MD5");
        if (c.getOpaque() != null) {
            a.setOpaque(c.getOpaque());
        }
        if (c.getQop() != null) {
            String cnonce = tag();
            a.setQop("auth");
            a.setCNonce(cnonce);
            a.setNonceCount(1);
            a.setResponse(md5(ha1 + ":" + c.getNonce() + ":00000001:" + cnonce + ":auth:" + ha2));
        } else {
            a.setResponse(md5(ha1 + ":" + c.getNonce() + ":" + ha2));
        }
        r.addHeader(a);
        return r;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void processResponse(ResponseEvent e) {
        Response resp = e.getResponse();
        ClientTransaction ct = e.getClientTransaction();
        if (ct == null) {
            return;// retransmission after the transaction ended
        }
        int code = resp.getStatusCode();
        Object data = ct.getApplicationData();
        Request req = ct.getRequest();
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                && req.getHeader(AuthorizationHeader.NAME) == null && req.getHeader(ProxyAuthorizationHeader.NAME) == null) {
            try {
                ClientTransaction next = provider.getNewClientTransaction(authorize(req, resp));
                next.setApplicationData(data);
                if (data instanceof Call) {
                    ((Call) data).ct = next;
                } else if (data instanceof Reg) {
                    ((Reg) data).cseq = ((CSeqHeader) next.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
                }
                next.sendRequest();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        result(ct, data, code, resp);
    }

    void result(ClientTransaction ct, Object data, int code, Response resp) {
        try {
            if (data instanceof Reg) {
                Reg reg = (Reg) data;
                int exp = ((ExpiresHeader) ct.getRequest().getHeader(ExpiresHeader.NAME)).getExpires();
                if (code >= 200 && (!reg.deleted || exp == 0)) {
                    cb.onRegisterResult(reg.handle, code, exp);
                }
            } else if (data instanceof Call) {
                Call call = (Call) data;
                call.responded = true;
                if (code < 200 || call.failed || call.answered) {
                    return;
                }
                if (code < 300) {
                    call.answered = true;
                    call.dialog = ct.getDialog();
                    if (call.sdp.length() > 0) {
                        ack(call, null);
                    }
                    cb.onInviteResult(call.handle, code, body(resp));
                } else {
                    call.failed = true;
                    cb.onInviteResult(call.handle, code, null);
                }
            } else if (data instanceof Long) {
                if (code >= 200) {
                    cb.onByeResult((Long) data, code);
                }
            } else if (data instanceof long[] && resp != null) {
                ((long[]) data)[0] = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent e) {
        if (!e.isServerTransaction()) {
            ClientTransaction ct = e.getClientTransaction();
            result(ct, ct.getApplicationData(), Response.REQUEST_TIMEOUT, null);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent e) {
        System.out.println("xtsip: io error " + e.getHost() + ":" + e.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent e) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent e) {
    }
}

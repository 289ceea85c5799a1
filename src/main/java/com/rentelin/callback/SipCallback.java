package com.rentelin.callback;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.rentelin.activity.BaseActivity;
import com.rentelin.activity.XTApplication;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.CommonMsgTable;
import com.rentelin.dao.table.MsgTable;
import com.rentelin.domain.SipInfo;
import com.rentelin.sip.SdpMessage;
import com.rentelin.sip.SipManager;
import com.rentelin.util.MyLogger;
import com.rentelin.util.SipInfoManager;
import com.rentelin.util.StringUtils;
import com.rentelin.util.ToastUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SIP消息回调的业务逻辑实现
 *
 */
public class SipCallback extends SipCallbackAdapter {
    private Handler mHandler;

    public static final int ON_PLAY_REMOTE_SUCCESS = 80003;
    public static final int ON_PLAY_SUCCESS = 80004;
    public static final int ON_RING_SUCCESS = 80005;
    public static final int ON_RECEIVE_CALL_SUCCESS = 80005;
    public static final int ON_PLAY_TERMINATED = 80006;
    public static final int ON_CALL_SUCCESS = 80008;
    public static final int ON_RECEIVE_MESSAGE = 80009;
    public static final int ON_RECEIVE_BYE_LOCAL = 80010;
    public static final int ON_RECEIVE_BYE_CALL = 80011;
    public static final int ON_RECEIVE_BYE_PLAY = 80012;
    public static final int ON_RECEIVE_BYE_TEMP_CALL = 80013;
    public static final int ON_PLAY_LOCAL_SUCCESS = 80001;
    public static final int ON_PLAY_LOCAL_FAIL = 80014;
    public static final int ON_PLAY_REMOTE_FAIL = 80015;
    public static final int ON_CALL_FAIL = 80016;
    /**
     * Equals ON_PLAY_SUCCESS (80004). In the same way 80003, 80005 and 80006 each belong to two
     * constants here, so a Handler switch can hold only one case per value.
     */
    public static final int ON_RECEIVE_CALL = 80004;
    public static final int ON_RING_TERMINATED = 80007;
    public static final int ON_RECEIVE_CALL_FAIL = 80006;
    public static final int ON_SEND_INVITE_FAIL = 80002;
    /**
     * Equals ON_PLAY_REMOTE_SUCCESS (80003); the registration result travels in msg.obj as a
     * Boolean.
     */
    public static final int ON_SEND_REGISTER = 80003;

    public static final int NEW_MSG = 800271;
    public static final int STATUS_CHANGED = 80021;
    public static final int FORCE_OFFLINE = 80027;
    public static final int ON_RECEIVE_OPTION = 80026;


    /**
     * Every result is posted to this handler, so it must be non-null before any callback arrives.
     */
    public SipCallback(Handler handler) {
        mHandler = handler;
    }

    /**
     * Every incoming invite is refused with Bad_Request; none is accepted.
     */
    @Override
    protected void onReceiveInvite(String transfer, String devId, String code,
                                   long tid) {
        // 拒绝来电邀请
        SipManager.refuse(tid, SipManager.REASON.Bad_Request.code);
    }

    /**
     * 200 responses without SDP are ignored.
     */
    @Override
    void onReceiveNoSdp200(SdpMessage msg) {

    }

    /**
     * 回放拉流成功
     */
    @Override
    public void onReceivePlay200(SdpMessage msg) {
        System.out.println("发出消息，invite成功");
        mHandler.sendEmptyMessage(ON_PLAY_SUCCESS);
    }

    @Override
    public void onReceiveRing200(SdpMessage msg) {
        System.out.println("发出消息，invite成功");
        mHandler.sendEmptyMessage(ON_RING_SUCCESS);
    }

    /**
     * 接收到消息
     *
     * @param context
     */
    @Override
    public void onReceiveMessage(String context) {
        MyLogger.hLog().i("onReceiveMessage");
        if (!StringUtils.isEmpty(context)) {
            MyLogger.hLog().i("message:" + context);
            // The outer test is a case-sensitive substring check on the raw text, so a message
            // without any of the three words is dropped silently. The inner branches are tried in
            // order, and the first commandname found wins.
            if (context.contains("Notify") || context.contains("Control") || context.contains("response")) {
                if (context.contains("<commandname>onresinout</commandname>")) {
                    ArrayList<SipInfo> sipInfos = parseOnlineMsgXml(context);
                    onreceiveOnOut(sipInfos);
                } else if (context.contains("<commandname>commonMessage</commandname>")) {//新接受的聚合消息
                    CommonMsgTable commonMsgTable = parseCommonMsgXml(context);
                    // Kept in a static so the NEW_MSG receiver can read it; a null from a failed
                    // parse is stored as well.
                    ConstantsValues.gNewMsgTable = commonMsgTable;
                    mHandler.obtainMessage(NEW_MSG).sendToTarget();
                    MyLogger.hLog().i("msgDetailInfo:" + commonMsgTable);
                } else if (context.contains("<commandname>usermessage</commandname>")) {//新接受消息
                    // The parsed table is only logged. NEW_MSG goes out with no object, and
                    // gNewMsgTable keeps its previous value.
                    MsgTable msgTable = parseMsgXml(context);
                    mHandler.obtainMessage(NEW_MSG).sendToTarget();
                    MyLogger.hLog().i("msgDetailInfo:" + msgTable);
                } else if (context.contains("<commandname>taskMessage</commandname>")) {
                    // 工单相关通知，发送广播
                    HashMap<String, String> msgInfo = parserMsgXml(context);
                    // msgInfo is keyed by tag name, so a missing taskId, hash or content tag
                    // leaves that field null below.
                    BaseActivity.sendMsgToActivity(10003, msgInfo);

                    Intent intent = new Intent("action_msg");

                    CommonMsgTable commonMsgTable = new CommonMsgTable();
                    commonMsgTable.setType(3);
                    commonMsgTable.setMessageid(msgInfo.get("taskId"));
                    commonMsgTable.setTitle(msgInfo.get("hash"));
                    commonMsgTable.setContent(msgInfo.get("content"));
                    ConstantsValues.gNewMsgTable = commonMsgTable;

                    // Only a type of exactly "1" counts as unread. The counter is raised before
                    // the broadcast, so receivers see the new total.
                    if ("1".equals(msgInfo.get("type"))) {
                        ConstantsValues.gUnReadMsgNum++;
                    }

                    XTApplication.getInstance().sendBroadcast(intent);

                } else {
                    HashMap<String, String> msgInfo = parserMsgXml(context);
                    String command = msgInfo.get("commandname");
                    // A message without a commandname tag reaches no activity.
                    if (!StringUtils.isEmpty(command)) {
                        if (command.equals("powerstatus")) {
                            // The toast shows the whole raw XML text, not a parsed field.
                            ToastUtils.showToast(context);
                        }
                        BaseActivity.sendMsgToActivity(10000, msgInfo);
                    }
                }
            }
        }

    }

    /**
     * Builds one SipInfo per <user> or <device> element from the text directly inside
     * userid/devid, status and ip/userip/devip. On a parse error, the entries closed before it are
     * still returned.
     */
    private static ArrayList<SipInfo> parseOnlineMsgXml(String msgXml) {
        ArrayList<SipInfo> sipInfos = new ArrayList<SipInfo>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            StringReader stringReader = new StringReader(msgXml);
            xmlPullParser.setInput(stringReader);

            String name = null;

            SipInfo info = null;
            while (xmlPullParser.getEventType() != xmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == xmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();
                    if ("user".equals(name) || "device".equals(name)) {
                        // A second opening tag before the closing one drops the unfinished entry.
                        info = new SipInfo();
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.TEXT) {
                    if (info != null) {
                        String aa = xmlPullParser.getText();
                        if ("userid".equals(name) || "devid".equals(name)) {
                            info.sipId = aa;
                        } else if ("status".equals(name)) {
                            System.out.println("notifyxml中修改status");
                            // Status text that is not an integer, such as whitespace, throws
                            // NumberFormatException, and neither catch below handles it.
                            info.status = Integer.parseInt(aa);
                        } else if ("ip".equals(name) || "userip".equals(name) || "devip".equals(name)) {
                            info.ip = aa;
                        }
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.END_TAG) {
                    name = xmlPullParser.getName();
                    if ("user".equals(name) || "device".equals(name)) {
                        if (info != null) {
                            sipInfos.add(info);
                            info = null;
                        }
                    }
                    // Clearing name stops the whitespace between tags from being read as the value
                    // of the element just closed.
                    name = null;
                }
                xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sipInfos;
    }

    /**
     * Returns null when no <Notify> tag is seen. Each Notify starts a new table, so only the last
     * one's fields survive.
     */
    private static MsgTable parseMsgXml(String msgXml) {
        MsgTable msgTable = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            StringReader stringReader = new StringReader(msgXml);
            xmlPullParser.setInput(stringReader);

            String name = null;
            while (xmlPullParser.getEventType() != xmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == xmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();

                    if ("Notify".equals(name)) {
                        msgTable = new MsgTable();
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.TEXT) {
                    if (msgTable != null) {
                        String aa = xmlPullParser.getText();
                        if ("commandname".equals(name)) {
                            // Any other command name leaves the type at its default.
                            if (aa.equals("systemmessage")) {
                                msgTable.setType(0);
                            } else if (aa.equals("usermessage")) {
                                msgTable.setType(1);
                            } else if (aa.equals("alarmmessage")) {
                                msgTable.setType(2);
                            }
                        } else if ("messageid".equals(name)) {
                            msgTable.setId(aa);
                        } else if ("title".equals(name)) {
                            msgTable.setTitle(aa);
                        } else if ("content".equals(name)) {
                            msgTable.setContents(aa);
                        } else if ("sendtime".equals(name)) {
                            msgTable.setCreatetime(aa);
                        }
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.END_TAG) {
                    name = xmlPullParser.getName();
                    if ("Message".equals(name)) {
                        MyLogger.hLog().i("msgTable:" + msgTable);
                    }
                    name = null;
                }
                xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyLogger.hLog().i("msgTable:" + msgTable);
        return msgTable;

    }

    /**
     * Same walk as parseMsgXml, filling the aggregated-message fields; returns null when no
     * <Notify> is present.
     */
    private static CommonMsgTable parseCommonMsgXml(String msgXml) {
        CommonMsgTable msgTable = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            StringReader stringReader = new StringReader(msgXml);
            xmlPullParser.setInput(stringReader);

            String name = null;
            while (xmlPullParser.getEventType() != xmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == xmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();

                    if ("Notify".equals(name)) {
                        msgTable = new CommonMsgTable();
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.TEXT) {
                    if (msgTable != null) {
                        String aa = xmlPullParser.getText();
                        if ("messageid".equals(name)) {      // 消息id
                            msgTable.setMessageid(aa);
                        } else if ("type".equals(name)) {    // 消息类别
                            // type and contenttype are parsed without the empty check that
                            // alerttype, grade and projectid get, so non-numeric text here throws
                            // an uncaught NumberFormatException.
                            msgTable.setType(Integer.parseInt(aa));
                        } else if ("alerttype".equals(name)) {   // 报警类别
                            if (!TextUtils.isEmpty(aa)) {
                                msgTable.setAlerttype(Integer.parseInt(aa));
                            }
                        } else if ("grade".equals(name)) {      // 报警等级
                            if (!TextUtils.isEmpty(aa)) {
                                msgTable.setGrade(Integer.parseInt(aa));
                            }
                        } else if ("title".equals(name)) {      // 标题
                            msgTable.setTitle(aa);
                        } else if ("content".equals(name)) {    // 内容
                            msgTable.setContent(aa);
                        } else if ("contenttype".equals(name)) {  // 内容类别
                            msgTable.setContenttype(Integer.parseInt(aa));
                        } else if ("senduserid".equals(name)) {   // 发送者的用户id
                            msgTable.setSenduserid(aa);
                        } else if ("sendusername".equals(name)) { // 发送者的用户名
                            msgTable.setSendusername(aa);
                        } else if ("sendtime".equals(name)) {
                            msgTable.setSendtime(aa);
                        } else if ("projectid".equals(name)) {    // 关联项目id
                            if (!TextUtils.isEmpty(aa)) {
                                msgTable.setProjectid(Integer.parseInt(aa));
                            }
                        } else if ("projectname".equals(name)) {  // 关联项目名称
                            msgTable.setProjectname(aa);
                        } else if ("fileurl".equals(name)) {      // 附件下载路径
                            msgTable.setFileurl(aa);
                        }
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.END_TAG) {
                    name = xmlPullParser.getName();
                    if ("Message".equals(name)) {
                        MyLogger.hLog().i("msgTable:" + msgTable);
                    }
                    name = null;
                }
                xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyLogger.hLog().i("msgTable:" + msgTable);
        return msgTable;

    }

    /**
     * Same as parseOnlineMsgXml, but entries are delimited by <userinfo> or <deviceinfo>.
     */
    private static ArrayList<SipInfo> parseNotifyXml(String notifyXml) {
        ArrayList<SipInfo> sipInfos = new ArrayList<SipInfo>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            StringReader stringReader = new StringReader(notifyXml);
            xmlPullParser.setInput(stringReader);

            String name = null;

            SipInfo info = null;
            while (xmlPullParser.getEventType() != xmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == xmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();
                    if ("userinfo".equals(name) || "deviceinfo".equals(name)) {
                        info = new SipInfo();
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.TEXT) {
                    if (info != null) {
                        String aa = xmlPullParser.getText();
                        if ("userid".equals(name) || "devid".equals(name)) {
                            info.sipId = aa;
                        } else if ("status".equals(name)) {
                            System.out.println("notifyxml中修改status");
                            info.status = Integer.parseInt(aa);
                        } else if ("ip".equals(name) || "userip".equals(name) || "devip".equals(name)) {
                            info.ip = aa;
                        }
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.END_TAG) {
                    name = xmlPullParser.getName();
                    if ("userinfo".equals(name) || "deviceinfo".equals(name)) {
                        if (info != null) {
                            sipInfos.add(info);
                            info = null;
                        }
                    }
                    name = null;
                }
                xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sipInfos;
    }

    /**
     * online/outline的通知消息
     *
     * @param context
     */
    @Override
    void onReceiveNotify(String context) {
        System.out.println("收到notify消息：" + context);
        ArrayList<SipInfo> sipInfos = parseNotifyXml(context);
        onreceiveOnOut(sipInfos);
    }

    /**
     * Applies presence updates. For our own id, only status 0 matters: it forces offline and stops
     * the heartbeat. For other ids, the online-status cache is always updated and is created on
     * first sight, while STATUS_CHANGED is posted only for ids in the user list.
     */
    private void onreceiveOnOut(ArrayList<SipInfo> sipInfos) {
        for (SipInfo info : sipInfos) {
            String sipid = info.sipId;
            // Sent for every entry before the null check, so activities can receive a null id.
            BaseActivity.sendMsgToActivity(10002, sipid);
            if (sipid != null) {
                if (sipid.equals(SipManager.me.sipId)) {// 判断是不是自己
                    if (info.status == 0) {// 自己离线了
                        mHandler.sendEmptyMessage(FORCE_OFFLINE);
                        // 停止心跳
                        SipManager.stopHeartbeat(SipManager.server.getIds());

                    }
                } else {
                    SipInfo oldInfo, logInfo;
                    oldInfo = SipInfoManager.getSipInfoById(sipid);
                    logInfo = SipInfoManager.getOnlineStatus(sipid);
                    if (null == logInfo) {
                        logInfo = new SipInfo();
                        logInfo.sipId = sipid;
                        SipInfoManager.putOnlineStatus(logInfo);
                    }
                    int oldStatus = logInfo.status;
                    logInfo.status = info.status;
                    // Compared on status only, so an ip change alone never raises STATUS_CHANGED.
                    boolean isChanged = (oldStatus != logInfo.status);
                    // An entry without an ip keeps the last known address.
                    if (!TextUtils.isEmpty(info.ip)) {
                        logInfo.ip = info.ip;
                    }
                    if (null != oldInfo) {
                        // 修改用户列表sipinfo中的ip
                        if (!TextUtils.isEmpty(info.ip)) {
                            oldInfo.ip = info.ip;
                        }
                        if (isChanged) {
                            MyLogger.logE(
                                    "statusChange",
                                    "sipId:" + logInfo.sipId + "oldStatus:"
                                            + oldStatus + "  newStatus:"
                                            + logInfo.status);
                            mHandler.obtainMessage(STATUS_CHANGED, sipid).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    /**
     * 客户端是否上线成功
     *
     * @param isOnline 客户端是否上线成功
     */
    @Override
    void onSendRegister(boolean isOnline) {
        // The global flag is set before posting, so the handler reads the current state.
        ConstantsValues.isUserOnline = isOnline;
        MyLogger.logE("isUserOnline:", "isUserOnline2:" + ConstantsValues.isUserOnline);
        if (isOnline) {
            mHandler.obtainMessage(ON_SEND_REGISTER, true).sendToTarget();
        } else {
            mHandler.obtainMessage(ON_SEND_REGISTER, false).sendToTarget();
        }
    }

    /**
     * Flattens every element from <commandname> onward into tag name → text. Repeated tag names
     * keep the last value, and tags before commandname are ignored. A container tag opened after
     * it maps to the whitespace that follows it.
     */
    private static HashMap<String, String> parserMsgXml(String msgxml) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            StringReader stringReader = new StringReader(msgxml);
            xmlPullParser.setInput(stringReader);

            String name = null;
            boolean allow = false;
            while (xmlPullParser.getEventType() != xmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == xmlPullParser.START_TAG) {
                    name = xmlPullParser.getName();
                    if (!allow && "commandname".equals(name)) {
                        allow = true;
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.TEXT) {
                    if (allow) {
                        String value = xmlPullParser.getText();
                        if (null != name)
                            map.put(name, value);
                    }
                } else if (xmlPullParser.getEventType() == xmlPullParser.END_TAG) {
                    // Without this reset, the whitespace after a closing tag would overwrite that
                    // tag's value.
                    name = null;
                }
                xmlPullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 点播中断
     */
    @Override
    void onPlayTerminated() {
        System.out.println("点播中断");
        mHandler.sendEmptyMessage(ON_PLAY_TERMINATED);
    }

    /**
     * 语音中断
     */
    @Override
    void onCallTerminated() {
        System.out.println("语音中断");
        // The end of a call is reported with the ring code, ON_RING_TERMINATED.
        mHandler.sendEmptyMessage(ON_RING_TERMINATED);
    }

}

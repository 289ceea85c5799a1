/*
 * Carries one pushed message as fourteen private fields behind matching getters and setters, with
 * no checks or logic of its own. Any of the three constructors leaves the fields it does not set
 * at 0 or null. A fresh object therefore reads as type 0 and readStatus 0 until values are
 * assigned. Screens read type to choose a list and readStatus to count unread entries, as
 * MsgFragment does when it rebuilds previews from the local database.
 */
package com.rentelin.dao.table;

import java.io.Serializable;

/**
 * One aggregated (pushed) message. Serializable because it travels as the "commonMsg" extra;
 * Gson fills it from server JSON with the same field names. type: 0 notice, 2 alarm, 3 task,
 * 4 urgent; readStatus 0 unread / pending, 1 read / handled.
 */
public class CommonMsgTable implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it, or changing the fields incompatibly,
     * stops objects written with the old class from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String messageid;
    private int type;
    private int alerttype;
    private int grade;
    private String title;
    private String content;
    private int contenttype;
    private String senduserid;
    private String sendusername;
    /**
     * Stored as text exactly as received; nothing here parses or validates it.
     */
    private String sendtime;
    private int projectid;
    private String projectname;
    private String fileurl;
    /**
     * Read state as described in the class comment; the id-only and no-argument constructors leave
     * it 0, which counts as unread.
     */
    private int readStatus;

    public CommonMsgTable() {
    }

    public CommonMsgTable(String messageid) {
        this.messageid = messageid;
    }

    /**
     * Arguments are positional and several neighbours share a type (String or int), so a swapped
     * pair still compiles; keep the order of the field declarations.
     */
    public CommonMsgTable(String messageid, int type, int alerttype, int grade, String title, String content, int contenttype,
                          String senduserid, String sendusername, String sendtime, int projectid, String projectname, String fileurl, int readStatus) {
        this.messageid = messageid;
        this.type = type;
        this.alerttype = alerttype;
        this.grade = grade;
        this.title = title;
        this.content = content;
        this.contenttype = contenttype;
        this.senduserid = senduserid;
        this.sendusername = sendusername;
        this.sendtime = sendtime;
        this.projectid = projectid;
        this.projectname = projectname;
        this.fileurl = fileurl;
        this.readStatus = readStatus;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(int alerttype) {
        this.alerttype = alerttype;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public String getSenduserid() {
        return senduserid;
    }

    public void setSenduserid(String senduserid) {
        this.senduserid = senduserid;
    }

    public String getSendusername() {
        return sendusername;
    }

    public void setSendusername(String sendusername) {
        this.sendusername = sendusername;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

}

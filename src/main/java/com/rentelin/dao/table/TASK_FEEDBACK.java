/*
 * Mutable holder for one feedback row on a task: a Long guid and eight String fields, including
 * two dates kept as raw text, each exposed through a getter and setter that store or return the
 * value unchanged.
 */
package com.rentelin.dao.table;

public class TASK_FEEDBACK {

    private Long guid;
    private String feedBackId;
    private String taskId;
    private String hash;
    private String content;
    /**
     * Both dates are held as text; nothing here parses them or checks their format.
     */
    private String completedate;
    private String feedbackdate;
    private String uid;
    private String realname;

    public TASK_FEEDBACK() {
    }

    /**
     * Only guid is set; the other eight fields start null.
     */
    public TASK_FEEDBACK(Long guid) {
        this.guid = guid;
    }

    /**
     * Eight String parameters follow the guid in field order, so two passed in the wrong place,
     * such as completedate and feedbackdate, still compile.
     */
    public TASK_FEEDBACK(Long guid, String feedBackId, String taskId, String hash, String content, String completedate, String feedbackdate, String uid, String realname) {
        this.guid = guid;
        this.feedBackId = feedBackId;
        this.taskId = taskId;
        this.hash = hash;
        this.content = content;
        this.completedate = completedate;
        this.feedbackdate = feedbackdate;
        this.uid = uid;
        this.realname = realname;
    }

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public String getFeedBackId() {
        return feedBackId;
    }

    public void setFeedBackId(String feedBackId) {
        this.feedBackId = feedBackId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCompletedate() {
        return completedate;
    }

    /**
     * Any string is accepted, including null or empty.
     */
    public void setCompletedate(String completedate) {
        this.completedate = completedate;
    }

    public String getFeedbackdate() {
        return feedbackdate;
    }

    public void setFeedbackdate(String feedbackdate) {
        this.feedbackdate = feedbackdate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

}

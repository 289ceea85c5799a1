/*
 * Records one appraisal of a task in six private fields with getters and setters and no logic.
 * guid is a boxed Long, so unlike a primitive it can be null: the no-argument constructor leaves
 * it null and getGuid returns it unchanged, so a caller that unboxes it must check for null first.
 */
package com.rentelin.dao.table;

/**
 * Plain data holder for the appraisal of a task. Values are stored unchanged and may be null.
 */
public class TASK_RESULT {

    private Long guid;
    private String taskId;
    private String review;
    private String appraisaldate;
    private String uid;
    private String realname;

    public TASK_RESULT() {
    }

    /**
     * Only guid is set here; the String fields stay null.
     */
    public TASK_RESULT(Long guid) {
        this.guid = guid;
    }

    /**
     * Every argument is stored directly in the same order as the fields.
     */
    public TASK_RESULT(Long guid, String taskId, String review, String appraisaldate, String uid, String realname) {
        this.guid = guid;
        this.taskId = taskId;
        this.review = review;
        this.appraisaldate = appraisaldate;
        this.uid = uid;
        this.realname = realname;
    }

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getAppraisaldate() {
        return appraisaldate;
    }

    public void setAppraisaldate(String appraisaldate) {
        this.appraisaldate = appraisaldate;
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

/*
 * Mutable holder for one task receipt row: a Long guid and seven String fields, among them two
 * dates stored as raw text, each passed through a getter and setter without checks. Its first four
 * fields and realname match TASK_RECEIVERS, which lacks rcomment, planDate and recvDate.
 */
package com.rentelin.dao.table;

public class TASK_RECEIVE {

    private Long guid;
    private String taskId;
    private String receiveSipId;
    private String receiveUid;
    private String rcomment;
    /**
     * planDate and recvDate are plain strings; no format is enforced here.
     */
    private String planDate;
    private String recvDate;
    private String realname;

    public TASK_RECEIVE() {
    }

    /**
     * Sets only guid, leaving the seven String fields null.
     */
    public TASK_RECEIVE(Long guid) {
        this.guid = guid;
    }

    /**
     * Parameter order equals field order; with seven Strings in a row, a misplaced argument
     * compiles and is stored silently in the wrong field.
     */
    public TASK_RECEIVE(Long guid, String taskId, String receiveSipId, String receiveUid, String rcomment, String planDate, String recvDate, String realname) {
        this.guid = guid;
        this.taskId = taskId;
        this.receiveSipId = receiveSipId;
        this.receiveUid = receiveUid;
        this.rcomment = rcomment;
        this.planDate = planDate;
        this.recvDate = recvDate;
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

    public String getReceiveSipId() {
        return receiveSipId;
    }

    public void setReceiveSipId(String receiveSipId) {
        this.receiveSipId = receiveSipId;
    }

    public String getReceiveUid() {
        return receiveUid;
    }

    public void setReceiveUid(String receiveUid) {
        this.receiveUid = receiveUid;
    }

    public String getRcomment() {
        return rcomment;
    }

    public void setRcomment(String rcomment) {
        this.rcomment = rcomment;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public String getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(String recvDate) {
        this.recvDate = recvDate;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

}

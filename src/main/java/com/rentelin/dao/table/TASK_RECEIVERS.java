/*
 * Mutable holder for one receiver entry of a task: a Long guid and four Strings, read and written
 * only through plain accessors that do no validation.
 */
package com.rentelin.dao.table;

public class TASK_RECEIVERS {

    private Long guid;
    private String taskId;
    private String receiveSipId;
    private String receiveUid;
    private String realname;

    public TASK_RECEIVERS() {
    }

    /**
     * Builds an entry identified only by guid; the String fields remain null.
     */
    public TASK_RECEIVERS(Long guid) {
        this.guid = guid;
    }

    /**
     * Takes the fields in declaration order with realname last; the three consecutive String ids
     * can be swapped without a compile error.
     */
    public TASK_RECEIVERS(Long guid, String taskId, String receiveSipId, String receiveUid, String realname) {
        this.guid = guid;
        this.taskId = taskId;
        this.receiveSipId = receiveSipId;
        this.receiveUid = receiveUid;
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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

}

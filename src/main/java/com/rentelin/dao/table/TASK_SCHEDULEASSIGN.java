/*
 * Mutable holder for one scheduled task assignment: thirteen String fields keyed by taskId, unlike
 * the five other table classes here, which carry a Long guid, each read and written through
 * getters and setters that store values unchanged. Status, read state, type and the three dates
 * are all kept as text, so no range or format is checked here.
 */
package com.rentelin.dao.table;

public class TASK_SCHEDULEASSIGN {

    private String taskId;

    private String hash;
    /**
     * status and readStatus are free-form strings; the setters accept any value, null included.
     */
    private String status;
    private String content;
    private String sendids;
    private String sendname;
    private String projectId;
    private String projectName;
    /**
     * completedate, senddate and createtime are raw text; nothing here parses them or keeps them
     * in order.
     */
    private String completedate;
    private String senddate;
    /**
     * readStatus is separate from status; each setter updates only its own field, so keeping the
     * two consistent is up to callers.
     */
    private String readStatus;
    private String taskType;
    private String createtime;

    public TASK_SCHEDULEASSIGN() {
    }

    /**
     * Sets taskId only; the other twelve fields start null.
     */
    public TASK_SCHEDULEASSIGN(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Thirteen String parameters map to fields in declaration order; because every one is a
     * String, swapping two, for example completedate and senddate, still compiles and silently
     * stores each in the other's field.
     */
    public TASK_SCHEDULEASSIGN(String taskId, String hash, String status, String content, String sendids, String sendname,
                               String projectId, String projectName, String completedate, String senddate, String readStatus, String taskType, String createtime) {
        this.taskId = taskId;
        this.hash = hash;
        this.status = status;
        this.content = content;
        this.sendids = sendids;
        this.sendname = sendname;
        this.projectId = projectId;
        this.projectName = projectName;
        this.completedate = completedate;
        this.senddate = senddate;
        this.readStatus = readStatus;
        this.taskType = taskType;
        this.createtime = createtime;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendids() {
        return sendids;
    }

    public void setSendids(String sendids) {
        this.sendids = sendids;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCompletedate() {
        return completedate;
    }

    public void setCompletedate(String completedate) {
        this.completedate = completedate;
    }

    public String getSenddate() {
        return senddate;
    }

    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}

/*
 * Mutable holder for one accessory row tied to a task and a feedback entry: a Long guid plus four
 * String fields, each read and written through a plain getter and setter with no checks or
 * conversion.
 */
package com.rentelin.dao.table;

public class TASK_COMPLETE_ACCESSORY {

    private Long guid;
    private String taskId;
    private String feedBackId;
    private String accessoryUrl;
    private String accessoryLocal;

    /**
     * Leaves every field null; callers fill them in through the setters.
     */
    public TASK_COMPLETE_ACCESSORY() {
    }

    public TASK_COMPLETE_ACCESSORY(Long guid) {
        this.guid = guid;
    }

    /**
     * Arguments are assigned in the order the fields are declared; since four of them are Strings,
     * swapping two compiles without complaint.
     */
    public TASK_COMPLETE_ACCESSORY(Long guid, String taskId, String feedBackId, String accessoryUrl, String accessoryLocal) {
        this.guid = guid;
        this.taskId = taskId;
        this.feedBackId = feedBackId;
        this.accessoryUrl = accessoryUrl;
        this.accessoryLocal = accessoryLocal;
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

    public String getFeedBackId() {
        return feedBackId;
    }

    public void setFeedBackId(String feedBackId) {
        this.feedBackId = feedBackId;
    }

    public String getAccessoryUrl() {
        return accessoryUrl;
    }

    public void setAccessoryUrl(String accessoryUrl) {
        this.accessoryUrl = accessoryUrl;
    }

    public String getAccessoryLocal() {
        return accessoryLocal;
    }

    public void setAccessoryLocal(String accessoryLocal) {
        this.accessoryLocal = accessoryLocal;
    }

}

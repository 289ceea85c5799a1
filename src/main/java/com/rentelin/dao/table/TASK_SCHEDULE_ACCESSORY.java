/*
 * Mutable holder for one accessory row attached to a task: a Long guid and three Strings behind
 * plain accessors; it matches TASK_COMPLETE_ACCESSORY without the feedBackId field.
 */
package com.rentelin.dao.table;

public class TASK_SCHEDULE_ACCESSORY {

    private Long guid;
    private String taskId;
    private String accessoryUrl;
    private String accessoryLocal;

    public TASK_SCHEDULE_ACCESSORY() {
    }

    /**
     * Only guid is set; the rest stay null.
     */
    public TASK_SCHEDULE_ACCESSORY(Long guid) {
        this.guid = guid;
    }

    /**
     * Arguments follow field order; taskId, accessoryUrl and accessoryLocal are all Strings, so
     * the compiler does not check their order.
     */
    public TASK_SCHEDULE_ACCESSORY(Long guid, String taskId, String accessoryUrl, String accessoryLocal) {
        this.guid = guid;
        this.taskId = taskId;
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

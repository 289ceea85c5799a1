/*
 * Holds one user or system message as ten private fields with getters and setters and no
 * behaviour. Unlike CommonMsgTable and FileTable it does not implement Serializable, so it cannot
 * be put into an Intent as a Serializable extra. The id-only constructor leaves the three int
 * fields at 0 and the other six Strings null.
 */
package com.rentelin.dao.table;

/**
 * One user / system message; key id. Plain data holder, any String field may be null.
 */
public class MsgTable {

    private String id;
    private int type;
    /**
     * Any int is accepted; this class gives the values no meaning.
     */
    private int readStatus;
    private int source;
    private String sender;
    private String receiver;
    private String fileurl;
    private String title;
    private String contents;
    /**
     * Creation time kept as the text received; not parsed or checked.
     */
    private String createtime;

    public MsgTable() {
    }

    public MsgTable(String id) {
        this.id = id;
    }

    /**
     * Positional arguments; six String parameters follow the three ints back to back, so keep them
     * in declaration order.
     */
    public MsgTable(String id, int type, int readStatus, int source, String sender, String receiver, String fileurl, String title, String contents, String createtime) {
        this.id = id;
        this.type = type;
        this.readStatus = readStatus;
        this.source = source;
        this.sender = sender;
        this.receiver = receiver;
        this.fileurl = fileurl;
        this.title = title;
        this.contents = contents;
        this.createtime = createtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}

/*
 * Holds one message-centre entry. status is the only field with a setter, so a reader can mark the
 * entry read in place.
 */
package com.selrivan.qmdgbusiness.bean;

/**
 * A message of the message center; status 0 unread, 1 read; push_type 1 task, 2 account, 3 system.
 */
public class Message {
    /**
     * id is boxed and may be null, while the int fields default to 0.
     */
    private Integer id;
    private int status;
    private int push_type;
    private String title;
    private String content;
    private int ctime;

    public Integer getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPush_type() {
        return push_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCtime() {
        return ctime;
    }
}

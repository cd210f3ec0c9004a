/*
 * Holds a share link with its title and text, read through getters only; the class is not
 * Serializable.
 */
package com.selrivan.qmdgbusiness.bean;

/**
 * Share texts of sms/share.
 */
public class Share {
    private String url;
    private String title;
    private String content;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Describes one worker who signed up for a task. It is Serializable so that CustomSignListPopuwind
 * can put a removed Sign into a message Bundle under the key "sign".
 */
package com.selrivan.qmdgbusiness.bean;

import java.io.Serializable;

/**
 * A worker signed up for a task; status 1 signed up, 3 chosen.
 */
public class Sign implements Serializable {
    private int uid;
    private String uname;
    private String avatar;
    private int credit;
    private int level;
    private int status;

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCredit() {
        return credit;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }
}

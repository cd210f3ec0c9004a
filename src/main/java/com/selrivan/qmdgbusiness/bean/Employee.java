/*
 * Describes one worker on a task as a Serializable value object with getters only. location nests
 * an Address, so the worker's position arrives as the lat and lng strings of that type.
 */
package com.selrivan.qmdgbusiness.bean;

import java.io.Serializable;

/**
 * A worker employed on a task; status 4 not arrived, 5 asked to start, 7 started, 8 asked to end, 10 ended.
 */
public class Employee implements Serializable {
    private int uid;
    private int gid;
    private String uname;
    private String avatar;
    private int credit;
    private int level;
    private int status;
    private String work_address;
    /**
     * Can be null when unset, so check it before calling getLat or getLng.
     */
    private Address location;

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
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

    public String getWork_address() {
        return work_address;
    }

    public Address getLocation() {
        return location;
    }
}

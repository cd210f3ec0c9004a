/*
 * Carries the merchant's company profile as a Serializable value object with getters only, so no
 * shown code changes it once filled.
 */
package com.selrivan.qmdgbusiness.bean;

import java.io.Serializable;

/**
 * The merchant's company as admin/site returns it: all is its task count, working the tasks in progress.
 */
public class Company implements Serializable {
    private String icon;
    private String logo;
    private String cname;
    private String scope;
    private String address;
    private String phone;
    /**
     * all and working are primitive ints, so an unset count reads as 0, never null.
     */
    private int all;
    private int working;
    private String account;

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getCname() {
        return cname;
    }

    public String getScope() {
        return scope;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public int getAll() {
        return all;
    }

    public int getWorking() {
        return working;
    }

    public String getAccount() {
        return account;
    }
}

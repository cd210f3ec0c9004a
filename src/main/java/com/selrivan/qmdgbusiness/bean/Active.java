/*
 * Holds one merchant task as a Serializable value object, so it can travel whole in a Bundle or
 * Intent extra. Every field except status can only be read through a getter. setStatus lets a
 * caller change the status of a task object it already holds.
 */
package com.selrivan.qmdgbusiness.bean;

import java.io.Serializable;

/**
 * A task (active) of the merchant. Times are Unix seconds; status 4 recruiting, 6 taking materials, 7 working, 8 to evaluate, 11 finished.
 */
public class Active implements Serializable {
    private int id;
    private String title;
    private String keyword;
    private String cover;
    private String company;
    private int add_time;
    private int work_time;
    private int work_over;
    private int sign_end;
    private int quota;
    /**
     * sign and status are boxed Integer, unlike the other numbers, so they can be null; unboxing a
     * null one into an int throws NullPointerException.
     */
    private Integer sign;
    private Integer status;
    private float wage;
    private String remind;
    private String info;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCover() {
        return cover;
    }

    public String getCompany() {
        return company;
    }

    public int getAdd_time() {
        return add_time;
    }

    public int getWork_time() {
        return work_time;
    }

    public int getWork_over() {
        return work_over;
    }

    public int getSign_end() {
        return sign_end;
    }

    public int getQuota() {
        return quota;
    }

    public Integer getSign() {
        return sign;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public float getWage() {
        return wage;
    }

    public String getRemind() {
        return remind;
    }

    public String getInfo() {
        return info;
    }
}

/*
 * Holds one finance row with getters only; unlike the task beans it is not Serializable, so it
 * cannot go into a Bundle through putSerializable.
 */
package com.selrivan.qmdgbusiness.bean;

/**
 * A finance record of the merchant's account.
 */
public class MAccount {
    private String title;
    private String keyword;
    private String cover;
    /**
     * work_time and work_over are boxed and may be null; money is kept as text, not as a number.
     */
    private Integer work_time;
    private Integer work_over;
    private String money;

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCover() {
        return cover;
    }

    public Integer getWork_time() {
        return work_time;
    }

    public Integer getWork_over() {
        return work_over;
    }

    public String getMoney() {
        return money;
    }
}

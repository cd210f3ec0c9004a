package com.selrivan.qmdgbusiness.bean;

/**
 * The logged-in merchant as admin/login returns it; upass is the hashed password sent again on auto-login.
 */
public class User {
    private String uname;
    private String upass;
    private String token;

    public String getUname() {
        return uname;
    }

    public String getUpass() {
        return upass;
    }

    public String getToken() {
        return token;
    }
}

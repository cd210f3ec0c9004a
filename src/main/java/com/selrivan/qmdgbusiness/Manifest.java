/*
 * Holds the push message permission name as a string constant.
 */
package com.selrivan.qmdgbusiness;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE = ".permission.JPUSH_MESSAGE";
    }
}

/*
 * Converts Unix seconds to local-time text with SimpleDateFormat, by default as "yyyy-MM-dd
 * HH:mm:ss".
 */
package com.selrivan.qmdgbusiness.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the server's Unix-second timestamps.
 */
public class DateUtil {

    public static String timestampToString(int seconds) {
        return timestampToString(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    public static String timestampToString(int seconds, String pattern) {
        // The 1000L makes the product a long; in int math it would overflow past 2147483 seconds.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}

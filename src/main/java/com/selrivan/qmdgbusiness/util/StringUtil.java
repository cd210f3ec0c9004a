package com.selrivan.qmdgbusiness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Re-formats "yyyy-MM-dd HH:mm:ss" times for display and picks a task's keyword.
 */
public class StringUtil {
    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** "MM-dd HH:mm" */
    public static String getWorkStartTime(String time) {
        return reformat(time, "MM-dd HH:mm");
    }

    /** "HH:mm" */
    public static String getWorkOverTime(String time) {
        return reformat(time, "HH:mm");
    }

    /** "yyyy年MM月dd日 HH:mm" */
    public static String getChinaWorkTime(String time) {
        return reformat(time, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * The first of comma-separated keywords, "" for null.
     */
    public static String getKeyword(String keywords) {
        if (keywords == null) {
            return "";
        }
        return keywords.split(",")[0].trim();
    }

    private static String reformat(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(FULL_PATTERN).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}

package com.selrivan.qmdgbusiness.util;

/**
 * Log tags named after the class that logs.
 */
public class LogUtil {
    private static final String LOG_PREFIX = "qmdg_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }
}

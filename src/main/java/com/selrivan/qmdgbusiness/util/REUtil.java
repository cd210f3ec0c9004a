package com.selrivan.qmdgbusiness.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class REUtil {
    private static final Pattern MOBILE_PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * A password is 6 to 16 letters or digits.
     */
    public static boolean isMobilePassword(String password) {
        return password != null && MOBILE_PASSWORD.matcher(password).matches();
    }
}

package com.selrivan.qmdgbusiness.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the login and the task screens rest on: the password check, the password hash the
 * server compares, and the time and keyword formats of the lists.
 */
public class UtilTest {

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(REUtil.isMobilePassword("abc123"));
        assertTrue(REUtil.isMobilePassword("A234567890123456"));
        assertFalse(REUtil.isMobilePassword("abc12"));
        assertFalse(REUtil.isMobilePassword("A2345678901234567"));
        assertFalse(REUtil.isMobilePassword("abc 123"));
        assertFalse(REUtil.isMobilePassword("密码abc123"));
    }

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("e2805928e7d84a360504330de4af2f6a", MD5Util.GetMD5Code("abc123qmdg"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.GetMD5Code(""));
    }

    @Test
    public void timesAndKeywordsAreFormattedForTheLists() {
        String time = "2024-06-03 09:05:00";
        assertEquals("06-03 09:05", StringUtil.getWorkStartTime(time));
        assertEquals("09:05", StringUtil.getWorkOverTime(time));
        assertEquals("2024年06月03日 09:05", StringUtil.getChinaWorkTime(time));
        // Unix seconds of early June 2024, in any time zone
        assertEquals("2024-06", DateUtil.timestampToString(1717376700, "yyyy-MM"));
        assertTrue(DateUtil.timestampToString(1717376700).matches("2024-06-0\\d \\d\\d:\\d\\d:00"));

        assertEquals("促销", StringUtil.getKeyword("促销,派单"));
        assertEquals("派单", StringUtil.getKeyword("派单"));
        assertEquals("", StringUtil.getKeyword(null));
    }
}

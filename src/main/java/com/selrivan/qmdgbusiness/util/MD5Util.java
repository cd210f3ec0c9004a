/*
 * Digests the string's UTF-8 bytes with MessageDigest and appends each of the 16 bytes as two hex
 * digits, so a missing algorithm or encoding surfaces as an unchecked IllegalStateException.
 */
package com.selrivan.qmdgbusiness.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a UTF-8 string as 32 lowercase hex digits.
 */
public class MD5Util {

    public static String GetMD5Code(String strObj) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(strObj.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask stops sign extension, so byte -1 prints as "ff" and 10 prints as
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hashes bytes with MD5 and renders the digest through SignUtil's hex encoder, so a 16-byte digest
 * becomes 32 lowercase characters.
 */
package com.branozo.onesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * Lowercase hex MD5 of the bytes, or null when MD5 is unavailable.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            return SignUtil.bytesToHexStr(MessageDigest.getInstance("MD5").digest(buffer));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

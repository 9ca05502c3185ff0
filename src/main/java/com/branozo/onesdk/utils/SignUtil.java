/*
 * Converts between bytes and lowercase hex and signs text with SHA256withRSA. sign decodes the
 * base64 key into PKCS#8 form, signs, and base64-encodes the result with Base64Util.
 */
package com.branozo.onesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of trade requests and the hex form the server takes.
 */
public class SignUtil {
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    public static byte[] hexStrToBytes(String hex) {
        // The length is halved, so an odd last character is ignored; a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns signed bytes into 0..255, so (byte) -1 prints as "ff" rather than as a
            // negative value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Signs the UTF-8 bytes of content with the PKCS#8 RSA key given in base64; returns the
     * signature in base64.
     */
    public static byte[] sign(String content, byte[] base64Pkcs8Key) throws GeneralSecurityException {
        // A malformed key spec fails here with a GeneralSecurityException subtype; invalid base64
        // fails earlier, inside decode.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(base64Pkcs8Key)));
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64Util.encode(signature.sign());
    }
}

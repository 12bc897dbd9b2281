package com.fanzhou.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a client-side id into the fixed-length form stored as a cid: the same id always gives
 * the same cid.
 */
public class IdEncoder {

    public static String encode(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return id;
        }
    }
}

/*
 * Encodes ids through Md5Utils.md5, so equal ids always give equal cids.
 */
package com.fanzhou.util;

import com.elnoren.util.Md5Utils;

/**
 * Turns a client-side id into the fixed-length form stored as a cid: the same id always gives
 * the same cid.
 */
public class IdEncoder {

    public static String encode(String id) {
        return Md5Utils.md5(id);
    }
}

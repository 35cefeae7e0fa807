// Stand-in for the Weibo SDK's Utility: helpers for building share requests.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A fresh random identifier for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

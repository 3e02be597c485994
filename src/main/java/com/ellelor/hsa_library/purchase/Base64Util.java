package com.ellelor.hsa_library.purchase;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class Base64Util {
    /**
     * NO_WRAP keeps the encoded output on a single line, with no line breaks inside it.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

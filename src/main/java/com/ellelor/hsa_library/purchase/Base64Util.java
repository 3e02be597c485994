package com.ellelor.hsa_library.purchase;

import android.util.Base64;

/** Standard Base64 on one line, as the Basic authorization header takes it. */
public final class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

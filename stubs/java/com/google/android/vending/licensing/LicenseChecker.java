// Stand-in for the Play licensing (LVL) LicenseChecker and the licence server behind it. The server always
// refuses: every check answers dontAllow (c) with NOT_LICENSED, on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    /** Policy.NOT_LICENSED */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.c(NOT_LICENSED));
    }

    /** checkAccess, as MainActivity calls it. */
    public void a(LicenseCheckerCallback callback) {
        checkAccess(callback);
    }
}

// Stand-in for the Play licensing (LVL) LicenseCheckerCallback.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    /** allow */
    void a(int reason);

    /** applicationError */
    void b(int errorCode);

    /** dontAllow */
    void c(int reason);
}

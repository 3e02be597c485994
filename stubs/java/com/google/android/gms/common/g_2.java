// Stand-in for Google Play services' GoogleApiAvailability (obfuscated g_2): services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();

    public static g_2 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 = SUCCESS. */
    public int d(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean c(int errorCode) {
        return false;
    }

    /** getErrorDialog */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new Dialog(activity);
    }
}

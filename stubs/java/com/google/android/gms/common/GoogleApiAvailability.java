// Stand-in for Google Play services' GoogleApiAvailability: services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 = SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** getErrorDialog */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new Dialog(activity);
    }
}

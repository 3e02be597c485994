package com.ellelor.hsa_library;

import android.content.DialogInterface;

/**
 * OK on the licence error dialog: the app cannot be used unlicensed, so the screen closes.
 */
class LicenseErrorOkListener implements DialogInterface.OnClickListener {
    final MainActivity.LicenseCallback holder;

    LicenseErrorOkListener(MainActivity.LicenseCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button is pressed, the screen ends.
        holder.activity.finish();
    }
}

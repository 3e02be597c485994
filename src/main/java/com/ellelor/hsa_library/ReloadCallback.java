/*
 * Any result, true or false, triggers refreshTrail(false) on the activity behind the
 * LicenseCallback.
 */
package com.ellelor.hsa_library;

class ReloadCallback implements com.ellelor.hsa_library.utils.BoolListener {
    final MainActivity.LicenseCallback holder;

    ReloadCallback(MainActivity.LicenseCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(boolean result) {
        holder.activity.refreshTrail(false);
    }
}

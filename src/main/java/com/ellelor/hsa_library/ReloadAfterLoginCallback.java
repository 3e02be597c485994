/*
 * Reloads MainActivity's trail with refreshTrail(false) whenever the boolean result arrives,
 * whatever its value.
 */
package com.ellelor.hsa_library;

class ReloadAfterLoginCallback implements com.ellelor.hsa_library.utils.BoolListener {
    final MainActivity.LicenseCallback holder;

    ReloadAfterLoginCallback(MainActivity.LicenseCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(boolean result) {
        holder.activity.refreshTrail(false);
    }
}

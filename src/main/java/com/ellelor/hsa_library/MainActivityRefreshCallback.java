/*
 * TrailPurchaseHelper callback that makes MainActivity check its purchase status again when run.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

class MainActivityRefreshCallback implements TrailPurchaseHelper.Callback {
    final MainActivity activity;

    MainActivityRefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkPurchaseStatus();
    }
}

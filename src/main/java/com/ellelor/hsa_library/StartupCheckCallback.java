/*
 * Continues SelectorActivity startup after a boolean check. Success starts the trail sync, first
 * fetching filters when online, on a fresh start, with in-app billing available; failure only
 * dismisses the loading dialog.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

class StartupCheckCallback implements com.ellelor.hsa_library.utils.BoolCallback {
    final SelectorActivity activity;
    final Context context;
    final TrailPurchaseHelper helper;

    StartupCheckCallback(SelectorActivity activity, Context context, TrailPurchaseHelper helper) {
        this.activity = activity;
        this.context = context;
        this.helper = helper;
    }

    @Override
    public void onResult(boolean result) {

        String prefsName = context.getString(R.string.prefs);
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing fresh_start key counts as false, so filters are fetched only if it was stored
        // as true.
        boolean freshStart = preferences.getBoolean("fresh_start", false);
        if (result) {
            if (helper.isOnline() && freshStart && helper.isInAppAvailable()) {
                // The downloading flag is raised before the fetch so the filter screen stays
                // closed while filters download.
                Globals.getInstance().setDownloadingMaps(true);
                FilterHeader.fetchFilters(context);
            }

            activity.startTrailSync(context);
            activity.dataLoadStarted = false;
        } else {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }
}

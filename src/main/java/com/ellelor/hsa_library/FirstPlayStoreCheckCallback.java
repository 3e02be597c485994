package com.ellelor.hsa_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelor.hsa_library.model.FilterHeader;
import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

/**
 * Handles the first store check. Filters are fetched only when online, and billing setup starts
 * only once per install and only when in-app purchases are enabled.
 */
class FirstPlayStoreCheckCallback implements com.ellelor.hsa_library.utils.BoolCallback {
    final SelectorActivity activity;
    final TrailPurchaseHelper helper;
    final Context context;

    FirstPlayStoreCheckCallback(SelectorActivity activity, TrailPurchaseHelper helper, Context context) {
        this.activity = activity;
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onResult(boolean result) {

        String prefsName;
        SharedPreferences sharedPreferences;
        boolean firstRead;

        if (result) {
            if (helper.isOnline()) {
                Globals.getInstance().setDownloadingMaps(true);
                FilterHeader.fetchFilters(context);
            }

            prefsName = context.getString(R.string.prefs);
            sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The flag defaults to false, so a missing key counts as not yet read and triggers
            // billing setup.
            firstRead = sharedPreferences.getBoolean("first_play_store_read", false);

            boolean isInAppAvailable = context.getResources().getBoolean(R.bool.in_app_available);

            // When in-app purchases are available and the store was already read, neither branch
            // runs, so no trail sync starts from here.
            if ((!firstRead) && (isInAppAvailable)) {
                // The billing client gets the scrambled form of the license key, never the raw
                // value.
                String scKey = StringScrambler.encode(Credentials.licenseKey);
                activity.purchaseCache = new BillingClient(activity, scKey);
                TrailPurchaseHelper trailSelectorHelper = new TrailPurchaseHelper(activity.getApplicationContext());
                UnitPreferences prefs = new UnitPreferences(activity);
                // This call is made for its result, which decides whether setup forces a refresh.
                boolean forceRefresh = prefs.refreshOwnerAndCheckConsume();
                activity.purchaseCache.startSetup(forceRefresh, new PurchaseCheckListener(this, trailSelectorHelper));
            } else {
                if (!isInAppAvailable) {
                    activity.startTrailSync(context);
                    activity.dataLoadStarted = false;
                }
            }
        } else {
            // A false result only closes the loading dialog if one exists; nothing else is
            // started.
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }
}

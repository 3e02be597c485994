/*
 * Receives the result of a store check and refreshes the two pager fragments of SelectorActivity.
 * If purchases were already read once, or in-app purchasing is disabled in resources, it reloads
 * both fragments directly. Otherwise it creates the activity's billing client and starts setup,
 * leaving the fragment refresh to PurchaseRestoreListener2. The boolean result itself is not read
 * here.
 */
package com.ellelor.hsa_library;

import android.content.Context;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.utils.BoolListener;
import com.ellelor.hsa_library.utils.StringScrambler;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;
import com.ellelor.hsa_library.utils.UnitPreferences;

class PlayStoreCheckListener implements BoolListener {
    final SelectorActivity activity;
    final TrailPurchaseHelper networkHelper;

    PlayStoreCheckListener(SelectorActivity selectorActivity, TrailPurchaseHelper trailPurchaseHelper) {
        activity = selectorActivity;
        networkHelper = trailPurchaseHelper;
    }

    @Override
    public void onResult(boolean result) {
        String prefsName = activity.getString(AppResources.StringRes.prefs);
        boolean firstPlayStoreRead = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean("first_play_store_read", false);
        //Retrieve active fragment and update information as appropriate
        TrailSelectorFragment selectorFragment =
                (TrailSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.IdRes.pager + ":0");
        TrailListFragment listFragment =
                (TrailListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.IdRes.pager + ":1");
        //Retrieve whether purchases are enabled
        boolean inAppAvailable = activity.getResources().getBoolean(AppResources.BoolResources.in_app_available);
        // first_play_store_read defaults to false, so until it is set to true the billing path is
        // taken whenever purchases are available.
        if (firstPlayStoreRead || !inAppAvailable) {
            //Reload the fragments directly
            if (selectorFragment != null) {
                selectorFragment.reloadTrails(true);
            }
            if (listFragment != null) {
                listFragment.onDataReady2(true);
            }
        } else {
            //Restore purchases first; the listener updates the fragments
            String SUB = StringScrambler.encode(Credentials.key);
            // The billing client is stored on the activity, replacing any earlier instance.
            activity.purchaseOption = new BillingClient(activity, SUB);
            boolean verifiedFirstConsumeInfoRetrieved =
                    new UnitPreferences(activity).refreshOwnerAndCheckConsume();
            // The consume check result from refreshOwnerAndCheckConsume is passed to setup
            // together with the restore listener and both fragments.
            activity.purchaseOption.startSetup(verifiedFirstConsumeInfoRetrieved,
                    new PurchaseRestoreListener2(this, selectorFragment, listFragment));
        }

    }
}

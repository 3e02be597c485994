/*
 * Billing-setup callback for the trail selection screens. On success it queries the inventory for
 * the helper's lower-case selection ids and hands the result to PurchaseResultListener. Every path
 * in this listener and in that one ends by telling each non-null holder to reload: the
 * TrailSelectorFragment through reloadTrails(true) and the TrailListFragment through
 * onDataReady2(true).
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;

import java.util.List;

class PurchaseRestoreListener2 implements BillingClient.SetupFinishedCallback {

    final PlayStoreCheckListener purchaseHost;
    /**
     * Either holder may be null, and each call site checks before using it.
     */
    final TrailSelectorFragment progressHolder;
    final TrailListFragment pageHolder;

    PurchaseRestoreListener2(PlayStoreCheckListener purchaseHost, TrailSelectorFragment progressHolder, TrailListFragment pageHolder) {
        this.purchaseHost = purchaseHost;
        this.progressHolder = progressHolder;
        this.pageHolder = pageHolder;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if ((purchaseHost.activity.purchaseOption != null)
                && (!result.isFailure())) {
            List<String> purchases = purchaseHost.networkHelper.getLowerCaseSelectionIds();
            try {
                purchaseHost.activity.purchaseOption.queryInventoryAsync(true, purchases, null, new PurchaseResultListener(this));
            } catch (BillingClient.BillingException e) {
                // If the query throws, both screens reload at once, as they do after a failed
                // setup.
                if (progressHolder != null) {
                    progressHolder.reloadTrails(true);
                }
                if (pageHolder != null) {
                    pageHolder.onDataReady2(true);
                }
            }
        } else {

            if (progressHolder != null) {
                progressHolder.reloadTrails(true);
            }
            if (pageHolder != null) {
                pageHolder.onDataReady2(true);
            }
        }
    }
}

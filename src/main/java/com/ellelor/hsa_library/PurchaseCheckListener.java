/*
 * Continues the startup store check once billing setup ends. On success, it asks the billing
 * client for the inventory of the lower-cased selection ids and hands the answer to
 * PurchaseRestoreListener. If the client is missing or setup failed, it starts the trail sync at
 * once and clears dataLoadStarted.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.util.List;

class PurchaseCheckListener implements BillingClient.SetupFinishedCallback {
    final FirstPlayStoreCheckCallback flow;
    final TrailPurchaseHelper helper;

    PurchaseCheckListener(FirstPlayStoreCheckCallback parent, TrailPurchaseHelper childHelper) {
        flow = parent;
        helper = childHelper;
    }

    @Override
    public void onSetupFinished(IabResult error) {
        if (flow.activity.billingClient == null ||
                error.isFailure()) {
            flow.activity.startTrailSync(flow.context);
            flow.activity.dataLoadStarted = false;
            return;
        }

        List<String> ids = helper.getLowerCaseSelectionIds();
        try {
            flow.activity.billingClient.queryInventoryAsync(true, ids, null,
                    new PurchaseRestoreListener(this));
        } catch (BillingClient.BillingException e) {
            flow.activity.startTrailSync(flow.context);
            flow.activity.dataLoadStarted = false;
            return;
        }
    }
}

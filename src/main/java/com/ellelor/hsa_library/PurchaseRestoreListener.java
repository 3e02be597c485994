/*
 * Finishes the startup purchase check. A successful inventory query is recorded through
 * TrailPurchaseHelper before the trail sync starts, and the billing client is disposed afterwards.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;

class PurchaseRestoreListener implements BillingClient.PurchaseRestoreCallback {
    final PurchaseCheckListener parent;

    PurchaseRestoreListener(PurchaseCheckListener listener) {
        parent = listener;
    }

    @Override
    public void onQueryFinished(IabResult error, PurchaseRegistry registry) {
        // On failure no purchases are recorded, but the sync still starts and dataLoadStarted is
        // cleared, just as in PurchaseCheckListener.
        if(error.isFailure()) {
            parent.flow.activity.startTrailSync(parent.flow.context);
            parent.flow.activity.dataLoadStarted = false;
            return;
        }

        parent.helper.handlePurchaseResult(
                parent.flow.activity.getApplicationContext(), registry);

        parent.flow.activity.startTrailSync(parent.flow.context);
        parent.flow.activity.dataLoadStarted = false;

        parent.flow.activity.billingClient.dispose();
    }
}

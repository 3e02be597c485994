/*
 * Second step of MainActivity's purchase refresh; it receives the inventory from the query that
 * PurchaseQueryListener starts.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;

class PurchaseInventoryListener implements BillingClient.PurchaseRestoreCallback {
    final PurchaseQueryListener owner;

    PurchaseInventoryListener(PurchaseQueryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryFinished(IabResult result, PurchaseRegistry inventory) {
        // Only with a live purchase manager and a successful query does the helper get the
        // inventory and the manager get disposed; the refresh runs on both paths, but only when
        // showProgress is set.
        if ((owner.activity.purchaseManager != null) && (!result.isFailure())) {
            owner.helper.handlePurchaseResult(
                    owner.activity, inventory);
            if (owner.showProgress)
                owner.activity.onRefresh();
            owner.activity.purchaseManager.dispose();
        } else if (owner.showProgress) {
            owner.activity.onRefresh();
        }
    }
}

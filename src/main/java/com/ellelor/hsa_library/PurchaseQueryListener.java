/*
 * First step of MainActivity's purchase refresh. Once billing setup finishes, it queries the
 * inventory for the given SKUs and passes the result to PurchaseInventoryListener, which reads
 * this object's fields.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.utils.TrailPurchaseHelper;

import java.util.List;

class PurchaseQueryListener implements BillingClient.SetupFinishedCallback {
    final MainActivity activity;
    final boolean showProgress;
    @SuppressWarnings("rawtypes")
    final List skus;
    final TrailPurchaseHelper helper;

    PurchaseQueryListener(MainActivity activity, boolean showProgress, @SuppressWarnings("rawtypes") List skus, TrailPurchaseHelper helper) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.skus = skus;
        this.helper = helper;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        // A null purchase manager or a failed setup skips the query.
        if ((activity.purchaseManager != null)
                && (!result.isFailure())) {
            try {
                activity.purchaseManager.queryInventoryAsync(true, skus, null, new PurchaseInventoryListener(this));
            } catch (BillingClient.BillingException e) {
                // A thrown billing exception falls back to the same refresh as a failed setup,
                // again only when showProgress is set.
                if (showProgress) {
                    activity.onRefresh();
                }
            }
        } else if (showProgress) {
            activity.onRefresh();
        }
    }
}

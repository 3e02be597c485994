/*
 * Second step of the billing check. When setup succeeds, it asks the billing helper for the
 * inventory of the given SKUs and passes an InventoryListener to handle the reply. When setup
 * fails, or the query throws a BillingException, it reports the error through the activity and
 * disposes the helper.
 */
package com.ellelor.hsa_library.verifier;

import android.util.Log;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;

import java.util.List;

class SetupListener implements BillingClient.SetupFinishedCallback {
    final VerifierActivity activity;
    final List skus;

    SetupListener(VerifierActivity activity, List skus) {
        this.activity = activity;
        this.skus = skus;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if (activity.billingHelper != null && !result.isFailure()) {
            try {
                Log.d("VerifierActivity", "getPurchases(): queryInventoryAsync");
                // Disposal on this path is left to InventoryListener, once the query finishes.
                activity.billingHelper.queryInventoryAsync(true, skus, null, new InventoryListener(this));
            } catch (BillingClient.BillingException e) {
                activity.showError(e.getMessage());
                activity.billingHelper.dispose();
                e.printStackTrace();
            }
        } else {
            String errorMsg = "";
            if (result != null) errorMsg = result.getMessage();
            Log.d("VerifierActivity", "getPurchases(): onIabSetupFinished error: " + errorMsg);
            activity.showError(errorMsg);
            activity.billingHelper.dispose();
        }
    }
}

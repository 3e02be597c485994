/*
 * Final step of the billing check. It receives the purchase query result and reports owned items
 * through reportGooglePlayInfo on success, or through showError otherwise. It disposes the billing
 * helper in both cases, and it reaches the activity through the SetupListener that created it.
 */
package com.ellelor.hsa_library.verifier;

import android.util.Log;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;

class InventoryListener implements BillingClient.PurchaseRestoreCallback {
    final SetupListener parent;

    InventoryListener(SetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onQueryFinished(IabResult result, PurchaseRegistry inv) {
        Log.d("VerifierActivity", "getPurchases(): onQueryInventoryFinished");
        if (parent.activity.billingHelper != null && !result.isFailure()) {
            parent.activity.reportGooglePlayInfo(inv);
            parent.activity.billingHelper.dispose();
        } else {
            // errorMsg stays empty when result is null.
            String errorMsg = "";
            if (result != null) errorMsg = result.getMessage();
            Log.d("VerifierActivity", "getPurchases(): onQueryInventoryFinished error: " + errorMsg);
            parent.activity.showError(errorMsg);
            parent.activity.billingHelper.dispose();
        }
    }
}

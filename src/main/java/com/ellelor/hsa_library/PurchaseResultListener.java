/*
 * Final step of the trail-selection purchase check. A successful inventory query stores purchases
 * through the network helper; both outcomes then reload the non-null screens and dispose the
 * purchase option.
 */
package com.ellelor.hsa_library;

import com.ellelor.hsa_library.purchase.BillingClient;
import com.ellelor.hsa_library.purchase.IabResult;
import com.ellelor.hsa_library.purchase.PurchaseRegistry;

class PurchaseResultListener implements BillingClient.PurchaseRestoreCallback {
    final PurchaseRestoreListener2 holder;

    PurchaseResultListener(PurchaseRestoreListener2 holder) {
        this.holder = holder;
    }

    @Override
    public void onQueryFinished(IabResult result, PurchaseRegistry inventory) {
        if (result.isSuccess()) {
            // Only a successful query records purchases; the reload calls that follow are the same
            // in both branches.
            holder.purchaseHost.networkHelper.handlePurchaseResult(
                    holder.purchaseHost.activity.getApplicationContext(), inventory);
            if (holder.progressHolder != null) {
                holder.progressHolder.reloadTrails(true);
            }
            if (holder.pageHolder != null) {
                holder.pageHolder.onDataReady2(true);
            }
        } else {
            if (holder.progressHolder != null) {
                holder.progressHolder.reloadTrails(true);
            }
            if (holder.pageHolder != null) {
                holder.pageHolder.onDataReady2(true);
            }
        }
        // Disposal runs after the reloads, on success and on failure alike.
        holder.purchaseHost.activity.purchaseOption.dispose();
    }
}

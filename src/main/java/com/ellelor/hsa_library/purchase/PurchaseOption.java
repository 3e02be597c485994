package com.ellelor.hsa_library.purchase;

import java.util.List;

/**
 * A billing client as the selector screen keeps it: set up, query the inventory, dispose.
 */
public interface PurchaseOption {
    void startSetup(boolean consumePurchases, BillingClient.SetupFinishedCallback listener);

    /**
     * This can throw before the listener is ever called, so callers must handle both paths.
     */
    void queryInventoryAsync(boolean querySkuDetails, List<String> skus, List<String> moreSubsSkus,
                             BillingClient.PurchaseRestoreCallback listener) throws BillingClient.BillingException;

    /**
     * Releases the client; the selector calls it when done with it.
     */
    void dispose();
}

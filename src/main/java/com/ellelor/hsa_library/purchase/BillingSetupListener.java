/*
 * Receives the billing-setup result and, if the client exists and setup succeeded, starts an
 * asynchronous inventory query for the stored SKUs. The query's result goes to an
 * InventoryLoadedListener, which reads this object's activity and lists.
 */
package com.ellelor.hsa_library.purchase;

import com.ellelor.hsa_library.model.InAppPurchase;

import java.util.List;

class BillingSetupListener implements BillingClient.SetupFinishedCallback {
	final MainPurchaseActivity activity;
	/**
	 * Indexed in parallel with products and requestCodes: the list builder loops over this list's
	 * size and reads the other two lists at the same index.
	 */
	final List<String> skus;
	final List<InAppPurchase> products;
	final List<Integer> requestCodes;
	BillingSetupListener(MainPurchaseActivity a, List<String> skuList, List<InAppPurchase> productList, List<Integer> requestCodeList) {
		activity = a;
		skus = skuList;
		products = productList;
		requestCodes = requestCodeList;
	}
	@Override
	public void onSetupFinished(IabResult result) {
		// A missing client or a failed setup both go to the activity's unavailable-billing path,
		// so no query is started.
		if (activity.billingClient == null || result.isFailure()) {
			activity.onBillingUnavailable();
			return;
		}

		try {
			activity.billingClient.queryInventoryAsync(true, skus, null, new InventoryLoadedListener(this));
		} catch (BillingClient.BillingException e) {
			activity.onBillingUnavailable();
		}
	}
}

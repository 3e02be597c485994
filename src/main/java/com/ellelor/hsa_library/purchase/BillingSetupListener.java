package com.ellelor.hsa_library.purchase;

import java.util.List;

class BillingSetupListener implements BillingClient.PurchaseCheckCallback {
	final MainPurchaseActivity activity;
	final List skus;
	final List products;
	final List requestCodes;
	BillingSetupListener(MainPurchaseActivity a, List skuList, List productList, List requestCodeList) {
		activity = a;
		skus = skuList;
		products = productList;
		requestCodes = requestCodeList;
	}
	@Override
	public void onSetupFinished(IabResult result) {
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

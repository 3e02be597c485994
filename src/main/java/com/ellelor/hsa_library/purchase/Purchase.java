/*
 * An immutable record of one owned product, built by BillingClient from each store order during an
 * inventory query.
 */
package com.ellelor.hsa_library.purchase;

/**
 * A product that the store reports as owned by the user.
 */
public class Purchase {
    final String itemType;
    final String itemId;
    final String orderId;
    final String packageName;
    final long purchaseTime;
    /**
     * When purchases are consumed, this is passed to InAppBillingStore.consume so the product can
     * be bought again.
     */
    final String token;

    Purchase(String itemType, String itemId, String orderId, String packageName, long purchaseTime, String token) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
        this.token = token;
    }

    /** The item type, "inapp". */
    public String getItemType() {
        return itemType;
    }

    /** The product id (sku). */
    public String getItemId() {
        return itemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }
}

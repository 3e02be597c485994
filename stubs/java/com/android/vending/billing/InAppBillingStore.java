// Stand-in for the Play Store's in-app billing service that the app's purchase.BillingClient talks to.
// It answers unpaid: it lists no products and no purchases, and a purchase flow is never paid for.
// Only a test's own call (addProduct, addPurchase) puts products or owned purchases into it.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** A product as the store lists it. */
    public static final class Product {
        public final String sku, type, price, currency, title, description;
        public final long priceMicros;

        Product(String sku, String price, long priceMicros, String currency, String title, String description) {
            this.sku = sku;
            // Always inapp; the Play Store also sells subscriptions, which this store never lists.
            this.type = "inapp";
            this.price = price;
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.title = title;
            this.description = description;
        }
    }

    /** An owned product. */
    public static final class Order {
        public final String sku, type, orderId, packageName, token;
        public final long purchaseTime;

        Order(String sku, String orderId, String packageName, String token, long purchaseTime) {
            this.sku = sku;
            this.type = "inapp";
            this.orderId = orderId;
            this.packageName = packageName;
            this.token = token;
            this.purchaseTime = purchaseTime;
        }
    }

    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();

    private InAppBillingStore() {
    }

    /** Test call: the store lists this product. */
    public static synchronized void addProduct(String sku, String price, long priceMicros, String currency,
                                               String title, String description) {
        products.put(sku, new Product(sku, price, priceMicros, currency, title, description));
    }

    /** Test call: the user owns this product. */
    public static synchronized void addPurchase(String packageName, String sku) {
        int n = orders.size() + 1;
        orders.put(sku, new Order(sku, "GPA.0000-" + n, packageName, "token-" + n + "-" + sku, System.currentTimeMillis()));
    }

    /** Test call: back to the empty store. */
    public static synchronized void clear() {
        products.clear();
        orders.clear();
    }

    public static synchronized List<Product> getSkuDetails(List<String> skus) {
        List<Product> found = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) found.add(products.get(sku));
        }
        return found;
    }

    public static synchronized List<Order> getPurchases() {
        return new ArrayList<>(orders.values());
    }

    /** The purchase flow: nobody pays here, so a listed product that is not owned ends cancelled. */
    public static synchronized int buy(String sku) {
        if (orders.containsKey(sku)) return RESULT_ITEM_ALREADY_OWNED;
        if (!products.containsKey(sku)) return RESULT_ITEM_UNAVAILABLE;
        return RESULT_USER_CANCELED;
    }

    public static synchronized void consume(String token) {
        // An unknown token changes nothing, where the Play Store answers with an error code.
        orders.values().removeIf(o -> o.token.equals(token));
    }
}

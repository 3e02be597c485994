/*
 * An immutable record that BillingClient's inventory query builds from the store's product listing
 * and adds to the PurchaseRegistry; its fields are read through the getters.
 */
package com.ellelor.hsa_library.purchase;

/**
 * The store's listing of one product: its sku, type, price and texts.
 */
public class ProductDetails {
    final String sku;
    final String type;
    /**
     * The formatted price text for display, kept beside the numeric micros amount.
     */
    final String price;
    /**
     * The price in millionths of the currency unit, e.g. 2990000 for 2.99; BillingClient casts the
     * store's value to int.
     */
    final int priceAmountMicros;
    final String priceCurrencyCode;
    final String title;
    final String description;

    ProductDetails(String sku, String type, String price, int priceAmountMicros, String priceCurrencyCode,
                   String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Holds two maps: product details keyed by SKU and purchases keyed by item id. Adding an entry
 * whose key already exists replaces the earlier entry. The list getters return new lists, so
 * changing those lists leaves the maps alone, but the public map fields can be changed directly.
 */
package com.ellelor.hsa_library.purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseRegistry {

    public Map<String, ProductDetails> products;
    public Map<String, Purchase> items;

    PurchaseRegistry() {
        products = new HashMap<>();
        items = new HashMap<>();
    }

    public void removeItem(final String itemId) {

        if (items.containsKey(itemId)) {
            items.remove(itemId);
        }
    }

    List<String> getItemIdsByType(String itemType) {

        List<String> ids = new ArrayList<>();
        for (Purchase item : items.values()) {
            // Purchases are filtered by exact item-type match; the result follows HashMap
            // iteration order, which is not stable.
            if (item.getItemType().equals(itemType)) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }

    public Purchase getItem(final String itemId) {
        return items.get(itemId);
    }

    public ProductDetails getProductDetails(final String sku) {
        return products.get(sku);
    }

    public boolean hasProductDetails(final String sku) {
        return products.containsKey(sku);
    }

    public boolean hasItem(final String itemId) {
        return items.containsKey(itemId);
    }

    List<String> getItemIds() {
        return new ArrayList<>(items.keySet());
    }

    void addProduct(final ProductDetails p) {
        products.put(p.getSku(), p);
    }

    void addItem(final Purchase item) {
        items.put(item.getItemId(), item);
    }

    List<Purchase> getItems() {
        return new ArrayList<>(items.values());
    }
}

/*
 * Holds the SKU details and purchases, each in a hash map keyed by SKU. Adding a second entry with
 * the same SKU replaces the first, so each SKU has at most one purchase and one details record.
 */
package com.valmetro.soundparty.android.shared.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
    Map<String, SkuDetails>    skuDetails = new HashMap<>();
    Map<String, Purchase>      purchases  = new HashMap<>();

    Inventory() {}

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Scans every stored purchase and keeps the SKUs whose item type equals itemType exactly. The
     * order follows HashMap iteration and is not fixed, and a type with no match gives an empty
     * list.
     */
    List<String> getSkusByType(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }
}

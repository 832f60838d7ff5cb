/*
 * Holds the item type and sku of one purchase, both fixed at construction; the billing helper
 * builds one for each sku the service reports.
 */
package com.valmetro.soundparty.android.shared.billing;

/**
 * A purchase that the billing service reports.
 */
public class Purchase {
    private final String itemType;
    private final String sku;

    Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}

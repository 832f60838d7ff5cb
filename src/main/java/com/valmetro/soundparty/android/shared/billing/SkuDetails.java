package com.valmetro.soundparty.android.shared.billing;

/**
 * Details of a product that the billing service sells.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

package com.valmetro.soundparty.android.shared.help;

public class PurchaseOption {
    private final String sku;  // Psssst, SKU is short for "Stock Keeping Unit"
    private final String label;
    public PurchaseOption(String label, String sku) {
        this.label = label;
        this.sku = sku;        
    }
    public String getSku() { return this.sku; }
    @Override public String toString() { return this.label; }
}

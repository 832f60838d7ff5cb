package com.valmetro.soundparty.android.shared.billing;

import com.android.vending.billing.BillingService;

/**
 * Talks to the in-app billing service: connects, lists the purchases owned, and buys.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User cancelled",
            "Service unavailable", "Billing unavailable", "Item unavailable", "Developer error",
            "Error", "Item already owned", "Item not owned"};

    // Public key of the billing service's account. The stand-in service sends no signed
    // purchase data, so nothing is checked against it here.
    private final String base64PublicKey;

    public IabHelper(String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public IabResult startSetup() {
        int response = BillingService.connect();
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Could not connect.");
    }

    /** The purchases that the billing service reports as owned. */
    public Inventory queryInventory() {
        Inventory inventory = new Inventory();
        for (String sku : BillingService.getPurchases()) {
            inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
        }
        return inventory;
    }

    /** Buys the sku; the result is a success only when the billing service sold it. */
    public IabResult launchPurchaseFlow(String sku) {
        int response = BillingService.buy(sku);
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "" : "Purchase of \"" + sku + "\" not completed.");
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) return code + ":" + RESPONSE_DESCRIPTIONS[code];
        return code + ":Unknown";
    }
}

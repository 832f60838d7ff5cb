/*
 * Stand-in for Google Play's in-app billing service, a host app that is not rebuilt here.
 * It connects, owns no purchase, and answers every purchase with "user cancelled", so nothing is
 * ever bought. Test code alone calls setPaid(true): from then on each purchase answers "OK" and
 * is owned, until setPaid(false).
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid;
    private static final List<String> owned = new ArrayList<>();

    private BillingService() {
    }

    /** For tests only: makes purchases go through (true) or forgets them (false). */
    public static void setPaid(boolean value) {
        paid = value;
        if (!value) owned.clear();
    }

    public static int connect() {
        return RESULT_OK;
    }

    /** The skus of the purchases owned. */
    public static List<String> getPurchases() {
        return new ArrayList<>(owned);
    }

    public static int buy(String sku) {
        if (!paid) return RESULT_USER_CANCELED;
        owned.add(sku);
        return RESULT_OK;
    }
}

// Stand-in for the Play Billing Library (not served here): there is no store, so the user owns no
// purchase unless a test's own call to setPurchases gives one.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    private static List<Purchase> ownedPurchases = new ArrayList<>();

    /** For tests only: the purchases the user owns from now on. */
    public static void setPurchases(Purchase... purchases) {
        ownedPurchases = new ArrayList<>(Arrays.asList(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /** No purchase can be made here, so the listener is never told of one. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /** The stand-in is always reachable: set-up ends at once with response code 0 (OK). */
    public void startConnection(BillingClientStateListener listener) {
        // Called synchronously inside startConnection, whereas the real client reports set-up
        // later, asynchronously.
        listener.onBillingSetupFinished(0);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, new ArrayList<>(ownedPurchases));
    }
}

// Stand-in for the store's in-app billing service, which is not rebuilt here. It answers unpaid:
// nothing is owned and every purchase ends unpaid, unless a test's own call to setOwned has set
// the product owned.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {
    /** Hears how a purchase ended: whether the product is owned now. */
    public interface PurchaseListener {
        void onPurchaseFinished(boolean owned);
    }

    private static final Set<String> ownedProducts = new HashSet<>();

    private StoreBilling() {
    }

    public static synchronized boolean isOwned(String productId) {
        return ownedProducts.contains(productId);
    }

    /** For tests only: sets the product owned or not, as the store would after a payment. */
    public static synchronized void setOwned(String productId, boolean owned) {
        if (owned) {
            ownedProducts.add(productId);
        } else {
            ownedProducts.remove(productId);
        }
    }

    /** Starts a purchase; the listener hears, on the main thread, whether the product is owned. */
    public static void purchase(String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(isOwned(productId)));
    }
}

// Stand-in for Google Play billing (not the real service): every purchase answers "not paid", as if
// the user cancelled, unless a test's own call approves the next one.
package com.google.android.play.billing;

import android.app.Activity;

public final class GooglePlayBilling {

    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onCanceled();
    }

    private static String approvedToken;

    /**
     * For tests only: the next purchase is paid, with this purchase token.
     */
    public static void approveNextPurchase(String purchaseToken) {
        approvedToken = purchaseToken;
    }

    public static void purchase(Activity activity, String productId, String orderId, PurchaseListener listener) {
        String token = approvedToken;
        approvedToken = null;
        if (token == null) {
            listener.onCanceled();
        } else {
            listener.onPurchased(token);
        }
    }
}

package ru.pelvaFen.util;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

/**
 * The app's helper for Google Play's in-app billing. A purchase goes to the billing service; where
 * there is none (no Google Play, as in this build) every purchase answers unpaid.
 */
public class IabHelper {
    /**
     * These are billing response codes; only 0 counts as paid.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Google Play's billing service; none here. */
    private static BillingService sBillingService;

    /** Readies the helper; the billing service is looked for at each purchase. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup always succeeds at once; a missing service shows only when a purchase is made.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /** Buys the subscription sku and reports the result, with the purchased sku when it is paid. */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        if (sBillingService == null) {
            // The listener always hears back, even with no service, and gets a null sku.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
            return;
        }
        // Any code but 0 is a failure, and the listener then gets a null sku.
        IabResult result = new IabResult(sBillingService.buy(sku));
        listener.onIabPurchaseFinished(result, result.isSuccess() ? sku : null);
    }

    /** Only a test sets a billing service; null takes it away again. */
    @VisibleForTesting
    public static void setBillingServiceForTest(BillingService service) {
        // Static, so the service applies to every IabHelper until it is set back to null.
        sBillingService = service;
    }

    /** A billing service: answers a purchase with a billing response code. */
    public interface BillingService {
        int buy(String sku);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    /** A billing response code. */
    public static class IabResult {
        private final int mResponse;

        public IabResult(int response) {
            mResponse = response;
        }

        public boolean isSuccess() {
            return mResponse == BILLING_RESPONSE_RESULT_OK;
        }
    }
}

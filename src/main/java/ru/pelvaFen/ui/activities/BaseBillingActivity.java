package ru.pelvaFen.ui.activities;

import ru.pelvaFen.util.IabHelper;

/**
 * A screen that sells the app's subscription: it holds the billing helper and connects it.
 */
public class BaseBillingActivity extends BaseActivity {
    private final IabHelper mIabHelper = new IabHelper();

    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    /** Sets the billing helper up; listener hears whether purchases can start. */
    public void connect(IabHelper.OnIabSetupFinishedListener listener) {
        mIabHelper.startSetup(listener);
    }
}

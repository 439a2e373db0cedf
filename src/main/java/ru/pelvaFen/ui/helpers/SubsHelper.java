package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;

/**
 * The state of the no-ads subscription.
 */
public class SubsHelper {

    /** 1 once the subscription is paid: the banners stay away (AdsController). */
    public static void setSubscritionPro(int status) {
        // Sets only the field; this method saves nothing.
        FonApplication.SUBSCRIBED_STATUS = status;
    }
}

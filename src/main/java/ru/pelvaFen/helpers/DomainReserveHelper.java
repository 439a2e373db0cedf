package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.FonApplication;

/**
 * Counts failed image loads in a row; after MAX_ERRORS of them downloads go to the server's reserve
 * hosts (FonApplication.mReserv), one after the other.
 */
public class DomainReserveHelper {
    private static final int MAX_ERRORS = 3;
    private static DomainReserveHelper sInstance;

    private int mErrors;
    /**
     * -1 so the first getNextDomainIndex returns 0.
     */
    private int mIndex = -1;

    public static synchronized DomainReserveHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DomainReserveHelper();
        }
        return sInstance;
    }

    public synchronized void trackError() {
        mErrors++;
    }

    public synchronized void reset() {
        mErrors = 0;
    }

    public synchronized boolean needSupportDomain() {
        return mErrors >= MAX_ERRORS && FonApplication.mReserv != null && FonApplication.mReserv.getDown() != null
                && FonApplication.mReserv.getDown().length > 0;
    }

    public synchronized int getNextDomainIndex() {
        // Wraps round: with 3 hosts it gives 0, 1, 2, 0, ... It reads mReserv's list without a
        // check, so call it only while needSupportDomain() is true.
        mIndex = (mIndex + 1) % FonApplication.mReserv.getDown().length;
        return mIndex;
    }
}

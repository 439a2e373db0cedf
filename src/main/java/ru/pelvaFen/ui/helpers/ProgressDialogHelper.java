package ru.pelvaFen.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one "please wait" spinner dialog at a time and takes it away again.
 */
public class ProgressDialogHelper {
    private ProgressDialog mDialog;

    public void show(Context context, String text, boolean cancelable) {
        // Closes any earlier spinner first, so at most one is open.
        dismiss();
        mDialog = ProgressDialog.show(context, null, text, true, cancelable);
    }

    public void dismiss() {
        if (mDialog != null) {
            // The window may already be gone with the activity that showed it
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so the next call doesn't try the same dialog
            // again.
            mDialog = null;
        }
    }
}

/*
 * Shows a download dialog with a progress bar and one text line built from a percentage and a
 * resolution. Callers may call setCalculatedResolution, setResolution and update before or after
 * the dialog's views exist. Each setter stores its value and calls showProgress, which draws only
 * once onCreateDialog has found the views. onCreateDialog also draws the stored state once. The
 * Cancel button cancels the dialog, so it reaches onCancel like any other cancel, and onCancel
 * tells the listener true.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * Progress of a picture's download: bytes read, the resolution asked for and the one the server
 * sends. Cancelling it tells the cancel listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    public interface ICancelListener {
        void cancel(boolean canceled);
    }

    private ICancelListener mICancelListener;
    private ProgressBar mProgress;
    private TextView mText;
    private String mCalculatedResolution = "";
    private String mResolution = "";
    private int mPercent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        mProgress = view.findViewById(R.id.progress);
        mText = view.findViewById(R.id.text);
        showProgress();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.waiting)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mICancelListener != null) {
            mICancelListener.cancel(true);
        }
    }

    public void setICancelListener(ICancelListener listener) {
        mICancelListener = listener;
    }

    /** The resolution this screen asks for, "WxH". */
    public void setCalculatedResolution(String resolution) {
        mCalculatedResolution = resolution;
        showProgress();
    }

    /** The resolution the server sends, "WxH". */
    public void setResolution(String resolution) {
        mResolution = resolution;
        showProgress();
    }

    public void update(long allSize, long currentSize) {
        // The product is taken in long before dividing, so 512 of 2048 bytes gives 51200 / 2048 =
        // 25. A zero or negative total shows 0 instead of dividing by zero.
        mPercent = allSize > 0 ? (int) (currentSize * 100 / allSize) : 0;
        showProgress();
    }

    private void showProgress() {
        // mText and mProgress are both set only in onCreateDialog, so checking one of them covers
        // both.
        if (mText == null) {
            return;
        }
        mProgress.setProgress(mPercent);
        // An empty resolution means it is not known yet, so the server's resolution wins over the
        // calculated one once setResolution has given it.
        mText.setText(getString(R.string.download_progress, mPercent,
                mResolution.isEmpty() ? mCalculatedResolution : mResolution));
    }
}

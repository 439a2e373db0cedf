/*
 * A dialog with a five-star RatingBar in whole-star steps, preset to the rating RateHelper holds
 * for the image's sid. The image and the mode travel in the arguments, so getInstance is the way
 * to build it and both survive the fragment being recreated. Yes stores a nonzero rating through
 * RateHelper and then tells the RateListener. Cancel does nothing.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import ru.pelvaFen.R;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;

/**
 * Asks the user to rate an image with one to five stars. Mode 1 is for an image others have voted
 * on and shows its rating; mode 0 is for one nobody has.
 */
public class RateDialogFragment extends DialogFragment {

    public interface RateListener {
        void rated(ImgObj img);
    }

    private RateListener mRateListener;

    public static RateDialogFragment getInstance(ImgObj img, int mode) {
        Bundle args = new Bundle();
        args.putParcelable("img", img);
        args.putInt("mode", mode);
        RateDialogFragment fragment = new RateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setRateListener(RateListener rateListener) {
        mRateListener = rateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImgObj img = requireArguments().getParcelable("img");
        RatingBar bar = new RatingBar(requireActivity());
        bar.setNumStars(5);
        bar.setStepSize(1f);
        bar.setRating(RateHelper.getRate(img.getSid()));
        // Mode 1 formats the image's top value with one decimal under Locale.US, so 3.46 reads
        // "3.5" with a dot whatever the device language is. Any other mode shows the first-rating
        // text.
        String message = requireArguments().getInt("mode") == 1
                ? getString(R.string.rate_current, String.format(Locale.US, "%.1f", img.getTop()))
                : getString(R.string.rate_first);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.rate_title)
                .setMessage(message)
                .setView(bar)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Zero stars means nothing was picked, so nothing is stored and the listener
                    // is not told.
                    if (bar.getRating() > 0) {
                        RateHelper.setRate(img.getSid(), bar.getRating());
                        if (mRateListener != null) {
                            mRateListener.rated(img);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * The help of a settings block; its tag is the id name of the tapped help icon.
 */
public class HelpDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null tag becomes "null", which matches neither id below and falls to the general
        // setting help.
        String tag = String.valueOf(getTag());
        int text = tag.equals("help_interval") ? R.string.autowall_help_interval
                : tag.equals("help_service") ? R.string.autowall_help_service : R.string.autowall_help_setting;
        return new AlertDialog.Builder(requireContext())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Confirms deleting the account in a dark dialog. On Delete, deleteUser loads the stored User and
 * sends the delete request with its email, its auch value and the application's identificator.
 * Depending on the answer, it either logs out locally and shows a toast, shows the server's
 * message, or shows a no-connection toast. Everything runs on the application context captured
 * when the dialog is created.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.widgets.CustomToast;

/**
 * Asks whether to delete the signed-in account; yes deletes it on the server and forgets it here.
 */
public class deleteUserDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is taken because the network callback can arrive after this
        // dialog and its activity are gone.
        Context context = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext(), R.style.DialogDarkStyle)
                .setMessage(R.string.settings_delete_account_ask)
                .setPositiveButton(R.string.delete, (dialog, which) -> deleteUser(context))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private static void deleteUser(Context context) {
        User user = User.load(context);
        // With no stored user there is nothing to delete, so no request is sent and no toast is
        // shown.
        if (user == null) {
            return;
        }
        HttpHelper.getInstance().getHttpService().deleteUser(HttpHelper.DELETE, user.getEmail(), user.getAuch(),
                FonApplication.getInstance().getIdentificator(), new Callback<LoginRes>() {
                    @Override
                    public void success(LoginRes loginRes, Response response) {
                        // A response can arrive yet still refuse the deletion, so only isSuccess
                        // clears the local user; otherwise the server's text is shown.
                        if (loginRes.isSuccess()) {
                            User.logout(context);
                            CustomToast.makeText(context, context.getString(R.string.settings_account_deleted), Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeText(context, loginRes.getMass(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CustomToast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

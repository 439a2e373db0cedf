/*
 * Runs the password-recovery screen, where the user enters an email and the answer to a captcha
 * image. CaptchaHelper loads the image and reports it to mCaptchaListener, which stores the
 * expected numeric answer in mCaptchaValue. Pressing the button checks connectivity, validates the
 * email and then the captcha locally, and sends a forgotPassword request through HttpHelper. A
 * successful server reply is passed to the host through the listener captured in onAttach, and
 * other outcomes appear as toasts. Text watchers are attached on the first submit, so the fields
 * re-validate as the user types from then on.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.CaptchaHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.interfaces.IForgotPasswordListener;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.Validator;
import ru.pelvaFen.ui.widgets.CustomToast;

public class ForgotPasswordFragment extends BaseFragment {

    View mRootView;
    EditText mEtEmail;
    TextInputLayout mTLEmail;
    EditText mEtCaptcha;
    TextInputLayout mTLCaptcha;
    ImageView mIvCaptcha;
    Button mBtnForgot;

    private IForgotPasswordListener mIForgotPasswordListener;

    CaptchaHelper mCaptchaHelper;

    private int mCaptchaValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement IForgotPasswordListener, and a failed cast is
            // rethrown as IllegalArgumentException, so the fragment cannot attach to any other
            // host.
            mIForgotPasswordListener = (IForgotPasswordListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Object should be implement IRegisterListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_forgot_pass, container, false);
        mEtEmail = rootView.findViewById(R.id.et_email);
        mTLEmail = rootView.findViewById(R.id.et_email_input_layout);
        mIvCaptcha = rootView.findViewById(R.id.im_captcha);
        mEtCaptcha= rootView.findViewById(R.id.et_captcha);
        mTLCaptcha = rootView.findViewById(R.id.et_captcha_input_layout);
        // mRootView is the child with id root inside the inflated layout, not the returned
        // rootView, and is used only for the click-swallowing listener.
        mRootView = rootView.findViewById(R.id.root);
        mBtnForgot = rootView.findViewById(R.id.btn_forgot_password);

        mCaptchaHelper = new CaptchaHelper();
        // setup must run after every findViewById above, because it attaches listeners to those
        // views and starts the first captcha load.
        setup();
        return rootView;
    }

    private void setup() {
        mRootView.setOnClickListener((v) -> {
            // Swallows clicks on the background
        });
        // The listener is registered before loadCaptcha so the result of this load reaches
        // mCaptchaListener.
        mCaptchaHelper.setListener(mCaptchaListener);
        mCaptchaHelper.loadCaptcha();
        mBtnForgot.setOnClickListener((v) -> {
            restorePassword();
        });
        mIvCaptcha.setOnClickListener((v) -> {
            reloadCaptcha();
        });
    }

    /**
     * Fetches a new captcha image and answer and attaches a watcher to the captcha field; called
     * when the image is tapped and when validate rejects the captcha.
     */
    private void reloadCaptcha() {
        mCaptchaHelper.setListener(mCaptchaListener);
        mCaptchaHelper.loadCaptcha();
        mEtCaptcha.addTextChangedListener(new TextWatcheEditText(mEtCaptcha));
    }

    /**
     * On success the image and the expected answer are replaced together, so validateCaptcha
     * always compares against the captcha currently shown; on failure both keep their previous
     * values.
     */
    CaptchaHelper.CaptchaListener mCaptchaListener = new CaptchaHelper.CaptchaListener() {
        @Override
        public void success(Bitmap captcha, int captchaValue) {
            mIvCaptcha.setImageBitmap(captcha);
            mCaptchaValue = captchaValue;
        }

        @Override
        public void fail() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches each text change to the validator matching the watched view's id; only
     * onTextChanged does anything.
     */
    private class TextWatcheEditText implements TextWatcher {

        private final EditText editText;

        public TextWatcheEditText(EditText e) {
            editText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Views with any other id are ignored.
            switch (editText.getId()) {
                case R.id.et_email:
                    validateEmail();
                    break;
                case R.id.et_captcha:
                    validateCaptcha();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The input must equal String.valueOf(mCaptchaValue) exactly: for a value of 42, "42" passes
     * but "042" or " 42" fail with the wrong-captcha error.
     */
    private boolean validateCaptcha() {
        mTLCaptcha.setErrorEnabled(false);
        String captcha = mEtCaptcha.getEditableText().toString();
        if (TextUtils.isEmpty(captcha)) {
            showError(mTLCaptcha, getString(R.string.error_empty_captcha));
            return false;
        } else if (!captcha.equals(String.valueOf(mCaptchaValue))) {
            showError(mTLCaptcha, getString(R.string.error_wrong_captcha));
            return false;
        } else {
            hideError(mTLCaptcha);
            return true;
        }
    }

    /**
     * The empty check runs first, so an empty field shows the empty-email message rather than the
     * invalid-email one.
     */
    private boolean validateEmail() {
        mTLEmail.setErrorEnabled(false);
        String email = mEtEmail.getEditableText().toString();
        if (TextUtils.isEmpty(email)) {
            showError(mTLEmail, getString(R.string.error_empty_email));
            return false;
        } else if (!Validator.isEmailValid(email)) {
            showError(mTLEmail, getString(R.string.error_invalid_email));
            return false;
        } else {
            hideError(mTLEmail);
            return true;
        }
    }

    private void showError(TextInputLayout textInputLayout, String message){
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(message);
    }

    private void hideError(TextInputLayout textInputLayout){
        textInputLayout.setErrorEnabled(false);
        // Besides disabling the error, this clears its text, so no stale message reappears if the
        // error is enabled again.
        textInputLayout.setError("");
    }

    /**
     * The email is checked first, so when it fails the captcha is neither checked nor reloaded. A
     * rejected captcha loads a fresh image, so the user's next attempt is compared against the new
     * answer.
     */
    private boolean validate() {
        if (!validateEmail()) return false;
        if (!validateCaptcha()) {
            reloadCaptcha();
            return false;
        }
        return true;
    }

    public void restorePassword() {

        // Live validation starts only from the first submit attempt, so an untouched form shows no
        // errors.
        mEtEmail.addTextChangedListener(new TextWatcheEditText(mEtEmail));
        mEtCaptcha.addTextChangedListener(new TextWatcheEditText(mEtCaptcha));

        // Without a connection the method shows a toast and returns before any validation or
        // request.
        if (!NetworkUtils.isInternetConnection(getActivity())) {
            try {
                CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (!validate()) {
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) ((MainActivity) getActivity()).hideKeyboard();
            String mail = mEtEmail.getEditableText().toString();
            // The text has already matched String.valueOf(mCaptchaValue), so it parses back to
            // that same int, for example "42" to 42.
            int capt = Integer.parseInt(mEtCaptcha.getEditableText().toString());
            // The request is asynchronous. The callback later runs success for a parsed LoginRes,
            // or failure for a RetrofitError.
            HttpHelper.getInstance().getHttpService().forgotPassword(
                    HttpHelper.PASS,
                    mail,
                    capt,
                    FonApplication.getInstance().getIdentificator(),
                    FonApplication.Lang,
                    new Callback<LoginRes>() {
                        @Override
                        public void success(LoginRes res, Response response) {
                            // The host is notified only when the server reports success, and only
                            // if a listener was captured in onAttach.
                            if (res.isSuccess()) {
                                if (mIForgotPasswordListener != null) {
                                    mIForgotPasswordListener.onForgotPasswordSuccess();
                                }
                            } else {
                                // The server's own message is shown when present; otherwise the
                                // generic error string is used.
                                if (!TextUtils.isEmpty(res.getMass())) {
                                    try {
                                        CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), res.getMass(), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            try {
                                // Any exception raised while building or showing the toast,
                                // including one from getString, is caught and printed here instead
                                // of propagating out of the callback.
                                CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}

/*
 * Checks the forgot-password screen reached from the side menu's login box. A captcha image loads
 * from the ServerRule server, and a tap on the image loads another. Empty or malformed e-mails and
 * empty or wrong captchas show field errors, with a new captcha loaded after captcha mistakes. A
 * correct code with a known e-mail shows the check-mail toast and closes the screen. The server's
 * set of issued codes shows which codes were used.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by open, which every test calls first, so the helpers can read views from it.
     */
    private MainActivity mActivity;

    /** Taps the side menu's login box, shown while no user is signed in, and waits for the captcha. */
    private void open() {
        mActivity = ScreenHelper.startMain();
        View box = mActivity.findViewById(R.id.box_login);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        ScreenHelper.await(() -> captcha() != null);
    }

    private Bitmap captcha() {
        ImageView image = mActivity.findViewById(R.id.im_captcha);
        // Null until both the view and its drawable exist. Captchas are compared by Bitmap
        // identity, so any new image counts as a reload.
        return image == null || image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The one code the server has issued and not yet seen used. */
    private String code() {
        Set<String> codes = server.server().captchas();
        // Exactly one code must be pending, or the assertion stops the test.
        assertEquals(1, codes.size());
        return codes.iterator().next();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /** Taps the button; a mistake shows under its field, a mistaken captcha is followed by a new one. */
    private void send(int layout, int error, boolean reloads) {
        Bitmap before = captcha();
        mActivity.findViewById(R.id.btn_forgot_password).performClick();
        // The error is read from the field's input layout, not from a toast.
        assertEquals(mActivity.getString(error), ((TextInputLayout) mActivity.findViewById(layout)).getError().toString());
        if (reloads) {
            ScreenHelper.await(() -> captcha() != before);
        }
    }

    @Test
    public void theCaptchaLoadsAndATapLoadsANewOne() {
        open();
        Bitmap first = captcha();
        String code = code();

        mActivity.findViewById(R.id.im_captcha).performClick();
        ScreenHelper.await(() -> captcha() != first);
        Set<String> codes = server.server().captchas();
        assertEquals(2, codes.size());
        // The first code stays issued alongside the new one after the reload.
        assertTrue(codes.contains(code));
    }

    @Test
    public void aKnownEmailWithTheRightCaptchaRestoresThePassword() {
        open();
        type(R.id.et_email, "user@example.org");
        type(R.id.et_captcha, code());
        mActivity.findViewById(R.id.btn_forgot_password).performClick();

        ScreenHelper.await(() -> mActivity.getString(R.string.forgot_check_mail).equals(ShadowToast.getTextOfLatestToast()));
        // Using the code removes it from the server's set.
        assertTrue(server.server().captchas().isEmpty());
        // The screen closed: the grid shows again.
        assertNull(mActivity.findViewById(R.id.et_email));
    }

    @Test
    public void mistakesAreCaughtBeforeAnythingIsSent() {
        open();
        String code = code();
        send(R.id.et_email_input_layout, R.string.error_empty_email, false);
        type(R.id.et_email, "user.example.org");
        send(R.id.et_email_input_layout, R.string.error_invalid_email, false);
        // Neither e-mail mistake reached the server: the same single code is still pending.
        assertEquals(code, code());

        // An e-mail the server does not know: its message shows and the screen stays.
        type(R.id.et_email, "nobody@example.org");
        type(R.id.et_captcha, code);
        mActivity.findViewById(R.id.btn_forgot_password).performClick();
        ScreenHelper.await(() -> "No account has this e-mail".equals(ShadowToast.getTextOfLatestToast()));
        // Sending with a known code uses it up even when the e-mail is unknown.
        assertTrue(server.server().captchas().isEmpty());

        type(R.id.et_captcha, "");
        // Both captcha mistakes show a field error and still fetch a new captcha, hence reloads is
        // true here. The e-mail mistakes above passed false.
        send(R.id.et_captcha_input_layout, R.string.error_empty_captcha, true);
        type(R.id.et_captcha, "0");
        send(R.id.et_captcha_input_layout, R.string.error_wrong_captcha, true);
        // Both new captchas were loaded and neither was sent.
        assertEquals(2, server.server().captchas().size());
    }
}

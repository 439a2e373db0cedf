/*
 * Checks that a Warning fills a box holding an error_text TextView with the text for the current
 * FonApplication.Lang and its background and font colours, that it falls back to English and
 * default colours, and that it hides the box when there is no text. Each test changes the global
 * language. The field captured at construction keeps the earlier value, and the @After hook puts
 * it back so later tests see it unchanged.
 */
package ru.pelvaFen.net.entities;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

@RunWith(RobolectricTestRunner.class)
public class WarningTest {
    /**
     * Robolectric runs the activity through its lifecycle. It is the Context for the hand-built
     * views and for the colour resources read in the fallback test.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    /**
     * JUnit builds a new instance for each test, so this holds the language as it was before that
     * test changed it.
     */
    private final String lang = FonApplication.Lang;

    @After
    public void restoreLang() {
        FonApplication.Lang = lang;
    }

    private LinearLayout errorBox() {
        LinearLayout box = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(R.id.error_text);
        box.addView(text);
        return box;
    }

    /**
     * Throws ClassCastException, failing the test, if the background is not a plain colour
     * drawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void fillsTheBoxInTheAppLanguageWithItsColours() {
        Warning warning = new Warning();
        warning.en = "Server works";
        warning.ru = "Сервер работает";
        warning.ua = "Сервер працює";
        warning.bgColor = "#112233";
        warning.fontColor = "#445566";
        LinearLayout box = errorBox();
        // The code "uk" must select the ua field, so the language code and the field name differ
        // here.
        FonApplication.Lang = "uk";
        warning.updateUI(activity, box);
        TextView text = box.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Сервер працює", text.getText().toString());
        assertEquals(Color.parseColor("#112233"), background(box));
        assertEquals(Color.parseColor("#445566"), text.getCurrentTextColor());

        // The same Warning and box are used again, so the second call must replace the text the
        // first call wrote.
        FonApplication.Lang = "ru";
        warning.updateUI(activity, box);
        assertEquals("Сервер работает", text.getText().toString());
    }

    @Test
    public void fallsBackToEnglishAndDefaultColours() {
        Warning warning = new Warning();
        warning.en = "Maintenance";
        // An unparseable background colour and an unset font colour must both give the app's red
        // and white rather than an exception.
        warning.bgColor = "not a colour";
        LinearLayout box = errorBox();
        // No field exists for "de", so the English text is expected.
        FonApplication.Lang = "de";
        warning.updateUI(activity, box);
        TextView text = box.findViewById(R.id.error_text);
        assertEquals("Maintenance", text.getText().toString());
        assertEquals(activity.getColor(R.color.bg_error_red), background(box));
        assertEquals(activity.getColor(R.color.white), text.getCurrentTextColor());
    }

    @Test
    public void hiddenWithoutText() {
        LinearLayout box = errorBox();
        FonApplication.Lang = "ru";
        // With every text field unset, the box goes to GONE.
        new Warning().updateUI(activity, box);
        assertEquals(View.GONE, box.getVisibility());
    }
}

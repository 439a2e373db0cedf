/*
 * Checks that SpinnerAdapter reports its array's size and shows items in closed rows in white
 * text. When it is given a colour resource, it uses that colour for drop-down text over a
 * bar_indicatorDark background.
 */
package ru.pelvaFen.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.R;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheArrayInSpinnerRowsWithItsColours() {
        String[] data = {"One", "Two"};
        FrameLayout parent = new FrameLayout(context);
        SpinnerAdapter plain = new SpinnerAdapter(context, data);
        assertEquals(2, plain.getCount());
        assertEquals("One", plain.getItem(5));

        TextView row = (TextView) plain.getView(1, null, parent);
        assertEquals("Two", row.getText().toString());
        // Without a colour argument, the row text uses the white colour resource.
        assertEquals(context.getColor(R.color.white), row.getCurrentTextColor());

        SpinnerAdapter coloured = new SpinnerAdapter(context, data, R.color.accentDarkTheme);
        TextView dropDown = (TextView) coloured.getDropDownView(0, null, parent);
        assertEquals("One", dropDown.getText().toString());
        assertEquals(context.getColor(R.color.accentDarkTheme), dropDown.getCurrentTextColor());
        // The drop-down background is a plain ColorDrawable, so its colour can be read back and
        // compared with the resource.
        assertEquals(context.getColor(R.color.bar_indicatorDark), ((ColorDrawable) dropDown.getBackground()).getColor());
    }
}

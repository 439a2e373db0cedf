/*
 * Checks the splash screen under Robolectric. It first shows a text view reading Wallpapers and
 * starts nothing; once its delayed task runs, it starts MainActivity and finishes. A back press
 * during the splash starts nothing. After one click on the ch_splash box in SettingsActivity, a
 * new splash hands over to MainActivity during setup itself.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ru.pelvaFen.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // SettingsActivity keeps the screen size of the first test that opens it: SettingsActivityTest's.
    @Test
    @Config(qualifiers = "xhdpi")
    public void theSplashShowsForAMomentThenTheMainScreenAtOnceWithTheBoxOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView name = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Wallpapers", name.getText().toString());
        // Nothing is started until the looper's delayed tasks run, so the hand-off to the main
        // screen is posted with a delay rather than made at once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Runs every queued and delayed main-thread task, which fires the splash's pending start.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Back during the splash leaves the app.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Even after the delayed tasks run, nothing is started once back has been pressed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One click on the box changes the setting for later splashes. No looper run follows, so
        // the next splash must start MainActivity during setup alone.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.ch_splash).performClick();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

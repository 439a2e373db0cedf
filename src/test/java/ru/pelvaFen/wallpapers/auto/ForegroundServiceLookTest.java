/*
 * Checks that ForegroundServiceLook, once created, runs in the foreground with a notification and
 * changes the wallpaper on screen broadcasts according to two settings: on unlock
 * (ACTION_USER_PRESENT) or on screen off (ACTION_SCREEN_OFF). The source is a folder holding one
 * green picture, so any change shows as a green home wallpaper, and after the service is destroyed
 * a screen broadcast changes nothing.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.wallpapers.auto.AutoWallpapers.assertColour;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelvaFen.ShadowWallpapers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class ForegroundServiceLookTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theScreenEventChangesTheWallpaperWhileItsSettingIsOn() throws Exception {
        AutoWallpapers.oneFolderPicture(app, Color.GREEN);
        AutoWallpaperHelper.setUnlockChangeWall(app, true);
        ServiceController<ForegroundServiceLook> service = Robolectric.buildService(ForegroundServiceLook.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // With only the unlock setting on, screen off is ignored and the unlock broadcast makes
        // the change.
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(ShadowWallpapers.home);
        screen(Intent.ACTION_USER_PRESENT);
        assertColour(Color.GREEN, ShadowWallpapers.home);

        ShadowWallpapers.clear();
        AutoWallpaperHelper.setUnlockChangeWall(app, false);
        // Swapping the two settings swaps which broadcast acts: now unlock is ignored and screen
        // off makes the change.
        AutoWallpaperHelper.setLockChangeWall(app, true);
        screen(Intent.ACTION_USER_PRESENT);
        assertNull(ShadowWallpapers.home);
        screen(Intent.ACTION_SCREEN_OFF);
        assertColour(Color.GREEN, ShadowWallpapers.home);

        ShadowWallpapers.clear();
        service.destroy();
        // A screen-off after destroy must set nothing, so the service no longer reacts once
        // destroyed.
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(ShadowWallpapers.home);
    }

    private void screen(String action) {
        // The broadcast is delivered through the main looper, so the looper is idled to run the
        // receiver before the test reads the wallpapers.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

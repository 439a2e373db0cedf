package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.server.WallpaperServer;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SplashActivity;

/**
 * The app's start (README): the server stand-in on 127.0.0.1, the launcher (SplashActivity) under
 * Robolectric, then the main screen (MainActivity) it opens until the first section's images show,
 * and a screenshot in target/screen.png: the screen as it opens and, beside it, with the side menu
 * out.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; address() gives the one it got.
        WallpaperServer server = WallpaperServer.start(0);
        HttpHelper.setServer(RuntimeEnvironment.getApplication(), server.address());
        System.out.println("Server stand-in at " + server.address());
        // The launcher's SplashActivity, then the screen it opens.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's posted and delayed tasks, so the start it asks for has happened before
        // the next started activity is read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Built from the splash's own intent, so the main screen gets whatever extras the splash
        // put in it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView grid = ScreenHelper.grid(activity);
        ScreenHelper.await(() -> shown(grid));
        // The screen as it opens, and beside it with the side menu pulled out.
        View screen = activity.getWindow().getDecorView();
        // Twice the screen's width: the left half holds the screen as it opens, the right half the
        // screen with the menu out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth() * 2, screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // Moves the second draw into the right half.
        canvas.translate(screen.getWidth(), 0);
        screen.draw(canvas);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Every cell on screen shows its picture. */
    private static boolean shown(RecyclerView grid) {
        // An empty grid counts as not shown; otherwise the wait would end before any cell is laid
        // out.
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.image);
            if (image.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}

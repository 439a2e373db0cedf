/*
 * Checks that ImageLoaderService saves a full picture into the Downloaded folder and a big preview
 * into the favourites preview folder. ImageLoaderService.download only records a start intent on
 * the application. start() takes that intent from Robolectric's list of started services and
 * drives create and startCommand by hand. Completion is found by polling: for the full picture,
 * the gallery broadcast naming it, and for the preview, the service stopping itself.
 */
package ru.pelvaFen.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import ru.pelvaFen.ServerRule;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderServiceTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * The shadow of this application records the started services and sent broadcasts that the
     * helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ImageLoaderService start() {
        // getNextStartedService removes the oldest recorded intent, so each download call is
        // followed by exactly one start. startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(ImageLoaderService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    /** Whether the gallery was told of the file, which InstallImageHelper does once it is written. */
    private boolean scanned(String name) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The lock is held while iterating because the service thread may add a broadcast while
        // await is polling.
        synchronized (intents) {
            for (Intent intent : intents) {
                // Only the last path segment is matched, so a file of that name in any folder
                // counts.
                if (intent.getData() != null && intent.getData().getPath().endsWith("/" + name)) return true;
            }
        }
        return false;
    }

    @Test
    public void fullPicturesAndPreviewsLandInTheirFolders() throws IOException {
        ImageLoaderService.download(ImageLoaderService.DOWNLOADED, "107");
        start();
        ServerRule.await(() -> scanned("107.jpg"));
        // A positive length rules out an empty file passing the test.
        assertTrue(PathHelper.getDownloadedFolder().getFile("107.jpg").length() > 0);

        ImageLoaderService.download(ImageLoaderService.FAVORITE_PREVIEW_BIG, "103", String.format(Constants.PREVIEW_BIG_VERTICAL_URL, "103"));
        ImageLoaderService service = start();
        ServerRule.await(() -> shadowOf(service).isStoppedBySelf());
        byte[] jpeg = Files.readAllBytes(new File(PathHelper.getImagePreviewBigFavoriteDir(app), "103.jpg").toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A size of 720x1280 shows the vertical big preview was saved whole.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(1280, bounds.outHeight);
    }
}

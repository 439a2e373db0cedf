/*
 * Runs FileLoader.load against ServerRule's local server. A 200 JPEG must be written to the
 * destination with full progress reported and no descriptor left open. Any other answer must give
 * a null file and leave nothing on disk. The listener stores its results in array fields and sets
 * a flag, and load polls that flag with ServerRule.await, so every assertion reads results only
 * after fileLoaded has run. Native graphics mode lets BitmapFactory parse the real JPEG header.
 */
package ru.pelvaFen.net.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ru.pelvaFen.ServerRule;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileLoaderTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The test never creates the loaded folder itself.
     */
    private final File mDst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "loaded/preview.jpg");
    /**
     * [0] is the content length and [1] the bytes read so far, as of the latest read callback.
     */
    private final long[] mRead = new long[2];
    private final File[] mLoaded = new File[1];
    private boolean mDone;

    private void load(String url) {
        // This is reset on each call because the null test loads twice, and a stale true would end
        // the second wait at once.
        mDone = false;
        FileLoader.load(mDst, url, new FileLoader.IProcessListener() {
            @Override
            public void read(long contentLenght, long readingLenght) {
                mRead[0] = contentLenght;
                mRead[1] = readingLenght;
            }

            @Override
            public void fileLoaded(File file) {
                mLoaded[0] = file;
                mDone = true;
            }
        });
        // Only fileLoaded ends the wait; read callbacks alone never do.
        ServerRule.await(() -> mDone);
    }

    @Test
    public void aJpegIsWrittenWithItsProgress() throws IOException {
        load(String.format(Constants.PREVIEW_BIG_VERTICAL_URL, "101"));
        assertEquals(mDst, mLoaded[0]);
        // The total and the read count both equal the file size, so the last progress report
        // covered the whole body.
        assertEquals(mDst.length(), mRead[0]);
        assertEquals(mDst.length(), mRead[1]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is parsed, which gives the 720x1280 size without decoding pixels.
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(mDst.toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(1280, bounds.outHeight);
        assertFalse("the file is left open", isOpen(mDst));
    }

    /** Whether a descriptor of this process still points at file. */
    private static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a symlink to whatever an open descriptor of this
        // process refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The link targets are absolute resolved paths, so they are compared with the
                // canonical path rather than the raw one.
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) return true;
            } catch (IOException e) {
                // a descriptor closed meanwhile
            }
        }
        return false;
    }

    @Test
    public void anythingButA200JpegGivesNull() {
        for (String url : new String[]{HttpHelper.BASE_URL + "/sections", String.format(Constants.PREVIEW_BIG_VERTICAL_URL, "999")}) {
            load(url);
            assertNull(url, mLoaded[0]);
            // A failed load must leave no partial file at the destination.
            assertFalse(url, mDst.exists());
        }
    }
}

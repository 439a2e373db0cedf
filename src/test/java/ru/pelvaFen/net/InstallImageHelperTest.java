/*
 * Tests InstallImageHelper's downloads from the ServerRule server: into the downloads folder at
 * the stored screen size, cancelled part way through, into a picked folder given as a
 * DocumentFile, and in the synchronous form. download sets both listeners and starts an
 * asynchronous download. The tests then wait until mResult is set and compare the server's
 * download count before and after.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

import retrofit.client.Header;
import retrofit.client.Response;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class InstallImageHelperTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private InstallImageHelper helper;
    /**
     * The downloads folder from PathHelper, used as the target in two of the tests.
     */
    private final IFile folder = PathHelper.getDownloadedFolder();
    /**
     * A one-element array, so the anonymous listener can store the size it reports.
     */
    private final String[] mSize = new String[1];
    /** Null until the download ends, then whether it was cancelled ("success" when it succeeded). */
    private String mResult;

    /** Made once the app points at the server, since it keeps the download address it starts with. */
    @Before
    public void createHelper() {
        helper = new InstallImageHelper();
    }

    private void download(IFile dir, String id, boolean save) {
        helper.setProcessListener(new InstallImageHelper.IProcessListener() {
            @Override
            public void setImageSize(String size) {
                mSize[0] = size;
            }

            @Override
            public void read(long countBytes, long totalReadBytes) {
            }
        });
        helper.setListener(new InstallImageHelper.DownloadedImageListener() {
            @Override
            public void success() {
                mResult = "success";
            }

            @Override
            public void fail(boolean isCancel) {
                mResult = String.valueOf(isCancel);
            }
        });
        // The 1080x1920 passed here is not the size reported in the first test, which follows the
        // stored screen size instead.
        helper.downloadImage(app, false, "", id, dir, id + ".jpg", "down", 1080, 1920, true, save);
    }

    @Test
    public void thePictureAtTheChosenSizeLandsInTheFolder() {
        SettingsPref.setScreenWidth(app, 360);
        SettingsPref.setScreenHeight(app, 640);
        // The count before the download is kept, and the test expects exactly one more after it.
        int downloads = server.server().downloads("102");

        download(folder, "102", true);
        ServerRule.await(() -> mResult != null);
        assertEquals("success", mResult);
        assertEquals("360x640", mSize[0]);
        assertEquals(downloads + 1, server.server().downloads("102"));
        assertTrue(folder.getFile("102.jpg").length() > 0);
    }

    @Test
    public void cancelRemovesThePartialFileAndSaysSo() {
        download(folder, "101", true);
        // cancel comes straight after the start. fail then reports true, and the partial file is
        // gone.
        helper.cancel();
        ServerRule.await(() -> mResult != null);
        assertEquals("true", mResult);
        assertFalse(folder.getFile("101.jpg").exists());
    }

    @Test
    public void aPickedFolderGetsANewDocumentThatTheGalleryScans() {
        // With saveSaveFile off and save false, the file is written into the DocumentFile folder,
        // and its path is the only one passed to the media scanner.
        SettingsHelper.saveSaveFile(app, false);
        File dir = new File(app.getFilesDir(), "picked");
        dir.mkdirs();
        download(new DocFIle(DocumentFile.fromFile(dir)), "103", false);
        ServerRule.await(() -> mResult != null);
        assertEquals("success", mResult);
        File file = new File(dir, "103.jpg");
        assertTrue(file.length() > 0);
        assertEquals(Collections.singleton(file.getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void theSyncFormAnswersWithThePictureAndTheStatisticOnlyCounts() {
        int downloads = server.server().downloads("106");
        // The synchronous form returns the Response itself. Its Image-size header, matched without
        // regard to case, carries the requested 300x500.
        Response response = helper.downloadImageSync(app, "106", "down", 300, 500, false);
        assertEquals(200, response.getStatus());
        String size = null;
        for (Header header : response.getHeaders()) {
            if ("Image-size".equalsIgnoreCase(header.getName())) size = header.getValue();
        }
        assertEquals("300x500", size);

        // The statistic adds one more to the server's count on top of the synchronous download, so
        // the total rises by 2.
        helper.sendDownloadingImageStatistic("106", "down", 300, 500);
        ServerRule.await(() -> server.server().downloads("106") == downloads + 2);
    }
}

/*
 * Exercises the Downloaded section of MainActivity against the ServerRule test server, using
 * ScreenHelper's launch, menu, cell and wait helpers. Downloads are made either through a
 * preview's download button or by saving ImgObj rows marked downloaded, with matching empty files
 * in FonApplication.sPathFolder. The tests check that a cell opens SetWallActivity or a viewer
 * with a file-provider content URI, that likes toggle, and that rows keep their own files after
 * scrolling and reloading. They also check that a missing file drops its row and that, below
 * Android Q, a confirmed delete removes the file and the row. One test forces SDK_INT, and
 * restoreSdk resets it after each test.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadGridFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Captured before any test changes it, so restoreSdk can put back the real level after the
     * test that forces Android P.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // Writes the static final field by reflection, so a level forced by one test is not seen
        // by the tests after it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Downloads image 101 from its preview, then shows the Downloaded list. */
    private static RecyclerView downloaded(MainActivity main) {
        ScreenHelper.preview(main, 0).findViewById(R.id.download).performClick();
        // The save finishes later, so its toast is the signal that the file and the row are in
        // place.
        ScreenHelper.await(() -> "Saved to Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        ScreenHelper.choose(main, "Downloaded");
        // The menu badge counts the downloaded images: one after this single download.
        assertEquals("1", ScreenHelper.badge(main, "Downloaded"));
        return ScreenHelper.grid(main);
    }

    @Test
    public void aDownloadShowsOpensSetWallAndAViewerAndTogglesItsLike() {
        MainActivity main = ScreenHelper.startMain();
        RecyclerView list = downloaded(main);
        assertEquals(1, list.getAdapter().getItemCount());

        View cell = ScreenHelper.cell(list, 0);
        cell.performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallActivity.class.getName(), set.getComponent().getClassName());
        // The file is passed as a file-provider content URI under the fon folder, named by the
        // image's sid.
        assertEquals("content://ru.pelvaFen.fileprovider/external_files/fon/101.jpg", set.getData().toString());

        // From Android Q on the cell's button opens the picture in a viewer.
        assertEquals(View.GONE, cell.findViewById(R.id.btn_delete).getVisibility());
        cell.findViewById(R.id.btn_edit).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(set.getData(), view.getData());
        // Masking keeps only the read-grant bit, so the check holds whatever other flags the
        // viewer intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        cell.findViewById(R.id.tgl_favorite).performClick();
        assertTrue(LikeHelper.isLiked("101"));
        // The like is stored locally at once, while the Favourite badge updates later, hence the
        // wait.
        ScreenHelper.await(() -> "1".equals(ScreenHelper.badge(main, "Favourite")));
        cell.findViewById(R.id.tgl_favorite).performClick();
        assertFalse(LikeHelper.isLiked("101"));
    }

    /** The cell at position opens SetWallActivity with that downloaded file. */
    private static void opens(MainActivity main, RecyclerView list, int position, String sid) {
        ScreenHelper.cell(list, position).performClick();
        assertEquals("content://ru.pelvaFen.fileprovider/external_files/fon/" + sid + ".jpg",
                shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void eachRowOpensItsOwnFileAfterAScrollAndAReload() throws Exception {
        // 30 downloads, the newest first: row 29 holds d1.
        for (int i = 1; i <= 30; i++) {
            ImgObj image = new ImgObj();
            image.setSid("d" + i);
            image.setIs_downloaded(true);
            image.setUser();
            image.save();
            // Each row gets a file of the same name, even an empty one. The reload below drops d30
            // once its file is gone.
            assertTrue(new File(FonApplication.sPathFolder, "d" + i + ".jpg").createNewFile());
        }
        MainActivity main = ScreenHelper.startMain();
        ScreenHelper.choose(main, "Downloaded");
        RecyclerView list = ScreenHelper.grid(main);
        // Row 29 is bound before the rows above it.
        opens(main, list, 29, "d1");

        // d30's file goes; the reload's first row is d29.
        assertTrue(new File(FonApplication.sPathFolder, "d30.jpg").delete());
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The reload runs in the background, and the wait ends once d30's row is gone, leaving 29.
        ScreenHelper.await(() -> list.getAdapter().getItemCount() == 29);
        opens(main, list, 0, "d29");
    }

    @Test
    public void aFileGoneFromDiskIsDroppedWithTheNotFoundToast() {
        MainActivity main = ScreenHelper.startMain();
        RecyclerView list = downloaded(main);
        // Deleting the file after the list was loaded leaves a row whose file no longer exists.
        assertTrue(new File(FonApplication.sPathFolder, "101.jpg").delete());

        ScreenHelper.cell(list, 0).performClick();
        assertEquals("The file was not found. The wallpaper was not set", ShadowToast.getTextOfLatestToast());
        // The tap removes the row at once and starts no activity.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The list's re-check marks its row not downloaded: the menu no longer counts it.
        ScreenHelper.await(() -> "0".equals(ScreenHelper.badge(main, "Downloaded")));
    }

    @Test
    public void belowAndroidQTheDeleteButtonRemovesFileAndRowAfterTheDialog() {
        MainActivity main = ScreenHelper.startMain();
        // Forced after startMain, so MainActivity launched at the real level, while the download
        // and grid below see Android P.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        RecyclerView list = downloaded(main);
        // At Android P, the download asks for the write-storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        ScreenHelper.cell(list, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts the delete. Idling the looper runs the dialog's click handling, and
        // the wait covers the work that finishes later.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenHelper.await(() -> list.getAdapter().getItemCount() == 0);

        assertFalse(new File(FonApplication.sPathFolder, "101.jpg").exists());
        // The database row is kept but is no longer marked downloaded. executeSingle must find it,
        // or the next line fails.
        ImgObj row = new Select().from(ImgObj.class).where("sid = ?", "101").executeSingle();
        assertFalse(row.is_downloaded());
        // With its one row gone, the fragment shows its empty box.
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_frame).findViewById(R.id.empty_box).getVisibility());
        ScreenHelper.await(() -> "0".equals(ScreenHelper.badge(main, "Downloaded")));
    }
}

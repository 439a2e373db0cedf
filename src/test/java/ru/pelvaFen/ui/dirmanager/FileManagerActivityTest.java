/*
 * Drives FileManagerActivity over Robolectric's external storage directory and reads its list rows
 * and path label from the views. The start helper launches it with the mIsAbilityCreateFolder
 * extra and lets the main looper settle. The tap helper clicks a row by its shown name and settles
 * again, and createFolder fills in the dialog raised by the create button. The tests cover the
 * order of rows, moving into and out of folders, creating a folder, and returning the chosen path
 * as the selected_dir result.
 */
package ru.pelvaFen.ui.dirmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    /**
     * Each test creates its entries here, and the activity opens at this directory, as the first
     * path checks show.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Each call builds a fresh activity. Idling the main looper lets any work the activity posted
     * during setup finish before the views are read.
     */
    private FileManagerActivity start(boolean createFolder) {
        Intent intent = new Intent().putExtra("mIsAbilityCreateFolder", createFolder);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so every entry must fit on
     * screen. Each row is read as a single TextView.
     */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void tap(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A name missing from the rows gives index -1, for which getChildAt returns null, so the
        // click then fails with an exception.
        list.getChildAt(rows(activity).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownPath(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_folder)).getText().toString();
    }

    @Test
    public void browsesFoldersFirstThenFilesAndGoesUp() throws Exception {
        for (String dir : new String[]{"beta", "Alpha", "gamma/inner"}) {
            // mkdirs creates gamma and its inner folder in one call. It returns false when the
            // folder already exists, so these assertions also need the names to be new.
            assertTrue(new File(root, dir).mkdirs());
        }
        for (String file : new String[]{"b.txt", "A.txt"}) {
            assertTrue(new File(root, file).createNewFile());
        }
        FileManagerActivity activity = start(false);
        assertEquals(root.getPath(), shownPath(activity));
        // The parent entry comes first, then the folders, then the files, each group in name
        // order.
        assertEquals(Arrays.asList("..", "Alpha", "beta", "gamma", "A.txt", "b.txt"), rows(activity));

        // Tapping a file neither opens it nor changes the shown folder.
        tap(activity, "A.txt");
        assertEquals(root.getPath(), shownPath(activity));

        tap(activity, "gamma");
        assertEquals(new File(root, "gamma").getPath(), shownPath(activity));
        assertEquals(Arrays.asList("..", "inner"), rows(activity));

        tap(activity, "..");
        assertEquals(root.getPath(), shownPath(activity));

        // A folder gone since it was listed can't be read: only the way up is left
        assertTrue(new File(root, "beta").delete());
        // The row still points at the deleted folder, so tapping it moves there and lists only the
        // parent entry.
        tap(activity, "beta");
        assertEquals(new File(root, "beta").getPath(), shownPath(activity));
        assertEquals(Arrays.asList(".."), rows(activity));
    }

    @Test
    public void createsANewFolderAndOpensItButNotAnExistingOne() {
        assertTrue(new File(root, "Old").mkdirs());
        FileManagerActivity activity = start(true);

        // Old already exists, so creation fails with the not-created toast and the view stays at
        // the root.
        createFolder(activity, "Old");
        assertEquals("The folder was not created", ShadowToast.getTextOfLatestToast());
        assertEquals(root.getPath(), shownPath(activity));

        createFolder(activity, "New");
        assertEquals("The folder was created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "New").isDirectory());
        // A successful creation also moves the view into the new folder.
        assertEquals(new File(root, "New").getPath(), shownPath(activity));
    }

    /**
     * Opens the create dialog, types the name into the first child of the AlertDialog's custom
     * view area and presses OK. It then idles the looper so the result and its toast land before
     * the checks.
     */
    private static void createFolder(Activity activity, String name) {
        activity.findViewById(R.id.btn_create_folder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnsTheChosenFolderAsSelectedDir() {
        assertTrue(new File(root, "pick").mkdirs());
        FileManagerActivity activity = start(false);
        // Without the create-folder extra, the create button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_create_folder).getVisibility());

        tap(activity, "pick");
        // Selecting returns the folder currently shown, so tapping pick first makes it the current
        // one.
        activity.findViewById(R.id.btn_select_folder).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "pick").getPath(), shadowOf(activity).getResultIntent().getStringExtra("selected_dir"));
    }
}

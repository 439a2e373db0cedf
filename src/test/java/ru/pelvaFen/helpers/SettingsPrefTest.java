/*
 * Tests SettingsPref's stored settings under Robolectric: plain values written and read back, the
 * search language mapped to a spinner position, the first-start-after-update check, and the
 * settings that are off from Android Q onwards. Some tests change Build.VERSION.SDK_INT by
 * reflection, so the value read when the test is built is put back after each test.
 */
package ru.pelvaFen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import ru.pelvaFen.FonApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrefTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        // When unset, the wall type reads 0. The stored value is also read directly with
        // DataStoreEditor under set_wall_type.
        assertEquals(0, SettingsPref.getSetWallType(context));
        SettingsPref.setSetWallType(context, 2);
        SettingsPref.setBtnDownloadingPosition(context, true);
        SettingsPref.saveDeveloperLink(context, "https://example.org");
        SettingsPref.setCountDown(context, 7);
        assertEquals(2, new DataStoreEditor(context).getInt("set_wall_type", 0));
        assertTrue(SettingsPref.isBtnDownloadingPosition(context));
        assertEquals("https://example.org", SettingsPref.developerLink(context));
        assertEquals(7, SettingsPref.getCountDown(context));
    }

    @Test
    public void searchLanguageMapsToItsSpinnerPosition() {
        // Languages outside the table, such as zh, map to position 0, the same as en; UK maps to
        // 2.
        String[] langs = {"en", "ru", "UK", "pt", "de", "es", "fr", "it", "ja", "ko", "zh"};
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
        for (int i = 0; i < langs.length; i++) {
            SettingsPref.setDefSearchLang(context, langs[i]);
            assertEquals(langs[i], positions[i], new DataStoreEditor(context).getInt("search_lang_spinner_pos", -1));
        }
    }

    @Test
    public void firstStartAfterUpdateOnlyOncePerVersion() {
        assertTrue(SettingsPref.isFirstStartAfterUpdate(context));
        // The first check stores the current version, 346 here, so a second check returns false.
        // Storing the older 345 makes it return true again.
        assertEquals(346, SettingsPref.getOldVersion(context));
        assertFalse(SettingsPref.isFirstStartAfterUpdate(context));
        SettingsPref.setOldVersion(context, 345);
        assertTrue(SettingsPref.isFirstStartAfterUpdate(context));
    }

    @Test
    public void galleryAndCustomFolderAreOffFromAndroidQ() {
        // On the SDK these tests run on, the folder reads empty and the gallery reads off even
        // though both were stored. At P the stored values show through.
        SettingsPref.setCustomPathFolder(context, "/sdcard/walls");
        SettingsPref.setAddToGallery(context, true);
        assertEquals("", SettingsPref.getCustomPathFolder(context));
        assertFalse(SettingsPref.isAddToGallery(context));

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertEquals("/sdcard/walls", SettingsPref.getCustomPathFolder(context));
        assertTrue(SettingsPref.isAddToGallery(context));
        SettingsPref.setAddToGallery(context, false);
        assertFalse(SettingsPref.isAddToGallery(context));
    }

    @Test
    public void noMediaMarkerFollowsTheAddToGallerySetting() {
        File noMedia = new File(FonApplication.sPathFolder, ".nomedia");
        // The .nomedia marker in sPathFolder already exists before the test changes anything.
        assertTrue(noMedia.exists());

        // At P, checkStatusNoMedia removes the marker while adding to the gallery is on and puts
        // it back once that setting is off.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        SettingsPref.setAddToGallery(context, true);
        GalleryScan.checkStatusNoMedia();
        assertFalse(noMedia.exists());
        SettingsPref.setAddToGallery(context, false);
        GalleryScan.checkStatusNoMedia();
        assertTrue(noMedia.exists());
    }
}

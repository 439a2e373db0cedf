/*
 * Tests how ConfigHelper reads the market from the letters after the version number, the store
 * link prefix that follows from that market, and the stored pro, ads and app values.
 * FonApplication.mVersion is static, so each test's change to it is put back afterwards.
 */
package ru.pelvaFen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.FonApplication;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
    private final String mVersion = FonApplication.mVersion;

    @After
    public void restoreVersion() {
        FonApplication.mVersion = mVersion;
    }

    @Test
    public void marketComesFromTheVersionLetters() {
        // Each case is a version, then its market letter, then its link prefix. A version with no
        // letter gives g, and 5.7ha gives h, not a.
        String[][] cases = {{"5.7.4", "g", "market://details?id="}, {"5.7h", "h", "appmarket://details?id="},
                {"5.7a", "a", "amzn://apps/android?p="}, {"5.7s", "s", "market://details?id="},
                {"5.7n", "n", "market://details?id="}, {"5.7r", "r", "market://details?id="},
                {"5.7ha", "h", "appmarket://details?id="}};
        for (String[] c : cases) {
            FonApplication.mVersion = c[0];
            // The version is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ConfigHelper.getMarket());
            assertEquals(c[0], c[2], ConfigHelper.getLinkMarket());
        }
    }

    @Test
    public void proAndSubscribeNeedAStoredProAndAMarketThatAllowsThem() {
        assertFalse(ConfigHelper.isShowPRO());
        assertFalse(ConfigHelper.isShowSubscribe());
        ConfigHelper.setPro("ru.pelvaFen.pro");
        // An empty value does not overwrite the stored pro package.
        ConfigHelper.setPro("");
        assertEquals("ru.pelvaFen.pro", ConfigHelper.getPro());
        assertTrue(ConfigHelper.isShowPRO());
        assertTrue(ConfigHelper.isShowSubscribe());
        // Market n allows neither pro nor subscribe, even with a pro package stored.
        FonApplication.mVersion = "5.7n";
        assertFalse(ConfigHelper.isShowPRO());
        assertFalse(ConfigHelper.isShowSubscribe());
    }

    @Test
    public void adsDefaultByMarketUntilStored() {
        // Until a value is stored, the ads default is 0 for the default version and 1 for market
        // r.
        assertEquals(0, ConfigHelper.getAds());
        FonApplication.mVersion = "5.7r";
        assertEquals(1, ConfigHelper.getAds());
        ConfigHelper.setAds(0);
        assertEquals(0, ConfigHelper.getAds());
    }

    @Test
    public void storedAppValuesAndNewApp() {
        assertEquals("ru.pelvaFen", ConfigHelper.getAppRequest());
        ConfigHelper.setAppRequest("other.app");
        // A null does not replace the stored app.
        ConfigHelper.setAppRequest(null);
        assertEquals("other.app", ConfigHelper.getAppRequest());

        assertFalse(ConfigHelper.isNewApp());
        ConfigHelper.setNewAppRequest("new.app");
        assertTrue(ConfigHelper.isNewApp());
        // setNewAppOld clears the new-app flag, and it stays clear until another new app is set.
        ConfigHelper.setNewAppOld();
        assertFalse(ConfigHelper.isNewApp());
        ConfigHelper.setNewAppRequest("newer.app");
        assertTrue(ConfigHelper.isNewApp());
    }
}

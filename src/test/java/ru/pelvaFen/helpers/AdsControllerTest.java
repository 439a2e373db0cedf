/*
 * Tests how AdsController stores ad settings and how it decides whether to show a banner. A
 * receiver on the local broadcast manager counts ACTION_UPDATE_ADS broadcasts, so a test can wait
 * until the settings have been handled. The stored banner codes and states are then read through
 * DataStoreEditor and through the static fields of FonApplication. The ad fields of FonApplication
 * are static, so they are reset after each test.
 */
package ru.pelvaFen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.net.entities.AdsEntity;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataStoreEditor data = new DataStoreEditor(app);
    /**
     * Raised by the receiver and read by the await conditions. JUnit makes a new test instance for
     * each test, so the count starts at zero every time.
     */
    private int mUpdates;

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mUpdates++;
            }
        }, new IntentFilter(AdsController.ACTION_UPDATE_ADS));
    }

    @After
    public void resetAds() {
        FonApplication.AD_SHOW = 0;
        FonApplication.AD_STOP = 0;
        FonApplication.SUBSCRIBED_STATUS = 0;
        FonApplication.BANNER_CODE_LIST_ADS_ID = null;
        FonApplication.BANNER_CODE_PREVIEW_ADS_ID = null;
    }

    @Test
    public void loadStateAdsKeepsTheServersBanners() {
        // The banners come from the local server. The list banner is kept with its state on, and
        // the preview banner's code is stored under banner_code_install with its state off.
        AdsController.loadStateAds(app);
        ServerRule.await(() -> mUpdates == 1);
        assertEquals("list-banner-of-the-server", data.getString("banner_code_list", ""));
        assertTrue(data.getBoolean("banner_state_list", false));
        assertEquals("preview-banner-of-the-server", data.getString("banner_code_install", ""));
        assertFalse(data.getBoolean("banner_state_install", true));
        assertEquals("list-banner-of-the-server", FonApplication.BANNER_CODE_LIST_ADS_ID);
    }

    @Test
    public void handleAdsSettingsKeepsTheGatesAndOnlyTheBannersWithACode() {
        // Keys 1 and 3 carry a cod and key 2 does not; key 1's code ends up as the list banner id.
        HashMap<String, AdsEntity> settings = new Gson().fromJson(
                "{'1': {'cod': 'list', 'state': '1'}, '2': {'state': '1'}, '3': {'cod': 'other', 'state': '1'}}",
                new TypeToken<HashMap<String, AdsEntity>>() {}.getType());
        // The 2 and the 600 are kept unchanged as AD_SHOW and AD_STOP.
        AdsController.handleAdsSettings(app, settings, 2, 600);
        ServerRule.await(() -> mUpdates == 1);
        assertEquals(2, FonApplication.AD_SHOW);
        assertEquals(600, FonApplication.AD_STOP);
        assertEquals("list", FonApplication.BANNER_CODE_LIST_ADS_ID);
        assertTrue(data.getBoolean("banner_state_list", false));
        assertEquals("admob-banner-preview", FonApplication.BANNER_CODE_PREVIEW_ADS_ID);
        assertFalse(data.getBoolean("banner_state_install", false));
    }

    @Test
    public void theBannerNeedsItsStateTheSessionOrTimeGateAndNoSubscription() {
        AdsController ads = new AdsController(app, new FrameLayout(app), AdsController.SCREEN_LIST);
        // The session count reads 1 here, before the test sets it.
        assertEquals(1, FonApplication.mCountSessionApp);
        data.putBoolean("banner_state_list", true);
        FonApplication.AD_SHOW = 1;
        // With AD_SHOW at 1, the banner is refused in session 1 and shown in session 2.
        assertFalse(ads.isNeedShowBannerAdv());
        FonApplication.mCountSessionApp = 2;
        assertTrue(ads.isNeedShowBannerAdv());

        // Times are in seconds. With AD_STOP at 600, a start 500 s ago refuses the banner and a
        // start 600 s ago shows it, so the gate opens at exactly AD_STOP elapsed. A start time in
        // the future also shows it.
        long now = System.currentTimeMillis() / 1000;
        FonApplication.AD_STOP = 600;
        FonApplication.TIME_APP_RUNNING = now - 500;
        assertFalse(ads.isNeedShowBannerAdv());
        FonApplication.TIME_APP_RUNNING = now - 600;
        assertTrue(ads.isNeedShowBannerAdv());
        FonApplication.TIME_APP_RUNNING = now + 1000;
        assertTrue("a clock behind the server's opens the gate", ads.isNeedShowBannerAdv());

        // A subscription status of 1 hides the banner, while 2 does not.
        FonApplication.SUBSCRIBED_STATUS = 1;
        assertFalse(ads.isNeedShowBannerAdv());
        FonApplication.SUBSCRIBED_STATUS = 2;
        assertTrue(ads.isNeedShowBannerAdv());
        data.putBoolean("banner_state_list", false);
        assertFalse(ads.isNeedShowBannerAdv());
        data.putBoolean("banner_state_list", true);
        // A stored noads of 1 hides the banner even with the list state on.
        data.putInt("noads", 1);
        assertFalse(ads.isNeedShowBannerAdv());

        data.putInt("noads", 0);
        // Each screen reads its own state. With only banner_state_install on, the SCREEN_LIST
        // controller refuses the banner and a SCREEN_PREVIEW controller shows it.
        data.putBoolean("banner_state_list", false);
        data.putBoolean("banner_state_install", true);
        assertFalse(ads.isNeedShowBannerAdv());
        assertTrue(new AdsController(app, new FrameLayout(app), AdsController.SCREEN_PREVIEW).isNeedShowBannerAdv());
    }
}

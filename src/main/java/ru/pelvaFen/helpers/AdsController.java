/*
 * Chooses, stores and shows the banner ad for a list or preview screen. Ad settings arrive through
 * handleAdsSettings or from the ads endpoint via loadStateAds. Both write per-banner on/off flags
 * and unit codes to DataStoreEditor, copy the codes into FonApplication static fields through
 * fetchAdsId, and then send the local ACTION_UPDATE_ADS broadcast. Each instance is bound to one
 * container and one screen type; isNeedShowBannerAdv decides whether the banner is due, and
 * showOrHideAdsIfNeed either builds a new AdMob view into the container or clears it, reporting to
 * an optional IAdsListener. showYandexBanner is a separate static path for a Yandex banner that
 * adds the banner's height as another layout's bottom margin.
 */
package ru.pelvaFen.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.entities.AdsEntity;
import ru.pelvaFen.ui.utils.NetworkUtils;

public class AdsController {

    /**
     * Action of the in-process broadcast, sent once new ad settings are stored and fetchAdsId has
     * refreshed the cached codes.
     */
    public static final String ACTION_UPDATE_ADS = "ACTION_UPDATE_ADS";
    /**
     * Values of typeScreen tested by getUnitId and isNeedShowBannerAdv; defaultAdsCodes takes 1
     * and 2 instead.
     */
    public static final int SCREEN_LIST = 0;
    public static final int SCREEN_PREVIEW = 1;
    public static final int BANNER = 0;

    public static final String TAG = "AdsController";
    /**
     * The AdMob view currently in the container. Each show replaces it, and it stays non-null
     * after onDestroy.
     */
    private AdView mAdView;
    private final ViewGroup container;
    private final Context context;
    private IAdsListener mIAdsListener;
    private final int typeScreen;

    /**
     * On hide, changeState(false) is called. On the first layout of a new view, adsShow,
     * changeState(true) and loaded are called with the view height, and loaded is called again
     * when AdMob reports onAdLoaded. No method in this class calls failLoad.
     */
    public interface IAdsListener {
        void changeState(boolean show);

        void loaded(int height);

        void failLoad();

        void adsShow(int height);
    }

    public AdsController(Context context, ViewGroup container, int typeScreen) {
        this.container = container;
        this.context = context;
        this.typeScreen = typeScreen;
    }

    /**
     * Returns the built-in unit id for a screen: Yandex resources when the market is r or n or the
     * ads setting is 1, AdMob resources otherwise. Here 1 means list and 2 means preview; any
     * other value returns the empty string, which isNeedShowBannerAdv treats as having no unit.
     */
    public static String defaultAdsCodes(Context context, int typeScreen) {
        if (ConfigHelper.getMarket().equals("r") || ConfigHelper.getMarket().equals("n") || ConfigHelper.getAds() == 1) {
            if (typeScreen == 1) return context.getResources().getString(R.string.yandex_banner_list);
            else if (typeScreen == 2) return context.getResources().getString(R.string.yandex_banner_preview);
        } else {
            if (typeScreen == 1) return context.getResources().getString(R.string.admob_banner_list);
            else if (typeScreen == 2) return context.getResources().getString(R.string.admob_banner_preview);
        }
        return "";
    }


    /**
     * Copies the stored codes into FonApplication statics, falling back to the built-in codes when
     * nothing was stored, and loads the session and time gates ad_show and ad_stop, which are 0
     * when unset.
     */
    public static void fetchAdsId(Context context) {
        DataStoreEditor data = new DataStoreEditor(context);
        FonApplication.BANNER_CODE_LIST_ADS_ID = data.getString("banner_code_list", defaultAdsCodes(context, 1));
        FonApplication.BANNER_CODE_PREVIEW_ADS_ID = data.getString("banner_code_install", defaultAdsCodes(context, 2));
        FonApplication.AD_SHOW = data.getInt("ad_show", 0);
        FonApplication.AD_STOP = data.getInt("ad_stop", 0);
    }

    /**
     * show and stop are written first, even when settings is null. Map key 1 configures the list
     * banner and key 2 the preview banner, which is stored under the install keys; other keys are
     * ignored. Any exception is printed and swallowed, skipping the remaining entries and the
     * broadcast.
     */
    public static void handleAdsSettings(Context context, HashMap<String, AdsEntity> settings, int show, int stop) {
        DataStoreEditor data = new DataStoreEditor(context);
        data.putInt("ad_show", show);
        data.putInt("ad_stop", stop);
        try {
            if (settings != null) {
                if (settings.entrySet() != null) {
                    Iterator iterator = settings.entrySet().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            Map.Entry<String, AdsEntity> entry = (Map.Entry<String, AdsEntity>) iterator.next();
                            if (entry != null) {
                                if (entry.getValue() != null) {
                                    if (entry.getValue().getCod() != null) {
                                        // An entry whose code is null is skipped as a whole, state
                                        // included. An empty state or code leaves the stored value
                                        // unchanged, and the state counts as on only when it
                                        // equals 1, case-insensitively.
                                        if (entry.getKey().equals("1")) {
                                            if (!TextUtils.isEmpty(entry.getValue().getState()))
                                                data.putBoolean("banner_state_list", entry.getValue().getState().equalsIgnoreCase("1"));
                                            if (!TextUtils.isEmpty(entry.getValue().getCod()))
                                                data.putString("banner_code_list", entry.getValue().getCod());
                                        } else if (entry.getKey().equals("2")) {
                                            if (!TextUtils.isEmpty(entry.getValue().getState()))
                                                data.putBoolean("banner_state_install", entry.getValue().getState().equalsIgnoreCase("1"));
                                            if (!TextUtils.isEmpty(entry.getValue().getCod()))
                                                data.putString("banner_code_install", entry.getValue().getCod());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The cache refresh comes before the broadcast, so receivers already see the
                    // new codes in FonApplication.
                    if (context != null) {
                        fetchAdsId(context);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_ADS));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches ad settings from HttpHelper.API_ADS and stores them with the same keys and rules as
     * handleAdsSettings, but leaves ad_show and ad_stop untouched. Without a connection it returns
     * at once; a failed request is ignored, so previously stored settings stay in force.
     */
    public static void loadStateAds(final Context context) {
        if (!NetworkUtils.isInternetConnection(context))
            return;
        // Final, transient and static fields are left out of JSON mapping, and nulls are written
        // when serializing.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .serializeNulls()
                .create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(HttpHelper.API_ADS)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        // Lifts all StrictMode checks for the calling thread, so disk or network work on it is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpService.AdsService httpService = restAdapter.create(HttpService.AdsService.class);
        httpService.get(new Callback<HashMap<String, AdsEntity>>() {
            @Override
            public void success(HashMap<String, AdsEntity> settings, Response response) {
                try {
                    if (settings != null) {
                        if (settings.entrySet() != null) {
                            Iterator iterator = settings.entrySet().iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    Map.Entry<String, AdsEntity> entry = (Map.Entry<String, AdsEntity>) iterator.next();
                                    if (entry != null) {
                                        if (entry.getValue() != null) {
                                            if (entry.getValue().getCod() != null) {
                                                // A fresh editor is created for each entry that has
                                                // a code.
                                                DataStoreEditor data = new DataStoreEditor(context);
                                                if (entry.getKey().equals("1")) {
                                                    if (!TextUtils.isEmpty(entry.getValue().getState()))
                                                        data.putBoolean("banner_state_list", entry.getValue().getState().equalsIgnoreCase("1"));
                                                    if (!TextUtils.isEmpty(entry.getValue().getCod()))
                                                        data.putString("banner_code_list", entry.getValue().getCod());

                                                } else if (entry.getKey().equals("2")) {
                                                    if (!TextUtils.isEmpty(entry.getValue().getState())) {
                                                        data.putBoolean("banner_state_install", entry.getValue().getState().equalsIgnoreCase("1"));
                                                    }
                                                    if (!TextUtils.isEmpty(entry.getValue().getCod()))
                                                        data.putString("banner_code_install", entry.getValue().getCod());

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (context != null) {
                                fetchAdsId(context);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_ADS));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are dropped silently: nothing is stored, refreshed or broadcast.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Returns the list code for SCREEN_LIST and the preview code for any other type. The stored
     * value is read only while FonApplication.BANNER_CODE_LIST_ADS_ID is null, as it is before
     * fetchAdsId has run; after that the cached static for the screen is returned.
     */
    private String getUnitId() {
        DataStoreEditor data = new DataStoreEditor(context);
        if (typeScreen == SCREEN_LIST) {
            if (FonApplication.BANNER_CODE_LIST_ADS_ID == null) {
                return data.getString("banner_code_list", defaultAdsCodes(context, 1));
            } else {
                return FonApplication.BANNER_CODE_LIST_ADS_ID;
            }
        } else {
            if (FonApplication.BANNER_CODE_LIST_ADS_ID == null)
                return data.getString("banner_code_install", defaultAdsCodes(context, 2));
            else
                return FonApplication.BANNER_CODE_PREVIEW_ADS_ID;
        }
    }

    /**
     * Removes every child of the container, not just the ad view, then reports the hidden state.
     */
    private void hide() {
        if (container != null) container.removeAllViews();
        if (mIAdsListener != null) mIAdsListener.changeState(false);
    }

    /**
     * Destroys any previous AdView before creating the next, so at most one view owned by this
     * controller is live. The new view is already in the container and loading when the listeners
     * below are attached.
     */
    private void show() {
        if (mAdView != null) mAdView.destroy();
        mAdView = createAdsView();
        // One-shot: it removes itself on the first layout pass, so these three callbacks fire once
        // per created view, using the height measured by then.
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mAdView != null)
                    mAdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (mIAdsListener != null)
                    mIAdsListener.adsShow(mAdView.getHeight());
                if (mIAdsListener != null)
                    mIAdsListener.changeState(true);
                if (mIAdsListener != null)
                    mIAdsListener.loaded(mAdView.getHeight());
            }
        });

        // A second loaded call, made when AdMob finishes loading, passes the view height at that
        // moment.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mIAdsListener != null)
                    mIAdsListener.loaded(mAdView.getHeight());

            }
        });
    }

    /**
     * Builds the AdMob view, starts its request and makes it the only child of the container.
     * Tablets, as the isTablet resource says, get the fixed leaderboard size; phones get the
     * adaptive size from getAdSize. An OutOfMemoryError during load or insertion is printed, and
     * the view is returned anyway, possibly not attached.
     */
    private AdView createAdsView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(context);
        adView.setAdUnitId(getUnitId());
        Log.d("getUnitId", getUnitId());
        if (context.getResources().getBoolean(R.bool.isTablet))
            adView.setAdSize(AdSize.LEADERBOARD);
        else
            adView.setAdSize(getAdSize());

        try {
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(adView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return adView;
    }

    /**
     * The context must be an Activity or the cast throws. Example: 1080 px at density 2.625 gives
     * 411.43, truncated to an ad width of 411 dp.
     */
    private AdSize getAdSize() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Shows only when the ads setting is 0 (AdMob mode); with setting 1 the banner is hidden here
     * whatever isNeedShowBannerAdv returns.
     */
    public void showOrHideAdsIfNeed() {
        if (isNeedShowBannerAdv() && ConfigHelper.getAds() == 0) show();
        else hide();
    }

    /**
     * Hiding first makes the container and listener pass through the hidden state even when the ad
     * is shown again right after.
     */
    public void reloadAds() {
        hide();
        showOrHideAdsIfNeed();
    }

    public void setIAdsListener(IAdsListener iAdsListener) {
        mIAdsListener = iAdsListener;
    }


    /**
     * A stored noads value of 1 overrides every other rule and keeps the banner off.
     */
    public boolean isNeedShowBannerAdv() {
        DataStoreEditor data = new DataStoreEditor(container.getContext());
        int No_Ads = data.getInt("noads", 0);
        if (No_Ads == 1) {
            return false;
        }
        Log.d("BannerAdView", "NOADS " + data.getInt("noads", 0));
        // The list screen reads the list banner's state, the preview screen the preview banner's.
        boolean BANNER_STATE_LIST = data.getBoolean(typeScreen == SCREEN_LIST ? "banner_state_list" : "banner_state_install", false);
        Log.d("BannerAdView", "BANNER_STATE_LIST " + BANNER_STATE_LIST);
        boolean byTimeOrSession;
        Log.d("BannerAdView", "AD_STOP " + FonApplication.AD_STOP);
        // With AD_STOP 0 the gate counts sessions: AD_SHOW 3 needs a session count of 4 or more.
        // Otherwise it uses seconds since TIME_APP_RUNNING: with AD_STOP 60 and start 1000, now
        // 1030 gives 30 and stays closed, while now 1060 opens it. A clock more than AD_STOP
        // seconds before the start, say 930 (below 940), also opens it.
        if (FonApplication.AD_STOP == 0)
            byTimeOrSession = FonApplication.mCountSessionApp > FonApplication.AD_SHOW;
        else {
            byTimeOrSession = (System.currentTimeMillis() / 1000) - FonApplication.TIME_APP_RUNNING >= FonApplication.AD_STOP;
            if (System.currentTimeMillis() / 1000 < FonApplication.TIME_APP_RUNNING - FonApplication.AD_STOP)
                byTimeOrSession = true;

        }
        // Logs the session comparison even when the time gate decided.
        Log.d("BannerAdView", "byTimeOrSession " + (FonApplication.mCountSessionApp > FonApplication.AD_SHOW));
        Log.d("BannerAdView", "SUBSCRIBED_STATUS " + FonApplication.SUBSCRIBED_STATUS);
        Log.d("BannerAdView", "getUnitId " + getUnitId());
        // Shown only when the screen's banner flag is on, the session or time gate has passed and a
        // unit id exists; SUBSCRIBED_STATUS 1 then suppresses it, while 0 and any other value
        // allow it.
        if (!BANNER_STATE_LIST || !byTimeOrSession || TextUtils.isEmpty(getUnitId())) {
            Log.d("BannerAdView", "return false 2; " + BANNER_STATE_LIST + " " + byTimeOrSession + " " + getUnitId());
            return false;
        } else {
            if (FonApplication.SUBSCRIBED_STATUS == 0) {
                Log.d("BannerAdView", "return true;");
                return true;
            }
            else if (FonApplication.SUBSCRIBED_STATUS == 1) {
                Log.d("BannerAdView", "return false;");
                return false;
            }
            else {
                Log.d("BannerAdView", "return true 2;");
                return true;
            }
        }
    }

    /**
     * onResume and onPause forward the host's lifecycle to the current AdMob view and do nothing
     * before show has run.
     */
    public void onResume() {
        if (mAdView != null) mAdView.resume();
    }

    public void onPause() {
        if (mAdView != null) mAdView.pause();
    }

    /**
     * Destroys and hides the view but keeps the reference, so a later show destroys it again; any
     * exception is printed and swallowed.
     */
    public void onDestroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a Yandex banner. When it loads, a runnable posted for 500 ms later sets llInterface's
     * bottom margin to the banner height read at that time. llInterface's layout params must be
     * MarginLayoutParams or the runnable throws; a null llInterface just skips the adjustment.
     * Load failures and other events are ignored, and exceptions from setup or loadAd are printed.
     */
    public static void showYandexBanner(BannerAdView bannerAdView, com.yandex.mobile.ads.common.AdRequest adRequest, LinearLayout llInterface) {

        try {
            bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("", "showYandexBanner: show");
                    if (llInterface != null)
                        bannerAdView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llInterface.getLayoutParams();
                                marginLayoutParams.bottomMargin = bannerAdView.getHeight();
                                llInterface.setLayoutParams(marginLayoutParams);
                                llInterface.requestLayout();
                            }
                        }, 500);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {
                }
            });
            bannerAdView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

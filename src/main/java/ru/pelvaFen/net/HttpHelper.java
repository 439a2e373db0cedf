package ru.pelvaFen.net;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.utils.Constants;
import ru.pelvaFen.utils.RequestInterceptor;

/**
 * The server's addresses and the one HttpService. The setting KEY_SERVER holds the server's address
 * (e.g. "http://127.0.0.1:8080"); while it is empty the app talks to its built-in hosts.
 */
public class HttpHelper {
    /**
     * This key is kept in DataStoreEditor; an empty value means the built-in hosts are used.
     */
    public static final String KEY_SERVER = "server_url";
    /** The account call's tip for a forgotten password. */
    public static final String PASS = "pass";
    /** The account call's tip for deleting the account. */
    public static final String DELETE = "del";

    /**
     * BASE_URL and API_ADS are rewritten by every useServer call, so they are read each time
     * rather than kept.
     */
    public static String BASE_URL;
    public static String API_ADS;
    /** The screen size image searches ask for; the settings screen refreshes it. */
    public static int mScreenWidth;
    public static int mScreenHeigth;

    private static HttpHelper sInstance;
    private final HttpService mHttpService;

    static {
        // This gives the addresses a value even before init runs.
        useServer("");
    }

    /** Reads the stored server address and screen size; the application calls it at start. */
    public static void init(Context context) {
        mScreenWidth = SettingsPref.getScreenWidth(context);
        mScreenHeigth = SettingsPref.getScreenHeight(context);
        useServer(new DataStoreEditor(context).getString(KEY_SERVER, ""));
    }

    /** Stores the server's address and points every address of the app at it. */
    public static void setServer(Context context, String address) {
        new DataStoreEditor(context).putString(KEY_SERVER, address);
        useServer(address);
    }

    private static synchronized void useServer(String address) {
        boolean own = !TextUtils.isEmpty(address);
        // "/api" is added after both the own address and the built-in one.
        BASE_URL = (own ? address : "https://wallapp.example") + "/api";
        API_ADS = BASE_URL + "/ads";
        Constants.setImageHost(own ? address : "https://d.imagehost.example");
        // The next getInstance builds an HttpService for the new BASE_URL. An HttpService already
        // handed out keeps the old address.
        sInstance = null;
    }

    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    private HttpHelper() {
        OkHttpClient client = new OkHttpClient();
        // Both connecting and reading give up after 30 seconds.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        mHttpService = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setClient(new OkClient(client))
                .setRequestInterceptor(new RequestInterceptor())
                .build()
                .create(HttpService.class);
    }

    public HttpService getHttpService() {
        return mHttpService;
    }
}

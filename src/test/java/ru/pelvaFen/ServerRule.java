package ru.pelvaFen;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.server.WallpaperServer;

/**
 * Starts the server stand-in on a free 127.0.0.1 port before each test and points the app's server
 * setting (HttpHelper.setServer) at it; stops it after.
 */
public class ServerRule extends ExternalResource {
    private WallpaperServer mServer;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port; address() reports the one it chose.
        mServer = WallpaperServer.start(0);
        // This has to come before the test starts the app, so its requests go to this server.
        HttpHelper.setServer(RuntimeEnvironment.getApplication(), mServer.address());
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Override
    protected void after() {
        // Each test stops its server, so the next test starts with a fresh one.
        mServer.stop();
        // The grids' Picasso belongs to this test's application: the next test can't shut it down.
        PicassoHelper.getInstance().shutdown();
    }

    public WallpaperServer server() {
        return mServer;
    }

    /** Runs the main looper until condition holds (AsyncTask, Retrofit and service work). */
    public static void await(BooleanSupplier condition) {
        // This is the same wait as ScreenHelper's, with the clock moving as it runs.
        ScreenHelper.await(condition);
    }
}

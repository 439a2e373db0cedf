/*
 * Tests CaptchaHelper.loadCaptcha against three targets: the ServerRule server, whose code must
 * then pass a forgotPassword request; an address that fails; and a second local HttpServer whose
 * Captcha header is not a number. The listener records its results in one-element arrays, so the
 * anonymous class can write them and the await conditions can read them.
 */
package ru.pelvaFen.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.net.responses.LoginRes;

@RunWith(RobolectricTestRunner.class)
public class CaptchaHelperTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Bitmap[] mBitmap = new Bitmap[1];
    private final int[] mCode = new int[1];
    private final boolean[] mFailed = new boolean[1];

    private CaptchaHelper helper() {
        CaptchaHelper helper = new CaptchaHelper();
        helper.setListener(new CaptchaHelper.CaptchaListener() {
            @Override
            public void success(Bitmap bitmap, int code) {
                mBitmap[0] = bitmap;
                mCode[0] = code;
            }

            @Override
            public void fail() {
                mFailed[0] = true;
            }
        });
        return helper;
    }

    @Test
    public void theDecodedCodeIsTheOneTheServerChecks() {
        helper().loadCaptcha();
        // Waiting for either outcome lets a failure end the wait too; the bitmap is then required.
        ServerRule.await(() -> mBitmap[0] != null || mFailed[0]);
        assertNotNull(mBitmap[0]);

        LoginRes[] res = new LoginRes[1];
        // The code reported by success is sent back to the server in a forgotPassword request, and
        // isSuccess shows that the server accepted it.
        HttpHelper.getInstance().getHttpService().forgotPassword(HttpHelper.PASS, "user@example.org", mCode[0], "install",
                "en", new Callback<LoginRes>() {
                    @Override
                    public void success(LoginRes loginRes, Response response) {
                        res[0] = loginRes;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        fail(error.toString());
                    }
                });
        ServerRule.await(() -> res[0] != null);
        assertTrue(res[0].isSuccess());
    }

    @Test
    public void aFailedRequestCallsFail() {
        // Port 1 on the loopback address is given so that the request fails and fail is called.
        HttpHelper.setServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        helper().loadCaptcha();
        ServerRule.await(() -> mFailed[0]);
    }

    @Test
    public void aCodeThatIsNoNumberCallsFail() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // The header holds the Base64 of the letters abc, which is not a number. A length of
            // -1 sends the response with no body.
            exchange.getResponseHeaders().add("Captcha", Base64.getEncoder().encodeToString("abc".getBytes(StandardCharsets.UTF_8)));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        try {
            HttpHelper.setServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.getAddress().getPort());
            helper().loadCaptcha();
            ServerRule.await(() -> mFailed[0]);
        } finally {
            // The second server is stopped even when the wait fails.
            other.stop(0);
        }
    }
}

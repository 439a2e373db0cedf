/*
 * Fetches a captcha image from the server and hands it, together with a number taken from a
 * response header, to an optional listener. loadCaptcha builds a Retrofit RestAdapter on
 * HttpHelper.BASE_URL and calls CaptchaService.getCaptcha asynchronously. The callback decodes the
 * header and the body and reports either success or fail.
 */
package ru.pelvaFen.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class CaptchaHelper {

    public static final String TAG = "CaptchaHelper";

    /**
     * Read when the callback runs, not when loadCaptcha is called. While it is null, results are
     * dropped.
     */
    private CaptchaListener listener;

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void loadCaptcha() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(HttpHelper.BASE_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        HttpService.CaptchaService service = adapter.create(HttpService.CaptchaService.class);

        service.getCaptcha(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // Stays 0 if no header is named exactly Captcha, and if there are several, the
                // last one wins. A decrypt or parse error falls to the Throwable branch and
                // reports fail.
                int code = 0;
                Bitmap bitmap;
                try {
                    for (Header header : response.getHeaders()) {
                        if (header.getName().equals("Captcha")) {
                            code = Integer.parseInt(EncryptHelper.decrypt(header.getValue()));
                        }
                    }

                    bitmap = BitmapFactory.decodeStream(response2.getBody().in());
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener == null)
                        return;
                    listener.fail();
                    return;
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.fail();
                    }
                    return;
                }
                // decodeStream returns null for bytes that are not a decodable image.
                if (bitmap == null) {
                    if (listener != null)
                        listener.fail();
                    return;
                }
                if (listener != null)
                    listener.success(bitmap, code);
            }

            @Override
            public void failure(RetrofitError error) {
                if (listener != null)
                    listener.fail();
            }
        });

    }

    public interface CaptchaListener {
        void success(Bitmap bitmap, int code);
        void fail();
    }
}

package ru.pelvaFen.net.intercepters;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import ru.pelvaFen.utils.Constants;

/**
 * Adds the app id (Constants.PACKAGE) as the "app" parameter to requests that don't carry one.
 */
public class QueryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.httpUrl();
        // An "app" already present, e.g. from RequestHelper, is kept, so the parameter is never
        // doubled. "?user=x" becomes "?user=x&app=" followed by Constants.PACKAGE.
        if (url.queryParameter("app") == null) {
            request = request.newBuilder().url(url.newBuilder().addQueryParameter("app", Constants.PACKAGE).build()).build();
        }
        return chain.proceed(request);
    }
}

package ru.pelvaFen.utils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Names the app (Constants.PACKAGE) in the "App" header of every request, for Retrofit's adapters
 * and OkHttp's clients alike.
 */
public class RequestInterceptor implements retrofit.RequestInterceptor, Interceptor {
    public static final String HEADER_APP = "App";

    @Override
    public void intercept(RequestFacade request) {
        // Retrofit's hook adds the header to each request as it is built.
        request.addHeader(HEADER_APP, Constants.PACKAGE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any App header already set, so a request never carries two.
        return chain.proceed(chain.request().newBuilder().header(HEADER_APP, Constants.PACKAGE).build());
    }
}

package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;
import ru.pelvaFen.net.entities.AdsEntity;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.net.responses.SectionRes;

/**
 * The server's API at HttpHelper.BASE_URL; the maps come from RequestHelper.
 */
public interface HttpService {

    /**
     * The options come from RequestHelper.getSearchData. A void method with a Callback runs
     * asynchronously, and the callback is delivered on the main thread.
     */
    @GET("/images")
    void getImages(@QueryMap Map<String, String> options, Callback<ImagesRes> callback);

    /**
     * The options come from RequestHelper.getSectionData.
     */
    @GET("/sections")
    void getSections(@QueryMap Map<String, String> options, Callback<SectionRes> callback);

    /** Adds or removes a favourite; blocks, so it is called off the main thread. */
    @FormUrlEncoded
    @POST("/favorite")
    ImagesRes favorite(@FieldMap Map<String, String> data);

    /** tip is HttpHelper.PASS: sends a new password to email once captcha matches the picture. */
    @FormUrlEncoded
    @POST("/user")
    void forgotPassword(@Field("tip") String tip, @Field("email") String email, @Field("captcha") int captcha,
                        @Field("user") String user, @Field("lang") String lang, Callback<LoginRes> callback);

    /** tip is HttpHelper.DELETE: deletes the account email, signed in with auch, and its favourites. */
    @FormUrlEncoded
    @POST("/user")
    void deleteUser(@Field("tip") String tip, @Field("email") String email, @Field("auch") String auch,
                    @Field("user") String user, Callback<LoginRes> callback);

    /** The banner settings at HttpHelper.API_ADS, keyed "1" for the list and "2" for the preview. */
    interface AdsService {
        /**
         * The path is relative to HttpHelper.API_ADS, so the full path ends in "/ads/settings".
         */
        @GET("/settings")
        void get(Callback<HashMap<String, AdsEntity>> callback);
    }

    /** A captcha picture; its code comes encoded in the "Captcha" header (EncryptHelper). */
    interface CaptchaService {
        /**
         * The raw Response is kept so that both the picture body and the "Captcha" header can be
         * read.
         */
        @GET("/captcha")
        void getCaptcha(Callback<Response> callback);
    }

    /** The picture download at Constants.IMAGE_DOWN_URL; with img=no it only counts the download. */
    interface DownloadImageService {
        @GET("/")
        void download(@QueryMap Map<String, String> options, Callback<Response> callback);

        /**
         * This blocking variant returns the answer itself, so it is only called off the main
         * thread.
         */
        @GET("/")
        Response download(@QueryMap Map<String, String> options);
    }
}

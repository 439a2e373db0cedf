/*
 * Downloads wallpaper images from an image server and reports downloads back to it. downloadImage
 * builds a query-string URL from the signed-in user, the device identifier, the app version, the
 * stored quality and the screen resolution. It then runs an AsyncTask that streams a JPEG body
 * either into a MediaStore Uri or into a file in the target directory, sends progress to
 * IProcessListener and sends the outcome to DownloadedImageListener. The shared isCancel flag, set
 * by cancel(), stops the copy loop, causes the partial image to be deleted, and is cleared once
 * the result has been delivered. sendDownloadingImageStatistic and downloadImageSync send similar
 * parameters through Retrofit, and the second one blocks the calling thread.
 */
package ru.pelvaFen.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.MediaScannerWrapper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.entities.ProgressInfo;
import ru.pelvaFen.net.intercepters.QueryInterceptor;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.utils.Constants;
import ru.pelvaFen.utils.RequestInterceptor;

public class InstallImageHelper {


    /**
     * Written by cancel() and read by the background copy loop and by the UI-thread callbacks.
     * onPostExecute resets it to false so the same helper can start another download after a
     * cancellation. Every download started from this instance shares this one flag.
     */
    private boolean isCancel;

    /**
     * Called on the UI thread from onProgressUpdate, and only while isCancel is false.
     */
    public interface IProcessListener {

        /**
         * Receives the raw "Image-size" response header, and only when that header is non-empty.
         */
        void setImageSize(String size);

        /**
         * countBytes is the body length the response reports, which OkHttp gives as -1 when it is
         * unknown; totalReadBytes is the running count of bytes written so far.
         */
        void read(long countBytes, long totalReadBytes);
    }


    /**
     * Gets exactly one of these calls for each downloadImage run that reaches onPostExecute.
     */
    public interface DownloadedImageListener {
        void success();

        /**
         * isCancel is true when the failure came from cancel(); it is false after a non-200
         * status, a non-JPEG body, a missing Uri or an exception.
         */
        void fail(boolean isCancel);
    }

    public void setListener(DownloadedImageListener listener) {
        this.listener = listener;
    }

    public void setProcessListener(IProcessListener processListener) {
        this.processListener = processListener;
    }

    private IProcessListener processListener;
    private DownloadedImageListener listener;
    public static final String DOWN = "down";
    /**
     * Retrofit adapter used by sendDownloadingImageStatistic, built once in the constructor on top
     * of okHttpClient.
     */
    RestAdapter mRestAdapter;
    OkHttpClient okHttpClient = new OkHttpClient();


    public InstallImageHelper() {

        // Gson skips transient, static and final fields and writes null values, and every request
        // passes through RequestInterceptor.
        mRestAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT,
                        Modifier.STATIC,
                        Modifier.FINAL).serializeNulls().create()))
                .setEndpoint(Constants.IMAGE_DOWN_URL)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor()
                ).build();
        // Added to the same client instance that OkClient wraps, so statistic requests made after
        // construction go through QueryInterceptor.
        okHttpClient.networkInterceptors().add(new QueryInterceptor());
        // The pool keeps no idle connections, and its keep-alive is 15 * 1000 = 15000 ms.
        okHttpClient.setConnectionPool(new com.squareup.okhttp.ConnectionPool(0, 15 * 1000));
    }


    /**
     * Only raises the flag; a running task sees it on its next loop iteration and then deletes
     * what it has written.
     */
    public void cancel() {
        isCancel = true;
    }

    /**
     * Fire-and-forget report with img=no, and w and h set to the given size. Both callbacks are
     * empty, so success and failure are both ignored.
     */
    public void sendDownloadingImageStatistic(String imageId, String tip, int imgWidth, int imgHeight) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tip", tip);
        // email and auch are sent only when a user is signed in.
        if (FonApplication.getInstance().getSignedInUser() != null) {
            map.put("email", FonApplication.getInstance().getSignedInUser().getEmail());
            map.put("auch", FonApplication.getInstance().getSignedInUser().getAuch());
        }
        map.put("user", FonApplication.getInstance().getIdentificator());
        map.put("id", imageId);
        map.put("w", String.valueOf(imgWidth));
        map.put("h", String.valueOf(imgHeight));
        map.put("img", "no");
        mRestAdapter.create(HttpService.DownloadImageService.class).download(map, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Overload with isMaxRes false and isDownFile true, so on Android Q and later the image always
     * goes through MediaStore.
     */
    public void downloadImage(final Context context, String idSever, final String imageId, final IFile currentDir, final String fileName
            , final String tip, final int imgWidth,
                              final int imgHeight, boolean isAddGal) {
        downloadImage(context, false, idSever, imageId, currentDir, fileName, tip, imgWidth, imgHeight, isAddGal, true);

    }


    /**
     * Builds the download URL on the calling thread, then copies the response in an AsyncTask and
     * reports the result through listener.
     */
    public void downloadImage(final Context context, final boolean isMaxRes, String idSever, final String imageId, final IFile currentDir, final String fileName
            , final String tip, final int imgWidth,
                              final int imgHeight, boolean isAddGal, final boolean isDownFile) {


        // A null, empty or whitespace-only server id selects the default endpoint. Any other id is
        // substituted for the host literal inside that endpoint.
        if (idSever == null || idSever.isEmpty() || TextUtils.isEmpty(idSever.trim())) {
            idSever = Constants.IMAGE_DOWN_URL;
        } else {

            idSever = Constants.IMAGE_DOWN_URL.replace("d.imagehost.example", idSever);
        }


        // Falls back to "0" when the package lookup throws.
        String versionCode;
        try {
            PackageInfo packageInfo = FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = "0";
        }
        StringBuilder sb = new StringBuilder(idSever);
        sb.append("?tip=");
        sb.append(tip);
        sb.append("&q=");
        DataStoreEditor editor = new DataStoreEditor(context);
        // The stored quality index is sent plus one, so the default of 1 gives q=2.
        sb.append(editor.getInt("quality_wallpaper", 1) + 1);
        sb.append("&");
        if (FonApplication.getInstance().getSignedInUser() != null) {
            sb.append("email=");
            sb.append(Uri.encode(FonApplication.getInstance().getSignedInUser().getEmail()));
            sb.append("&auch=");
            sb.append(Uri.encode(FonApplication.getInstance().getSignedInUser().getAuch()));
            sb.append("&");
        }
        sb.append("user=");
        sb.append(FonApplication.getInstance().getIdentificator());
        sb.append("&id=");
        sb.append(imageId);
        sb.append("&ver=");
        sb.append(versionCode);
        sb.append("&app=");
        sb.append(context.getString(R.string.app));
        sb.append("&");
        // res=max asks for full resolution. Otherwise res is sent only when the settings give a
        // non-empty value, and the screen size is added only in that case.
        if (isMaxRes) {
            sb.append("res=max&");
        } else {
            String res = SettingsHelper.getResolution(FonApplication.getResolutionId());
            if (res != null && !res.isEmpty()) {
                sb.append("res=");
                sb.append(res);
                sb.append("&");
                int width = SettingsPref.getScreenWidth(FonApplication.getInstance());
                int height = SettingsPref.getScreenHeight(FonApplication.getInstance());

                // Sent when at least one dimension is non-zero; width 1080 with height 0 still
                // appends wd=1080&hd=0&.
                if (height != 0 || width != 0) {
                    sb.append("wd=");
                    sb.append(width);
                    sb.append("&hd=");
                    sb.append(height);
                    sb.append("&");
                }
            }
        }
        if (!isAddGal) {
            sb.append("add=no");
        }

        // Example with no signed-in user, isMaxRes true and isAddGal true: endpoint +
        // "?tip=T&q=2&user=U&id=42&ver=7&app=A&res=max&".
        final String url = sb.toString();

        // doInBackground runs on a worker thread; onProgressUpdate and onPostExecute run on the UI
        // thread.
        AsyncTask<Void, ProgressInfo, Boolean> task = new AsyncTask<Void, ProgressInfo, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {


                // A separate client for each download with 60-second connect and read timeouts. It
                // is not the okHttpClient field and does not carry QueryInterceptor.
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(60, TimeUnit.SECONDS); // connect timeout
                client.setReadTimeout(60, TimeUnit.SECONDS);
                client.networkInterceptors().add(new RequestInterceptor());
                Request.Builder builder = new Request.Builder().url(url).addHeader("Content-Type", "image/png");

                com.squareup.okhttp.Call call = client.newCall(builder.build());
                InputStream is = null;
                OutputStream stream = null;
                try {
                    // Blocking call, which is acceptable here because it runs inside
                    // doInBackground.
                    com.squareup.okhttp.Response res = call.execute();
                    String sizeImag = res.header("Image-size");
                    // Only a 200 response whose Content-Type is image/jpeg is written. Anything
                    // else falls through, closes the body and returns false.
                    if (res.code() == 200) {
                        if (res.header("Content-Type").equalsIgnoreCase("image/jpeg")) {
                            DocumentFile file = currentDir.getFile(fileName);
                            DocumentFile documentFile = null;
                            // temp only decides whether the MediaStore path creates a new entry or
                            // reopens the existing image under the downloads path.
                            File temp = new File(PathUtils.getDownloadedPath() + '/' + fileName);
                            Uri uri = null;
                            // On Q and later, when either the save setting or isDownFile is on,
                            // the image is written through a content Uri and not into currentDir.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (SettingsHelper.isSaveFile(context) || isDownFile)) {

                                if (!temp.exists()) {
                                    Log.d("MediaScaner", "Файла нет - записываем новый " + PathUtils.getDownloadedPath() + '/' + fileName);
                                    uri = PathUtils.setImageContentUri(context, fileName);
                                } else {
                                    Log.d("MediaScaner", "Файл есть - перезаписываем " + PathUtils.getDownloadedPath() + '/' + fileName);
                                    uri = PathUtils.getImageContentUri(context, temp);
                                }

                                // Without a Uri nothing can be written, so the task reports
                                // failure with the current isCancel value.
                                if (uri == null) {
                                    return false;
                                }
                                stream = context.getContentResolver().openOutputStream(uri);
                            } else {
                                // An existing file with the same name is deleted first so the new
                                // download takes its place.
                                if (file != null && file.exists()) {
                                    file.delete();
                                }

                                // For DocFIle a new document is created in its directory; for
                                // other kinds the file looked up above is reused.
                                documentFile = currentDir instanceof DocFIle ? ((DocFIle) currentDir).getCurrentDir().createFile("image/*", fileName) : file;

                                // SimpleFile writes through java.io after creating the directory
                                // chain. Other kinds open the document's Uri in "rw" mode.
                                if (currentDir instanceof SimpleFile) {
                                    ((SimpleFile) currentDir).getCurrentDir().mkdirs();
                                    File simpleFile = new File(((SimpleFile) currentDir).getCurrentDir(), fileName);
                                    stream = new FileOutputStream(simpleFile);
                                } else {
                                    stream = new FileOutputStream(context.getContentResolver().openFileDescriptor(documentFile.getUri(), "rw").getFileDescriptor());
                                }
                                // From here file refers to the written document, and the cleanup,
                                // the existence check and the gallery scan below all use it.
                                file = documentFile;
                            }
                            is = res.body().byteStream();
                            // With a 1 KB buffer, a 1 MB body gives 1024 progress updates after
                            // the initial one.
                            byte[] buffer = new byte[1024];
                            int bufferLength = 0;
                            long countBytes = res.body().contentLength();
                            ProgressInfo progressInfo = new ProgressInfo();
                            progressInfo.contentLenght = countBytes;
                            progressInfo.size = sizeImag;
                            // This first update carries the length and the Image-size header
                            // before any bytes arrive, so the listener can show the size early.
                            publishProgress(progressInfo);
                            long totalReadBytes = 0;
                            // The loop ends on end of stream, when cancel() is called, or when the
                            // AsyncTask itself is cancelled.
                            while (!isCancel) {
                                bufferLength = is.read(buffer);
                                if (bufferLength == -1) {
                                    break;
                                }
                                stream.write(buffer, 0, bufferLength);
                                totalReadBytes += bufferLength;
                                // The same ProgressInfo object is published every time, so the UI
                                // thread may already see a later count when it handles an update.
                                progressInfo.readingLenght = totalReadBytes;
                                publishProgress(progressInfo);
                                // isCancelled() is AsyncTask's own cancel state, separate from
                                // isCancel. After it, AsyncTask calls onCancelled instead of
                                // onPostExecute, so listener gets no callback from this branch.
                                if (isCancelled()) {
                                    if (file != null && file.exists()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {

                                            // On Q and later a partial image written through a
                                            // content Uri is removed through it so that no empty
                                            // MediaStore entry is left behind.
                                            if (PathUtils.delImageContentUri(context,uri)) {
                                                Log.d("MediaScaner", "File deleted");
                                            }
                                        } else {
                                            file.delete();
                                        }
                                    }
                                    return false;
                                }
                            }
                            boolean result;
                            // Reached when cancel() stopped the loop. The partial image is removed
                            // in the same way as above, and the result becomes false so
                            // onPostExecute calls fail(true).
                            if (isCancel) {
                                if (file != null && file.exists()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {

                                        if (PathUtils.delImageContentUri(context,uri)) {
                                            Log.d("MediaScaner", "File deleted");
                                        }
                                    } else {
                                        file.delete();
                                    }
                                }
                                result = false;
                            } else {
                                // A completed copy counts as success only if the target still
                                // exists.
                                result = file.exists();
                            }

                            // Registers the image with the gallery. Exceptions here are logged and
                            // do not change the result.
                            try {

                                GalleryScan.scanFile(context, file);
                                // A plain file is also scanned through MediaScannerWrapper with an
                                // explicit image/jpeg type, using the path built from the
                                // SimpleFile directory.
                                if (file.isFile()) {
                                    File f = new File(((SimpleFile) currentDir).getCurrentDir(), fileName);
                                    MediaScannerWrapper mediaScannerWrapper = new MediaScannerWrapper(context, f.getAbsolutePath(), "image/jpeg");
                                    mediaScannerWrapper.scan();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            return result;
                        }
                    }
                    // Closes the body of responses that were not written out.
                    res.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit from the try, including the early returns, so both
                    // streams are always closed once they have been opened.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after a non-200 status, a non-JPEG body or an exception.
                return false;
            }

            @Override
            protected void onProgressUpdate(ProgressInfo... values) {
                super.onProgressUpdate(values);
                // Progress stops reaching the listener as soon as cancel() is called, even though
                // the copy loop may still publish once more.
                if (processListener != null && !isCancel) {
                    ProgressInfo progressInfo = values[0];
                    processListener.read(progressInfo.contentLenght, progressInfo.readingLenght);
                    if (!TextUtils.isEmpty(progressInfo.size)) {
                        processListener.setImageSize(progressInfo.size);
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // fail receives isCancel before it is reset, so the listener can tell a user
                // cancellation from an error.
                if (!aBoolean) {
                    if (listener != null) {
                        listener.fail(isCancel);
                    }
                } else {
                    if (listener != null) {
                        listener.success();
                    }
                }
                // Cleared after the callbacks so the next download starts uncancelled.
                isCancel = false;
            }
        };
        // On current Android versions, execute() runs tasks one after another on a single
        // background thread, so concurrent downloads queue behind each other.
        task.execute();
    }


    /**
     * Blocking variant that builds its own client and adapter, sends the parameters as a query map
     * and returns the raw Retrofit response.
     */
    public Response downloadImageSync(final Context context, final String imageId, final String tip, final int imgWidth,
                                      final int imgHeight, boolean isAddGal) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.networkInterceptors().add(new QueryInterceptor());
        okHttpClient.setConnectionPool(new com.squareup.okhttp.ConnectionPool(0, 15 * 1000));
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT,
                        Modifier.STATIC,
                        Modifier.FINAL).serializeNulls().create()))
                .setEndpoint(Constants.IMAGE_DOWN_URL)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tip", tip);
        if (FonApplication.getInstance().getSignedInUser() != null) {
            map.put("email", FonApplication.getInstance().getSignedInUser().getEmail());
            map.put("auch", FonApplication.getInstance().getSignedInUser().getAuch());
        }
        String versionCode;
        try {
            PackageInfo packageInfo = FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = "0";
        }
        DataStoreEditor editor = new DataStoreEditor(context);
        // Same quality rule as the asynchronous path: the stored index plus one.
        map.put("q", String.valueOf(editor.getInt("quality_wallpaper", 1) + 1));
        map.put("ver", versionCode);
        // The identifier comes from RequestHelper here and not from FonApplication.
        map.put("user", RequestHelper.getIdentificator(context));
        map.put("id", imageId);
        // Both dimensions must be non-zero here, while the asynchronous path needs only one.
        if (imgWidth != 0 && imgHeight != 0) {
            map.put("wd", String.valueOf(imgWidth));
            map.put("hd", String.valueOf(imgHeight));
        }
        map.put("app", context.getString(R.string.app));
        if (!isAddGal) {
            map.put("add", "no");
        }
        // permitAll lets the network call run even on the main thread, and this policy stays set
        // on the calling thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // A synchronous Retrofit 1 call that blocks until the response arrives and throws
        // RetrofitError on network or HTTP failure.
        return restAdapter.create(HttpService.DownloadImageService.class).download(map);
    }

}

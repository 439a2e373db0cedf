/*
 * Downloads one URL into a local file on an AsyncTask and reports progress and the result to an
 * optional listener on the main thread. doInBackground fetches the URL with OkHttp and accepts
 * only a 200 response whose Content-Type is image/jpeg. It then replaces any existing file and
 * copies the body in 4096-byte chunks, publishing one shared ProgressInfo after each chunk.
 * onProgressUpdate forwards the total and the bytes read to read(), and onPostExecute calls
 * fileLoaded with dstFile when the result is true or with null otherwise.
 */
package ru.pelvaFen.net.responses;

import android.os.AsyncTask;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import ru.pelvaFen.net.entities.ProgressInfo;
import ru.pelvaFen.utils.RequestInterceptor;

public class FileLoader {

    /**
     * Returns immediately; all network and file work happens on the task's background thread.
     */
    public static void load(File dstFile, String url, IProcessListener processListener) {

        new AsyncTask<Void, ProgressInfo, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                InputStream is = null;
                OutputStream dstStream = null;

                // A new client is built for every download, with 60-second connect and read
                // timeouts and RequestInterceptor added as a network interceptor.
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(60, TimeUnit.SECONDS);
                client.setReadTimeout(60, TimeUnit.SECONDS);
                client.networkInterceptors().add(new RequestInterceptor());

                Call call = client.newCall(new Request.Builder().url(url).addHeader("Content-Type", "image/png").build());
                try {
                    Response response = call.execute();

                    // Any other status or content type, such as a 404 page or an image/png body,
                    // returns false before dstFile is touched. A missing header also fails the
                    // check. Closing the body releases the connection.
                    if (response.code() != 200 || !"image/jpeg".equalsIgnoreCase(response.header("Content-Type"))) {
                        response.body().close();
                        return false;
                    }
                    File destinationFile = dstFile;
                    try {
                        destinationFile.getParentFile().mkdirs();
                        // Any old file is deleted so the download always starts from an empty
                        // file.
                        if (destinationFile.exists()) {
                            destinationFile.delete();
                        }
                        destinationFile.createNewFile();
                        is = response.body()
                                .byteStream();
                        byte[] data = new byte[4096];

                        // OkHttp reports -1 when the length is unknown, and the listener then
                        // receives -1 as the total.
                        long contentLenght = response.body().contentLength();
                        long readingLenght = 0;
                        dstStream = new FileOutputStream(destinationFile);
                        // The same ProgressInfo object is published every time. By the time
                        // onProgressUpdate runs on the main thread, readingLenght may already be
                        // larger than it was at publish time, so the listener sees the latest
                        // count.
                        ProgressInfo progressInfo = new ProgressInfo();
                        progressInfo.contentLenght = contentLenght;
                        // The first publish announces the total before any bytes are read.
                        publishProgress(progressInfo);
                        while (true) {
                            int readed = is.read(data);
                            // For a 10000-byte body, the reads return 4096, 4096 and 1808, then
                            // -1. This return is inside the try, so finally still closes both
                            // streams.
                            if (readed == -1) {
                                return destinationFile.exists();
                            }
                            dstStream.write(data, 0, readed);
                            readingLenght = readingLenght + readed;
                            progressInfo.readingLenght = readingLenght;
                            publishProgress(progressInfo);
                            // Cancellation is checked only after each written chunk; the break
                            // leads to deleting the partial file below.
                            if(isCancelled()) {
                                break;
                            }
                        }

                        // cancelled: drop the partially written file
                        if(destinationFile != null && destinationFile.exists()){
                            destinationFile.delete();
                        }
                        return false;

                    } catch (IOException e) {
                        // A read or write failure also removes the partial file, so no truncated
                        // image is left behind.
                        e.printStackTrace();
                        if(destinationFile != null && destinationFile.exists()){
                            destinationFile.delete();
                        }
                        return false;
                    } finally {
                        // Both streams are closed on every path. An IOException thrown while
                        // closing replaces even a true return with the outer catch's false.
                        if (is != null) {
                            is.close();
                        }
                        if (dstStream != null) {
                            dstStream.close();
                        }


                    }
                } catch (IOException e) {
                    // Failures of call.execute() or of closing the streams end here with no file
                    // cleanup.
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(ProgressInfo... values) {
                super.onProgressUpdate(values);
                // Forwards the values on the main thread, so the listener may update views
                // directly.
                if(processListener != null) {
                    processListener.read(values[0].contentLenght, values[0].readingLenght);
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The Boolean is never null, because every path in doInBackground returns a
                // literal or a boxed exists() result.
                if(!aBoolean) {
                    if(processListener != null) {
                        processListener.fileLoaded(null);
                    }
                }else {
                    if(processListener != null) {
                        processListener.fileLoaded(dstFile);
                    }
                }
            }
        }.execute();
    }

    /**
     * Both callbacks are invoked on the main thread from the AsyncTask's progress and completion
     * hooks.
     */
    public interface IProcessListener {
        public void read(long contentLenght, long readingLenght);
        public void fileLoaded(File file);
    }
}

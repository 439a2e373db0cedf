/*
 * Copies a document's bytes to another document on one shared background thread. Copies therefore
 * run one at a time in the order they are queued, and a failure is only logged.
 */
package ru.pelvaFen.helpers;

import android.content.ContentResolver;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelvaFen.FonApplication;

public class IOHelper {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /** Copies the file's bytes to dest in the background. */
    public static void copyAsync(DocumentFile src, DocumentFile dest) {
        sExecutor.execute(() -> {
            ContentResolver resolver = FonApplication.getInstance().getContentResolver();
            try (InputStream in = resolver.openInputStream(src.getUri());
                 OutputStream out = resolver.openOutputStream(dest.getUri())) {
                byte[] buffer = new byte[8192];
                // Reads up to 8 KB per pass and writes exactly the bytes read, until read reports
                // the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught as well, so a bad Uri ends only this copy and leaves
                // the single executor thread alive for the copies queued after it.
                e.printStackTrace();
            }
        });
    }
}

package ru.pelvaFen.sd;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import ru.pelvaFen.FonApplication;

/**
 * Turns a stored folder into an IFile: a content URI is a document tree, anything else a path.
 */
public class FHelper {

    public static IFile parse(String path) {
        if (path != null && path.startsWith("content://")) {
            return new DocFIle(DocumentFile.fromTreeUri(FonApplication.getInstance(), Uri.parse(path)));
        }
        return new SimpleFile(path);
    }
}

package ru.pelvaFen.sd;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * A folder the user picked through the system's document picker, given by its tree URI.
 */
public class DocFIle implements IFile {
    private final DocumentFile mDir;

    public DocFIle(DocumentFile dir) {
        mDir = dir;
    }

    public DocumentFile getCurrentDir() {
        return mDir;
    }

    /** The folder as a path a user reads, e.g. "/storage/emulated/0/Pictures" for "primary:Pictures". */
    public String getFormattedFullPath() {
        Uri uri = mDir.getUri();
        String id = DocumentsContract.getTreeDocumentId(uri);
        int colon = id.indexOf(':');
        if (colon < 0) {
            return uri.toString();
        }
        String volume = id.substring(0, colon);
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
        return root + "/" + id.substring(colon + 1);
    }

    @Override
    public DocumentFile getFile(String name) {
        return mDir.findFile(name);
    }

    @Override
    public void removeFile(String name) {
        DocumentFile file = mDir.findFile(name);
        if (file != null) {
            file.delete();
        }
    }

    @Override
    public boolean isUri() {
        return true;
    }

    @Override
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> pictures = new ArrayList<>();
        for (DocumentFile file : mDir.listFiles()) {
            if (file.isFile() && file.getName() != null && file.getName().endsWith(ImgObj.JPEG)) {
                pictures.add(file);
            }
        }
        return pictures.toArray(new DocumentFile[0]);
    }
}

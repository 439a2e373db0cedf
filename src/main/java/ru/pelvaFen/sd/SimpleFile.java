package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * A folder given by a plain path.
 */
public class SimpleFile implements IFile {
    private final File mDir;

    public SimpleFile(String path) {
        mDir = new File(path);
    }

    public File getCurrentDir() {
        return mDir;
    }

    @Override
    public DocumentFile getFile(String name) {
        return DocumentFile.fromFile(new File(mDir, name));
    }

    @Override
    public void removeFile(String name) {
        new File(mDir, name).delete();
    }

    @Override
    public boolean isUri() {
        return false;
    }

    @Override
    public DocumentFile[] listFilesWithFilter() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return null;
        }
        List<DocumentFile> pictures = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(ImgObj.JPEG)) {
                pictures.add(DocumentFile.fromFile(file));
            }
        }
        return pictures.toArray(new DocumentFile[0]);
    }
}

package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder pictures are kept in: a plain path (SimpleFile) or a document tree the user picked
 * (DocFIle).
 */
public interface IFile {

    /** The entry name in this folder, which may not exist yet; null where a document tree has none. */
    DocumentFile getFile(String name);

    /** Deletes the entry name, if there is one. */
    void removeFile(String name);

    /** Whether the folder is a document tree given by a content URI. */
    boolean isUri();

    /** The JPEG pictures in the folder. */
    DocumentFile[] listFilesWithFilter();
}

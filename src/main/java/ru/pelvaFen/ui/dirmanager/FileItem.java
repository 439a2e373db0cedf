package ru.pelvaFen.ui.dirmanager;

import java.io.File;

/**
 * A row of the folder chooser: a folder or file of the shown folder, or its parent (TYPE_UP).
 */
public class FileItem {
    /**
     * Covers folders and files alike; isDirectory() tells them apart.
     */
    public static final int TYPE_FILE = 0;
    /**
     * The adapter never reads the file of this row.
     */
    public static final int TYPE_UP = 1;

    private final File file;
    private final int type;

    public FileItem(File file, int type) {
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }
}

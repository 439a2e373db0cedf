package ru.pelvaFen.ui.dirmanager;

/**
 * Told when a folder row of the chooser is tapped, or its parent row.
 */
public interface OnFolderSelectListener {
    /**
     * f is a folder row; its file is the folder to open.
     */
    void onFolderClick(FileItem f);

    /**
     * The parent of the shown folder is wanted.
     */
    void onFolderUp();
}

package ru.pelvaFen.ui.dirmanager;

/**
 * Told the path of the folder the chooser now shows.
 */
public interface OnTxtFolderChangedListener {
    /**
     * Called with the shown folder's path, which the activity keeps to return.
     */
    void onTxtFolderChanged(String path);
}

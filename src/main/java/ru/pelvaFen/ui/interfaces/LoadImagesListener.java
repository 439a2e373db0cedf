package ru.pelvaFen.ui.interfaces;

/**
 * What a grid adapter asks of its fragment: the page holding a position, and the news that a cell
 * was deleted.
 */
public interface LoadImagesListener {
    /**
     * position is a cell's index; the fragment loads the page that holds it.
     */
    void loadImages(int position);

    void deleteImage();
}

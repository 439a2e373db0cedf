package ru.pelvaFen.ui.interfaces;

/**
 * Host of the preview pages that paces the slide show by the pages' image loads.
 */
public interface ISlideShowListener {
    /**
     * Pairs with imageLoaded for the same position, which reports how long the load took.
     */
    void startLoadNextImage(int position);

    /**
     * @param time milliseconds from the start of the load to the image shown
     */
    void imageLoaded(int position, long time);
}

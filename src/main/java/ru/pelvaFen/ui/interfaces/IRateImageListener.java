package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * Opens the rating dialog of a grid cell's image.
 */
public interface IRateImageListener {
    /**
     * rateDao is the image whose rating the dialog shows.
     */
    void openRateDialog(ImgObj rateDao);
}

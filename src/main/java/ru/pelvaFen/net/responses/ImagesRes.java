package ru.pelvaFen.net.responses;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.entities.Warning;

/**
 * A page of images, or the answer to a favourite call. mass is empty for a page and names the
 * action done ("add", "del") for a favourite call; anything else is the server's message.
 */
public class ImagesRes {
    /**
     * This is null when the answer carries no images.
     */
    public ImgObj[] id;
    public String mass;
    public Warning warning;
    /** The app id the server wants requests to carry. */
    public String app;
    /** How many images match in all pages. */
    public int max;
    /** The title of the list, e.g. the colour's name. */
    public String name;

    public ImgObj[] getId() {
        return id;
    }

    public String getMass() {
        return mass;
    }

    public Warning getWarning() {
        return warning;
    }

    public String getApp() {
        return app;
    }

    public int getMax() {
        return max;
    }

    public String getName() {
        return name;
    }
}

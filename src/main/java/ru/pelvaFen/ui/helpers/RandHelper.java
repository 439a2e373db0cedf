package ru.pelvaFen.ui.helpers;

import java.util.HashMap;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * The pages of the random list (tab 3) and their total, reset when a random preview starts.
 */
public class RandHelper {
    /**
     * Static and shared, so every reader and writer sees the same pages.
     */
    public static final HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();
    public static int max;
}

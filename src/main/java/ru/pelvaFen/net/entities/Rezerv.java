package ru.pelvaFen.net.entities;

/**
 * The reserve download hosts the server names, used in turn when image loads keep failing.
 */
public class Rezerv {
    /**
     * This is null when the server sends no "down" list.
     */
    private String[] down;

    public String[] getDown() {
        return down;
    }
}

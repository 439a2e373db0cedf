package ru.pelvaFen.net.entities;

/**
 * One banner's settings from the server: its unit code and its state ("1" shown).
 */
public class AdsEntity {
    /**
     * Gson fills these fields from the keys cod and state; there are no setters.
     */
    private String cod;
    private String state;

    public String getCod() {
        return cod;
    }

    public String getState() {
        return state;
    }
}

package ru.pelvaFen;

/**
 * Ids of the variables the app's layouts bind, as the data binding compiler would number them.
 */
public class BR {
    /**
     * Id 0 stands for every variable at once. These ids must stay in step with
     * convertBrIdToString.
     */
    public static final int _all = 0;
    public static final int settings = 1;
}

package ru.pelvaFen.utils;

/**
 * Addresses of the server's pictures and the app id requests carry. The download and preview
 * addresses follow the server address that HttpHelper sets.
 */
public class Constants {
    /** The app id the server names; RequestInterceptor and QueryInterceptor send it. */
    public static String PACKAGE = "ru.pelvaFen";
    /** The host of the pictures, where the server names none (DomainHelper). */
    public static String IMAGE_HOST;
    /**
     * Null until setImageHost runs, like every address below.
     */
    public static String IMAGE_DOWN_URL;
    /** Preview picture addresses; each takes the image's id. */
    public static String PREVIEW_BIG_VERTICAL_URL;
    public static String PREVIEW_BIG_VERTICAL_URL_1400;
    public static String PREVIEW_BIG_VERTICAL_URL_1500;
    public static String PREVIEW_BIG_VERTICAL_URL_1800;
    public static String PREVIEW_BIG_HORIZONTAL_URL;
    public static String PREVIEW_BIG_TABLET_URL;

    /** Points the addresses at host, e.g. "https://d.imagehost.example". */
    public static void setImageHost(String host) {
        // All the addresses are set together, so they always share one host. host must not end in
        // a slash.
        IMAGE_HOST = host;
        IMAGE_DOWN_URL = host + "/down";
        PREVIEW_BIG_VERTICAL_URL = host + "/preview/720x1280/%s.jpg";
        PREVIEW_BIG_VERTICAL_URL_1400 = host + "/preview/788x1400/%s.jpg";
        PREVIEW_BIG_VERTICAL_URL_1500 = host + "/preview/750x1500/%s.jpg";
        PREVIEW_BIG_VERTICAL_URL_1800 = host + "/preview/900x1800/%s.jpg";
        PREVIEW_BIG_HORIZONTAL_URL = host + "/preview/1280x800/%s.jpg";
        PREVIEW_BIG_TABLET_URL = host + "/preview/1920x1200/%s.jpg";
    }
}

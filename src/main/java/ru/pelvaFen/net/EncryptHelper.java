package ru.pelvaFen.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding the server and the app share for the captcha code in the "Captcha" header: the
 * code's digits in Base64.
 */
public class EncryptHelper {

    /**
     * The decoded bytes are read as UTF-8 text.
     */
    public static String decrypt(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}

/*
 * Checks an address against Android's email pattern; the whole string must match.
 */
package ru.pelvaFen.ui.utils;

import android.util.Patterns;

public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

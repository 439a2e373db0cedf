package ru.pelvaFen.net.entities;

import android.content.Context;

import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The signed-in account: its e-mail and the auth id the server gave it.
 */
public class User {
    private static final String KEY_EMAIL = "user_email";
    /**
     * These key names are stored on the device; renaming them loses existing sign-ins.
     */
    private static final String KEY_AUTH = "user_auch";

    private final String email;
    private final String auch;

    public User(String email, String auch) {
        this.email = email;
        this.auch = auch;
    }

    public String getEmail() {
        return email;
    }

    public String getAuch() {
        return auch;
    }

    /**
     * The stored auth id, or "" while no user is signed in.
     */
    public static String getAuth(Context context) {
        return new DataStoreEditor(context).getString(KEY_AUTH, "");
    }

    /**
     * The stored user, or null while no user is signed in.
     */
    public static User load(Context context) {
        String auth = getAuth(context);
        // Sign-in depends on the auth id alone; the email may be "".
        if (auth.isEmpty()) {
            return null;
        }
        return new User(new DataStoreEditor(context).getString(KEY_EMAIL, ""), auth);
    }

    /** Forgets the signed-in user. */
    public static void logout(Context context) {
        // The values are stored as "" rather than removed, and load treats "" as signed out.
        DataStoreEditor store = new DataStoreEditor(context);
        store.putString(KEY_EMAIL, "");
        store.putString(KEY_AUTH, "");
    }
}

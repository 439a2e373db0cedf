package ru.pelvaFen.utils;

/**
 * The app's preferences; the stored values themselves are read through DataStoreEditor.
 */
public class Pref {
}

package ru.pelvaFen;

/**
 * The "settings" variable of the preview layouts' bindings; the layouts bind none of its values.
 */
public class SettingApp {
}

package ru.pelvaFen.ui.events;

/**
 * Asks the side menu to drop its cached sections and fetch them again.
 */
public class RefreshMenu {
}

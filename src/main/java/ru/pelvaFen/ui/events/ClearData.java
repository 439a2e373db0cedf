package ru.pelvaFen.ui.events;

/**
 * Asks the image grids to drop their pages and load again from the first one.
 */
public class ClearData {
}

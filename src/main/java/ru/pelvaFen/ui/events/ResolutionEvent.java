package ru.pelvaFen.ui.events;

/**
 * Posted when the picture size of the settings changes; HttpHelper already holds the new size.
 */
public class ResolutionEvent {
}

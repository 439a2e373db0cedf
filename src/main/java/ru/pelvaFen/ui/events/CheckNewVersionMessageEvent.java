package ru.pelvaFen.ui.events;

/**
 * Posted after the sections were fetched: the stored server version may now be newer than the app.
 */
public class CheckNewVersionMessageEvent {
}

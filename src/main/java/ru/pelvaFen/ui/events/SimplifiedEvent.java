package ru.pelvaFen.ui.events;

/**
 * Posted when the simplified grid mode is switched, so the grids rebind their cells.
 */
public class SimplifiedEvent {
}

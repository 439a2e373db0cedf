package ru.pelvaFen.ui.events;

/**
 * Asks the grids to reload, so a random list is drawn again.
 */
public class UpdateRandEvent {
}

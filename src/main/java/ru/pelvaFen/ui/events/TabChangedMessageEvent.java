package ru.pelvaFen.ui.events;

/**
 * Posted when another sort tab of a section is shown.
 */
public class TabChangedMessageEvent {
    /**
     * Final, so every receiver sees the same value.
     */
    public final int tabSelected;

    public TabChangedMessageEvent(int tabSelected) {
        this.tabSelected = tabSelected;
    }
}

package ru.pelvaFen.ui.interfaces;

/**
 * Host of a preview page that opens and closes the info panel on vertical swipes.
 */
public interface IInfoPanelTouchListener {
    /**
     * Called for one vertical direction of swipe; closePanel is called for the other.
     */
    void openPanel();

    void closePanel();
}

package ru.pelvaFen.ui.interfaces;

import android.view.View;

/**
 * Told which cell of a list the user tapped.
 */
public interface IItemListener {
    /**
     * position is the tapped cell's index in the list, and view is that cell.
     */
    void onItemSelected(int position, View view);
}

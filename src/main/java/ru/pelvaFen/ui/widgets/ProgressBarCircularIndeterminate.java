package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning circle shown while a picture loads.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forced after the constructor, so no layout attribute can turn the bar into one with
        // fixed progress.
        setIndeterminate(true);
    }
}

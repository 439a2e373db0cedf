package ru.pelvaFen.ui.events;

/**
 * Posted by a preview page when the user switches the preview format, so the other pages redraw.
 */
public class ChangeFormatMessage {
    /**
     * Final fields: receivers cannot change a posted message.
     */
    public final int type;
    public final int position;

    public ChangeFormatMessage(int type, int position) {
        this.type = type;
        this.position = position;
    }
}

package ru.pelvaFen.ui.events;

/**
 * Asks the side menu to redraw; carries whether a newer app version exists.
 */
public class UpdateMenu {
    private final boolean isNewVersion;

    /**
     * Fixed when posted; receivers only read it.
     */
    public UpdateMenu(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }
}

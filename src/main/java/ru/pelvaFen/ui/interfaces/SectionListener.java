package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.net.entities.Section;

/**
 * Told which row of the side menu the user chose.
 */
public interface SectionListener {
    /**
     * section is the entry of the row the user chose.
     */
    void sectionSelect(Section section);
}

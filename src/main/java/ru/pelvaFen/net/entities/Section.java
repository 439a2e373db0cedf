package ru.pelvaFen.net.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One row of the side menu: a section of the server (type 0) or one of the app's own rows (favourite
 * 1, downloaded 2, new 3, best 4, premium 5, PRO 6). The menu keeps the server's list in this table.
 */
@Table(name = "sections")
public class Section extends Model {
    /** The section's key in image requests. */
    @Column(name = "rzr")
    private String rzr;
    /**
     * Title is null for the menu's own rows; getTitle then falls back to rzr.
     */
    @Column(name = "title")
    private String title;
    /** How many images the section holds. */
    @Column(name = "count")
    private int count;
    /** The section's place in alphabetical order. */
    @Column(name = "az")
    private int az;
    /** How often the section's images were downloaded. */
    @Column(name = "down")
    private int down;
    /**
     * 0 is a server section, and 1 to 6 are the app's own rows.
     */
    @Column(name = "type")
    private int type;
    /** Icons and the selection are set by the menu, not kept. */
    private transient int icon;
    private transient boolean select;

    /**
     * This value is what getSearchData sends as rzr.
     */
    public String getRzr() {
        return rzr;
    }

    public void setRzr(String rzr) {
        this.rzr = rzr;
    }

    /** The menu's own rows keep their label in rzr and have no title. */
    public String getTitle() {
        return title != null ? title : rzr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAz() {
        return az;
    }

    public int getDown() {
        return down;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelection(boolean select) {
        this.select = select;
    }
}

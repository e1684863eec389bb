/*
 * Holds string and drawable resource ids for one menu entry, plus a numeric id and a header flag.
 * The id can be set only through the three-argument constructor, since its setter is private.
 */
package deluxe.timetable.main.datastructure;

/**
 * Represents an Item for {@link MainscreenAdapter}.
 *
 */
public class MenuIconItem {

    private int titleID;
    private int iconID;
    private boolean header = false;

    private int id;

    /**
     * The second argument is stored as the icon id, and the id field stays 0.
     */
    public MenuIconItem(int title, int id) {
        iconID = 0;
        setTitle(title);
        setIconID(id);
    }

    public MenuIconItem(int title, int icon, int id) {
        setTitle(title);
        setIconID(icon);
        setID(id);
    }

    /**
     * Icon and id stay 0.
     */
    public MenuIconItem(int title, boolean header) {
        setTitle(title);
        setHeader(header);
    }


    public int getIconID() {
        return iconID;
    }

    public void setIconID(int id) {
        this.iconID = id;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitle(int title) {
        this.titleID = title;
    }


    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getId() {
        return id;
    }

    private void setID(int id) {
        this.id = id;
    }


}

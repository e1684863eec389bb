/*
 * Holds one widget's stored configuration: its id, an optional timetable id, its size and light or
 * dark style. AppWidgetUpdater reads it to choose the layout and the timetable whose lessons are
 * shown.
 */
package deluxe.timetable.main.widget;

import android.content.Context;

import deluxe.timetable.main.settings.TimetableConfiguration;

public class Widget {

    private int appwidgetID;
    /**
     * Zero or below means no fixed timetable; see getTimetableID.
     */
    private long timetableID;
    /**
     * A new widget starts big and in light style until its setters are called.
     */
    private boolean isBigWidget = true;
    private boolean isLightStyle = true;

    @Deprecated
    public Widget() {
    }

    public Widget(final int wid, final long tid) {
        setAppwidgetID(wid);
        setTimetableID(tid);
    }

    public final void setAppwidgetID(final int appwidgetID) {
        this.appwidgetID = appwidgetID;
    }

    public final int getAppwidgetID() {
        return appwidgetID;
    }

    public final void setTimetableID(final long timetableId) {
        this.timetableID = timetableId;

    }

    /**
     * Returns the stored id only when it is positive; otherwise it returns the active timetable
     * from settings at call time.
     */
    public final long getTimetableID(final TimetableConfiguration settings, final Context context) {
        if (timetableID > 0) {
            return timetableID;
        }
        return settings.getActiveTimetableID();
    }

    public final boolean isBigWidget() {
        return isBigWidget;
    }

    public final void setSmall() {
        isBigWidget = false;
    }

    public void setBig() {
        isBigWidget = true;
    }

    public final boolean isLight() {
        return isLightStyle;
    }

    public final void setLight(final boolean checked) {
        this.isLightStyle = checked;
    }

}

/*
 * Builds the headline text shared by both widget sizes: weekday name, week, and the timetable name
 * when one is known.
 */
package deluxe.timetable.main.widget;

import android.content.Context;

import deluxe.core.entity.Week;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

public class AppwidgetHelper {
    
    private Context mContext;

    public AppwidgetHelper(Context context) {

        mContext = context;

    }

    /*
     * headline for the appwidget based on the weekday and week
     */
    public final String getWidgetTitle(final Timetable timetable, int weekday, final Week week) {
        // E.g. weekday name, then " | ", the week string and the week as text, then " | " and the
        // timetable name; the last part is left off if the timetable or its name is null.
        final StringBuilder title = new StringBuilder(Tools.getWeekdayName(mContext, weekday));
        title.append(" | " + mContext.getString(R.string.week) + " " + week);
        if (timetable != null && timetable.getName() != null) {
            String timetableName =  " | " + timetable.getName();
            title.append(timetableName);
        }
        return title.toString();
    }
}

/*
 * Feeds a fixed menu of four entries, each a MenuIconItem holding a title string, an icon drawable
 * and an ACTIVITY_ constant. getItemId returns that constant, so a click handler can tell which
 * screen was chosen from the id alone. getView turns each entry into a centred text view with its
 * icon above the bolded title.
 */
package deluxe.timetable.main.datastructure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tobi.tools.timetable.R;

/**
 * Adapter to represent {@link MenuIconItem}s.
 *
 */
public class MainscreenAdapter extends BaseAdapter {

    /**
     * Ids returned by getItemId for the matching menu entry; each equals that entry's position in
     * menuEntries.
     */
    public static final int ACTIVITY_WEEK = 0;
    public static final int ACTIVITY_TASKS = 1;
    public static final int ACTIVITY_EXAMS = 2;
    public static final int ACTIVITY_HOLIDAYS = 3;

    private MenuIconItem[] menuEntries = {
            new MenuIconItem(R.string.daily_view, R.drawable.icon_weekview, ACTIVITY_WEEK),
            new MenuIconItem(R.string.menu_tasks, R.drawable.icon_tasks, ACTIVITY_TASKS),
            new MenuIconItem(R.string.exams_title, R.drawable.icon_exams, ACTIVITY_EXAMS),
            new MenuIconItem(R.string.holidays, R.drawable.icon_holidays, ACTIVITY_HOLIDAYS)
    };

    private Context context;


    public MainscreenAdapter(Context c) {
        this.context = c;
    }


    public final int getCount() {
        return menuEntries.length;
    }

    public final MenuIconItem getItem(int position) {
        return menuEntries[position];

    }

    public final long getItemId(int position) {
        return getItem(position).getId();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        MenuIconItem data = getItem(position);
        TextView tv;

        // A recycled view is cast to TextView, as every view this adapter creates is one. Only new
        // views get centre gravity; the rest of the styling is reapplied on every call.
        if (convertView == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
        } else {
            tv = (TextView) convertView;
        }

        Drawable icon = context.getResources().getDrawable(data.getIconID());
        String title = context.getString(data.getTitleID());

        tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        tv.setText(Html.fromHtml("<b>" + title + "</b>"));
        tv.setTextColor(context.getResources().getColor(R.color.darkgray));
        tv.setPadding(0, 5, 0, 5);
        return tv;
    }

}

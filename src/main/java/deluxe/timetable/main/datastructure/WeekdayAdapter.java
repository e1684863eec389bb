/*
 * Offers 16 day entries that cycle through weekday numbers 1 to 7, each shown as a bordered text
 * view with that weekday's name.
 */
package deluxe.timetable.main.datastructure;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

/**
 * Adapter to represent weekdays.
 *
 */
public class WeekdayAdapter extends BaseAdapter {
    private Context mContext;

    public WeekdayAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        // A fixed count with no backing list; 16 is not a multiple of seven, so the last cycle is
        // cut short.
        return 16;
    }

    /**
     * Returns the boxed weekday number rather than a separate item object.
     */
    public Long getItem(int position) {
        return getItemId(position);

    }

    public long getItemId(int position) {
        // Wraps every seven positions: 0 gives 1, 6 gives 7, 7 gives 1 again and 15 gives 2.
        return position % 7 + 1;
    }

    public View getView(int position, View convertView, ViewGroup gallery) {
        TextView tv = new TextView(mContext);

        tv.setText(Tools.getWeekdayName(mContext, (int) getItemId(position)));

        tv.setBackgroundResource(R.drawable.border_green_1px);
        tv.setTextSize(20);
        tv.setTextColor(Color.DKGRAY);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(15, 15, 15, 20);
        tv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        return tv;
    }

}

/*
 * Supplies the sliding menu's rows from a fixed array of MenuIconItem entries, grouped under
 * header rows for create, manage, settings and miscellaneous. Each row's item id comes from the
 * entry's icon id, and MainMenuClickListener switches on that id using the constants declared
 * here. Row order can therefore change without touching the listener. Header rows are drawn larger
 * and less indented than action rows.
 */
package deluxe.timetable.main.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import deluxe.timetable.main.datastructure.MenuIconItem;

import tobi.tools.timetable.R;

public class MainMenuAdapter extends BaseAdapter {

	/**
	 * Action codes are grouped by tens: 1x create, 2x manage, 3x preferences, 4x miscellaneous.
	 */
	public static final int CREATE_LESSON = 11;
	public static final int CREATE_TASK = 12;
	public static final int CREATE_EXAM = 13;

	public static final int MANAGE_TIMETABLES = 21;
	public static final int MANAGE_TEACHERS = 22;
	public static final int MANAGE_LOCATIONS = 23;
	public static final int MANAGE_HOLIDAYS = 24;
	public static final int MANAGE_SUBJECTS = 25;
	public static final int MANAGE_LESSONS = 26;

	public static final int PREFERENCES_GENERAL = 31;
	public static final int PREFERENCES_TIMETABLE = 32;
	public static final int PREFERENCES_USER = 33;
	public static final int PREFERENCES_EXPORT_IMPORT = 34;
	public static final int PREFERENCES_MUTING = 35;

	public static final int RATE_APP = 40;
	public static final int OPEN_FEEDBACK = 41;
	public static final int OPEN_PLUS = 42;
	public static final int OPEN_TRANSLATE = 43;
	public static final int OPEN_FACEBOOK = 44;

	/**
	 * Entries built with true are headers; the rest carry an action code. Display order differs
	 * from code order, for example subjects (25) comes before teachers (22), so a row's position
	 * cannot stand in for its code.
	 */
	MenuIconItem[] items = {

	new MenuIconItem(R.string.create, true),
			new MenuIconItem(R.string.lesson, CREATE_LESSON),
			new MenuIconItem(R.string.task, CREATE_TASK),
			new MenuIconItem(R.string.exam, CREATE_EXAM),

			new MenuIconItem(R.string.manage, true),
			new MenuIconItem(R.string.timetables, MANAGE_TIMETABLES),
			new MenuIconItem(R.string.subjects, MANAGE_SUBJECTS),
			new MenuIconItem(R.string.lessons, MANAGE_LESSONS),
			new MenuIconItem(R.string.teachers, MANAGE_TEACHERS),
			new MenuIconItem(R.string.locations, MANAGE_LOCATIONS),
			new MenuIconItem(R.string.holidays, MANAGE_HOLIDAYS),

			new MenuIconItem(R.string.settings, true),
			new MenuIconItem(R.string.general, PREFERENCES_GENERAL),
			new MenuIconItem(R.string.timetable, PREFERENCES_TIMETABLE),
			new MenuIconItem(R.string.muting, PREFERENCES_MUTING),
			new MenuIconItem(R.string.profile, PREFERENCES_USER),
			new MenuIconItem(R.string.export, PREFERENCES_EXPORT_IMPORT),

			new MenuIconItem(R.string.miscellaneous, true),
			new MenuIconItem(R.string.rate_app, RATE_APP),
			new MenuIconItem(R.string.translate, OPEN_TRANSLATE),
			new MenuIconItem(R.string.feedback, OPEN_FEEDBACK),
			new MenuIconItem(R.string.facebook, OPEN_FACEBOOK),

	};

	private Context context;

	public MainMenuAdapter(Activity activity) {

		this.context = activity;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public MenuIconItem getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Returns the icon id rather than the position; the click listener compares it with the
		// constants above.
		return getItem(position).getIconID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuIconItem item = getItem(position);

		TextView tv = new TextView(context);
		tv.setText(context.getString(item.getTitleID()));

		// Headers get a left padding of 15 and text size 21 in the default colour; action rows are
		// indented to 50, with size 20 in the basedark colour.
		if (item.isHeader()) {
			tv.setPadding(15, 20, 15, 10);
			tv.setTextSize(21);
		} else {
			tv.setPadding(50, 8, 15, 10);
			tv.setTextSize(20);
			tv.setTextColor(context.getResources().getColor(R.color.basedark));
		}
		return tv;
	}
}

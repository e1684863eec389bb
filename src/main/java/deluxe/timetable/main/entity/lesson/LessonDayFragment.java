/*
 * Builds the page for one calendar day. If the date is a holiday, the page shows the holiday's
 * name; otherwise it lists the active timetable's lessons for that date, or a "no lessons" message
 * when there are none. The date comes from the KEY_DATE argument, or from setDay, and is set to
 * midnight. The view is built in code as a vertical LinearLayout. onResume puts the month name,
 * the calendar week and the current week label from settings into the action bar.
 */
package deluxe.timetable.main.entity.lesson;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.activities.TrackedSherlockFragment;
import deluxe.timetable.main.datastructure.LessonDayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tobi.tools.timetable.R;

public class LessonDayFragment extends TrackedSherlockFragment {
	/**
	 * Defaults to the current moment until an argument or setDay replaces it.
	 */
	private Calendar mDate = Calendar.getInstance();
	private static final String TAG = "Lesson day fragment";
	public static final String KEY_DATE = "key_date";

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle state) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// If the bundle lacks KEY_DATE, the current time is used, so the page shows today.
			long millis = bundle.getLong(KEY_DATE, Calendar.getInstance()
					.getTimeInMillis());
			mDate.setTimeInMillis(millis);
		}
		// Both onCreateView and setDay pass the date through DayTime.setMidnight, so holiday and
		// lesson lookups get the same kind of value.
		DayTime.setMidnight(mDate);
		// Used only in the log line below.
		int day = mDate.get(Calendar.DAY_OF_WEEK);
		LinearLayout linearLayout = new LinearLayout(getSherlockActivity());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		Log.d(TAG, "Creating lesson view for day " + day);
		
		// Check if it is a holiday
		HolidayManager hm = new HolidayManager(getSherlockActivity());
		// A holiday takes priority: in that case lessons are not loaded at all.
		Holiday holiday = hm.isHoliday(mDate);
		if (holiday != null) {
			TextView tv = new TextView(getSherlockActivity());
			tv.setText(holiday.getName());
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			tv.setLayoutParams(thisParams);
			linearLayout.addView(tv);
		} else {
			// Create listview and see if there are lessons
			ListView listView = createListview();
			// An empty adapter shows the centered message instead of an empty list.
			if (listView != null && listView.getAdapter().getCount() > 0) {
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				listView.setLayoutParams(listParams);
				// Long-pressing a lesson opens the host activity's context menu; its handler reads
				// the pressed row's id as a lesson id.
				registerForContextMenu(listView);
				linearLayout.addView(listView);
			} else {
				TextView tv = new TextView(getSherlockActivity());
				tv.setText(R.string.today_no_lessons_message);
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				tv.setLayoutParams(thisParams);
				linearLayout.addView(tv);
			}
		}
		return linearLayout;
	}

	@Override
	public void onResume() {
		// The title is set on every resume, so a swiped-in page shows its own month and week.
		setActionbarTitle();
		super.onResume();
	}
	
	/**
	 * creates a listview for the given day.
	 * 
	 * @return the list view showing the lessons of the day
	 */
	private ListView createListview() {
		long timetableID = getSettings()
				.getActiveTimetableID();
		LessonManager lm = new LessonManager(getSherlockActivity());
		ArrayList<Lesson> lessons = lm.getLessonsForDay(timetableID, mDate);
		Log.d(TAG, lessons.size() + " lessons loaded for day " + mDate.get(Calendar.DAY_OF_WEEK));
		ArrayAdapter<Lesson> adapter = new LessonDayAdapter(getSherlockActivity(),
				R.layout.blockitem, lessons);
		Log.d(TAG, "number of lessons for this day is " + adapter.getCount());
		ListView listView = new ListView(getSherlockActivity());
		listView.setAdapter(adapter);
		return listView;
	}

	/**
	 * Replaces mDate with a copy set to midnight; onCreateView still overrides it when a KEY_DATE
	 * argument is present.
	 */
	public final void setDay(long millis) {
		Log.d(TAG, "Date set: " + millis);
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		DayTime.setMidnight(date);
		mDate = date;
	}

	private void setActionbarTitle() {
		// The leading space in the pattern separates the month name from the title text it is
		// appended to.
		SimpleDateFormat month_date = new SimpleDateFormat(" MMMM",
				Locale.getDefault());
		String monthName = month_date.format(mDate.getTime());
		getSherlockActivity().getSupportActionBar().setTitle(
				getString(R.string.daily_view) + monthName);
		Week week = getSettings().getCurrentWeek(mDate);
		// The week label is whatever Week's string form is, wrapped in parentheses.
		String weekname = "(" + week + ")";
		// WEEK_OF_YEAR follows the default locale's Calendar rules, so week numbering can differ
		// between locales.
		int weekOfYear = mDate.get(Calendar.WEEK_OF_YEAR);
		String subtitle = getString(R.string.calendarweek_x_s, weekOfYear, weekname);
		getSherlockActivity().getSupportActionBar().setSubtitle(subtitle);
	}
}

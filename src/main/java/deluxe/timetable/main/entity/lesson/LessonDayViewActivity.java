/*
 * Lets the user swipe through lessons day by day. A ViewPager holds 365 LessonDayFragment pages:
 * page 0 is today and page n is today plus n days. The options menu adds a lesson and, when A/B
 * weeks are enabled in settings, switches the week. The context menu on a lesson opens the subject
 * summary, creates or edits a lesson in LessonEditActivity, or deletes the lesson.
 */
package deluxe.timetable.main.entity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.activities.TrackedSherlockFragmentActivity;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import tobi.tools.timetable.R;

public class LessonDayViewActivity extends TrackedSherlockFragmentActivity {

	private static final String TAG = "Lesson Week View";

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Used only by the context menu handlers, so creating it after the first resetAdapter is
	 * enough.
	 */
	private LessonManager mlessonManager;
	/**
	 * Menu item ids; they are matched in onOptionsItemSelected.
	 */
	private static final int M_TIMETABLE_NEW = 1;
	private static final int M_TIMETABLE_CAHNGEWEEK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekdays);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A fresh adapter is also set after a delete, a week switch and any returning activity, so the
		// pages are built again with current lessons.
		resetAdapter();
		mlessonManager = new LessonManager(getApplicationContext());
	}

	private void resetAdapter() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		// Installs a new adapter instance each time; the pages it returns take their dates from
		// the current day when they are created.
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	// Create an ActionMenu with the appropriate menu item as an action button
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, M_TIMETABLE_NEW, 0, R.string.add_lesson)
				 .setIcon(
				 android.R.drawable.ic_menu_add)
				 .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The week switch item is only added while A/B weeks are enabled in settings.
		if (getSettings().isABenabled()) {
			menu.add(0, M_TIMETABLE_CAHNGEWEEK, 0,
					R.string.button_switch_week)
					.setIcon(R.drawable.ic_menu_rotate)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case M_TIMETABLE_NEW: {
				Intent createLessonIntent = new Intent(getApplicationContext(),
						LessonEditActivity.class);
				startActivity(createLessonIntent);
				break;
			}
			case M_TIMETABLE_CAHNGEWEEK: {
				// Switches the week in settings first, so the rebuilt pages use the new week.
				getSettings().switchWeek();
				resetAdapter();
				ActionBar actionbar = getSupportActionBar();
				int selected = actionbar.getSelectedNavigationIndex();
				// Reapplies the action bar's navigation index after the pages are rebuilt, but
				// only when it is above 0.
				if (selected > 0) {
					getSupportActionBar().setSelectedNavigationItem(selected);
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/* context menu stuff */

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.context_list_headline);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_contextmenu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * context menu listener
	 * 
	 * @param item the selected context menu item
	 */
	@Override
	public final boolean onContextItemSelected(
			final android.view.MenuItem item) {
		Intent infoIntent;

		Log.d(TAG, "Item selected: " + item.getItemId());
		// info.id is the adapter id of the long-pressed row in a day page's lesson list, used
		// below as the lesson id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Log.d(TAG, "Position: " + info.position);
		Log.d(TAG, "ID: : " + info.id);

		switch (item.getItemId()) {
			case R.id.opt_subject_info:
				infoIntent = new Intent(getApplicationContext(),
						SubjectSummaryActivity.class);
				// A lesson that cannot be fetched is reported to the tracker as an event instead
				// of opening the summary.
				Lesson lesson = mlessonManager.fetch(info.id);
				if (lesson != null) {
					infoIntent.putExtra(SubjectEditActivity.KEY_SUBJECT_ID,
							lesson.getSubjectId());
					// Request codes 100, 101 and 102 are not told apart; onActivityResult rebuilds
					// the pages for each of them.
					startActivityForResult(infoIntent,
							100);
				} else {
					getTracker().sendEvent("Exception", "fetch lesson",
							"LessonWeek", info.id);
				}
				break;

			case R.id.opt_new:
				// New and edit open the same screen with the pressed lesson's id; only the create
				// flag differs.
				Intent createNewIntent = createIntentWithExtra(info.id, true);
				Log.d(TAG, "Intent fuer <neu> wird nun gestartet");
				startActivityForResult(createNewIntent,
						101);
				break;

			case R.id.opt_edit:
				Intent editIntent = createIntentWithExtra(info.id, false);
				Log.d(TAG, "Intent fuer <edit> wird nun gestartet");
				startActivityForResult(editIntent,
						102);
				break;

			case R.id.opt_delete:
				mlessonManager.delete(info.id);
				resetAdapter();
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the pages for any request and any result code, including a cancel.
		resetAdapter();
	}

	/* private stuff */

	/* Klasse LessonEdit mit gewaehlter id ueber Intent erreichen */
	private Intent createIntentWithExtra(long id, boolean createNew) {
		// The extras keys "lesson_id" and "lesson_create_new" are the contract with
		// LessonEditActivity.
		Log.d(TAG, "Opening edit dialog for lesson " + id);
		Intent intent = new Intent(this, LessonEditActivity.class);
		intent.putExtra("lesson_id", id);
		intent.putExtra("lesson_create_new", createNew);
		return intent;
	}

	/* ActionBar */
	@Override
	protected void home() {
		// The main page is started before the base home handling runs.
		startActivity(new Intent(this, MainpageActivity.class));
		super.home();
	}

	/**
	 * A FragmentPagerAdapter that returns a fragment containing the
	 * appropriate content for the specific page.
	 * 
	 * @see FragmentPagerAdapter
	 * 
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(final int position) {
			// Each call starts from the current day; for example, position 3 on a Monday yields
			// Thursday's date.
			Calendar cal = DayTime.getToday();
			cal.add(Calendar.DATE, position);
			Bundle bundle = new Bundle();
			bundle.putLong(LessonDayFragment.KEY_DATE, cal.getTimeInMillis());
			Fragment fragment = new LessonDayFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public final int getCount() {
			// Fixed at 365 pages: today and the following 364 days, with no pages for earlier
			// dates.
			return 365;
		}

		@Override
		public final CharSequence getPageTitle(final int position) {
			Calendar cal = DayTime.getToday();
			cal.add(Calendar.DATE, position);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfMonth = cal.get(Calendar.DATE);
			Locale l = Locale.getDefault();
			String s;
			// Page 0 is always titled with the localized "today" string; the other pages show the
			// upper-cased weekday and the day of the month. For example, position 2 counted from
			// the 30th of a 31-day month yields the weekday name followed by " (1.)".
			switch (position) {
				case 0:
					s = getString(R.string.today).toUpperCase(l);
					break;
				default:
					// getWeekdays is indexed by the Calendar DAY_OF_WEEK values 1 to 7, so day can
					// be used as the index directly.
					String dayName = new DateFormatSymbols().getWeekdays()[day];
					s = dayName.toUpperCase(l) + " (" + dayOfMonth + ".)";
					break;
			}
			return s;
		}
	}
}

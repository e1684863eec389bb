/*
 * Displays the active timetable's week as a scrollable grid and offers menu actions on it.
 * onCreate builds the view once from EventManager's days for the week containing today. Because
 * nothing updates the view in place, every change (switching week, a returned child activity,
 * deleting a lesson) rebuilds the whole activity through recreatePlus. The options menu adds
 * lessons, opens settings, switches week and takes screenshots. The per-lesson context menu reads
 * the lesson from LessonView's context info and opens the subject summary, the lesson editor in
 * create or edit mode, or deletes the lesson.
 */
package deluxe.timetable.main.entity.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.entity.EventManager;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.main.tool.Screenshot;
import deluxe.timetable.main.views.LessonView;
import deluxe.timetable.main.views.TimetableView;

import java.util.List;

import tobi.tools.timetable.R;

public class TimetableActivity extends TrackedSherlockActivity {

	/**
	 * Kept as a field so the screenshot action can capture it.
	 */
	private TimetableView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// main scroll view
		ScrollView scroll = new ScrollView(getApplicationContext());
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Stretches the timetable to the full screen height when its content is shorter than the
		// screen.
		scroll.setFillViewport(true);

		// set title fetch from db
		TimetableManager tm = new TimetableManager(getApplicationContext());
		Timetable timetable = tm.getActiveTimeTable(getApplicationContext());
		setTitle(timetable.getName());

		EventManager em = new EventManager(getApplicationContext());
		// Builds the list of lesson days for the week that contains today.
		List<LessonDay> days = em.getWeek(DayTime.getToday());
		Log.d("days", "length: " + days.size());
		tv = new TimetableView(this, days);
		scroll.addView(tv);
		setContentView(scroll);
	}

	@Override
	protected void home() {
		startActivity(new Intent(this, MainpageActivity.class));
		super.home();
		finish();
	}

	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private static final int M_TIMETABLE_SETTINGS = 1;
	private static final int M_TIMETABLE_CAHNGEWEEK = 2;
	private static final int M_TIMETABLE_NEW = 3;
	private static final int M_TIMETABLE_SCREENSHOT = 4;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, M_TIMETABLE_NEW, 0, R.string.add_lesson).setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, M_TIMETABLE_SETTINGS, 0, R.string.button_timetable_settings).setIcon(android.R.drawable.ic_menu_preferences);

		// The switch-week item is only added when getSettings().isABenabled() is true.
		if (getSettings().isABenabled()) {
			menu.add(Menu.NONE, M_TIMETABLE_CAHNGEWEEK, 0, R.string.button_switch_week).setIcon(R.drawable.ic_menu_rotate);
		}
		// The screenshot entry is added as a submenu carrying the item id that
		// onOptionsItemSelected matches.
		menu.addSubMenu(Menu.NONE, M_TIMETABLE_SCREENSHOT, 0, R.string.screenshot).setIcon(android.R.drawable.ic_menu_camera);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case M_TIMETABLE_SETTINGS:
			Intent timeTableSettings = new Intent(getApplicationContext(), ScheduleSettings.class);
			startActivity(timeTableSettings);
			break;
		case M_TIMETABLE_CAHNGEWEEK:
			// The week setting is flipped first; the grid was built once in onCreate, so only a
			// rebuild shows the other week.
			getSettings().switchWeek();
			// rebuild the activity to show the switched week
			recreatePlus();
			break;
		case M_TIMETABLE_NEW:
			Intent createLessonIntent = new Intent(getApplicationContext(), LessonEditActivity.class);
			startActivity(createLessonIntent);
			// Finishes this activity after opening the editor, so it does not stay below the
			// editor.
			finish();
			break;
		case M_TIMETABLE_SCREENSHOT:
			// The screenshot is only taken in the plus version. Otherwise the plus info screen
			// opens and this activity finishes.
			if (getSettings().isPlusVersion()) {
				Screenshot sh = new Screenshot();
				sh.take(this, tv);
			} else {
				Intent plusInfo = new Intent(getApplicationContext(), PlusInfo.class);
				startActivity(plusInfo);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Activity.recreate() exists from Honeycomb (API 11) on. Older versions restart with this
	 * activity's own intent and then finish the current instance.
	 */
	public void recreatePlus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.recreate();
		} else {
			startActivity(getIntent());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds for every returned activity, whatever the request or result code, so a
		// cancelled edit also reloads the grid.
		recreatePlus();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.context_list_headline);
		getMenuInflater().inflate(R.menu.add_contextmenu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu info is the LessonViewContextInfo supplied by the long-pressed LessonView and
		// carries its lesson.
		LessonView.LessonViewContextInfo info = (LessonView.LessonViewContextInfo) item.getMenuInfo();
		Lesson lesson = info.lesson;
		log("ID: " + lesson.getId());
		switch (item.getItemId()) {
		case R.id.opt_subject_info:
			Intent infoIntent = new Intent(getApplicationContext(), SubjectSummaryActivity.class);
			if (lesson != null) {
				infoIntent.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, lesson.getSubjectId());
				startActivityForResult(infoIntent, 0);
			}
			break;
		case R.id.opt_new:
			// Both editor actions pass the lesson's id. Create sets the create-new flag to true
			// and edit sets it to false. Request codes 101 and 102 are not told apart in
			// onActivityResult.
			Intent createNewIntent = createIntentWithExtra(lesson.getId(), true);
			startActivityForResult(createNewIntent, 101);
			break;
		case R.id.opt_edit:
			Intent editIntent = createIntentWithExtra(lesson.getId(), false);
			startActivityForResult(editIntent, 102);
			break;
		case R.id.opt_delete:
			// Deletes the lesson, then rebuilds so the grid no longer shows it.
			lesson.delete();
			recreatePlus();
			break;

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Shared by the create and edit actions. It uses the "lesson_id" and "lesson_create_new"
	 * extras that LessonEditActivity receives.
	 */
	private Intent createIntentWithExtra(long id, boolean createNew) {
		Intent intent = new Intent(this, LessonEditActivity.class);
		intent.putExtra("lesson_id", id);
		intent.putExtra("lesson_create_new", createNew);
		return intent;
	}
}

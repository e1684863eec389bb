/*
 * Builds the lesson once in onCreate and fills the editors from it. The lesson's own fields change
 * only through the time pickers and save(). On first creation the teacher, room, type and note are
 * seeded into the shared preferences. After a re-creation the values written there in the meantime
 * are kept, and save() reads them back. Subject, weekday and weeks are taken from the galleries
 * and check boxes only at save time. Then LessonManager stores the lesson and the activity
 * finishes with RESULT_OK.
 */
package deluxe.timetable.main.entity.lesson;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.Constants;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.activities.TrackedSherlockFragmentActivity;
import deluxe.timetable.main.datastructure.SubjectAdapter;
import deluxe.timetable.main.datastructure.WeekdayAdapter;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

/**
 * Adds, edits or copies a lesson: its subject, day, start and end, its weeks when A/B weeks are
 * on, and in LessonEditFragmentDetails its teacher, room, type and note. Extras: "lesson_id" names
 * the lesson, and "lesson_create_new" makes a new lesson from it; without them a new lesson is
 * made. The details travel through the KEY_NEW_LESSON_* preferences, which the pickers write.
 */
public class LessonEditActivity extends TrackedSherlockFragmentActivity {

	/**
	 * In the three id keys, -1 stands for no value. id() writes it for a null id, and save() falls
	 * back to it when a key is missing.
	 */
	public static final String KEY_NEW_LESSON_NOTE = "new.lesson.note";
	public static final String KEY_NEW_LESSON_TYPE_ID = "new.lesson.type.id";
	public static final String KEY_NEW_LESSON_TEACHER_ID = "new.lesson.teacher.id";
	public static final String KEY_NEW_LESSON_LOCATION_ID = "new.lesson.location.id";
	/**
	 * The week boxes are labelled by index from this array, so at most four weeks can be shown.
	 */
	private static final String[] WEEK_NAMES = { "A", "B", "C", "D" };
	private static final int M_SAVE = 1;

	private LessonManager lessonManager;
	private SharedPreferences preferences;
	private Lesson lesson;
	private Gallery subjects;
	private Gallery weekdays;
	private Button startButton;
	private Button endButton;
	private CheckBox[] weeks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_edit);
		setTitle(R.string.lesson);
		lessonManager = new LessonManager(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		lesson = loadLesson();
		// This is true only on first creation. After a rotation the fragment manager restores the
		// details fragment, and seeding again would overwrite the values edited so far.
		if (savedInstanceState == null) {
			preferences.edit().putLong(KEY_NEW_LESSON_TEACHER_ID, id(lesson.getTeacherId()))
					.putLong(KEY_NEW_LESSON_LOCATION_ID, id(lesson.getLocationId()))
					.putLong(KEY_NEW_LESSON_TYPE_ID, id(lesson.getTypeId()))
					.putString(KEY_NEW_LESSON_NOTE, lesson.getNote()).commit();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.lesson_details, new LessonEditFragmentDetails()).commit();
		}

		subjects = (Gallery) findViewById(R.id.lesson_subjects);
		weekdays = (Gallery) findViewById(R.id.lesson_weekdays);
		// With dayId 1, the selection below is position 7, which shows 7 % 7 + 1 = 1 in the second
		// cycle.
		weekdays.setAdapter(new WeekdayAdapter(this));
		// Position p shows day p % 7 + 1; the second cycle lets the gallery scroll both ways.
		weekdays.setSelection(6 + lesson.getDayId());
		startButton = (Button) findViewById(R.id.lesson_start);
		endButton = (Button) findViewById(R.id.lesson_end);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(true);
			}
		});
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(false);
			}
		});
		setUpWeeks();
		showTimes();
	}

	/**
	 * Maps a null id to -1 so that putLong can store it. For example, a lesson without a teacher
	 * is seeded as -1, and save() reads -1 back.
	 */
	private static long id(Long id) {
		return id == null ? -1 : id;
	}

	/**
	 * There are three outcomes. With no usable id, or no stored lesson for it, a fresh lesson is
	 * returned. With a found lesson and no lesson_create_new, that stored lesson itself is edited.
	 * With lesson_create_new, its fields are copied one by one into the fresh lesson, and the
	 * source is left as it was.
	 */
	private Lesson loadLesson() {
		Lesson lesson = lessonManager.createNewLesson();
		long id = getIntent().getLongExtra("lesson_id", -1);
		// Ids of zero or below, including the -1 default, skip the fetch entirely.
		Lesson source = id > 0 ? lessonManager.fetch(id) : null;
		if (source == null) {
			return lesson;
		}
		if (!getIntent().getBooleanExtra("lesson_create_new", false)) {
			return source;
		}
		lesson.setTimetableId(source.getTimetableId());
		lesson.setSubjectId(source.getSubjectId());
		lesson.setDayId(source.getDayId());
		lesson.setStartTime(source.getStartTime());
		lesson.setEndTime(source.getEndTime());
		lesson.setValidFrom(source.getValidFrom());
		lesson.setValidTo(source.getValidTo());
		lesson.setWeekId(source.getWeekId());
		lesson.setNote(source.getNote());
		lesson.setTeacherId(source.getTeacherId());
		lesson.setLocationId(source.getLocationId());
		lesson.setTypeId(source.getTypeId());
		return lesson;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each return, so a subject created meanwhile can be picked; the pick stays.
		if (subjects.getSelectedItemId() > 0) {
			lesson.setSubjectId(subjects.getSelectedItemId());
		}
		SubjectAdapter adapter = new SubjectAdapter(this);
		subjects.setAdapter(adapter);
		// The last position is the add tile, whose id -1 is also a new lesson's subject id.
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			if (adapter.getItemId(i) == lesson.getSubjectId()) {
				subjects.setSelection(i);
			}
		}
	}

	private void setUpWeeks() {
		int numWeeks = getSettings().getNumWeeks();
		LinearLayout weekLayout = (LinearLayout) findViewById(R.id.lesson_weeks);
		weeks = new CheckBox[numWeeks];
		// A null week id reads as 0. Week turns the value into one flag per week, and each flag
		// ticks the matching box.
		boolean[] checked = new Week(lesson.getWeekId() == null ? 0 : lesson.getWeekId(), numWeeks).getBool();
		// With zero weeks no boxes are made, and save() then leaves the lesson's week id
		// unchanged.
		for (int i = 0; i < numWeeks; i++) {
			weeks[i] = new CheckBox(this);
			weeks[i].setText(getString(R.string.week) + " " + WEEK_NAMES[i]);
			weeks[i].setChecked(checked[i]);
			weekLayout.addView(weeks[i]);
		}
	}

	private void showTimes() {
		startButton.setText(lesson.getStartTimeString());
		endButton.setText(lesson.getEndTimeString());
	}

	/**
	 * Moving the start keeps the lesson's length; the end is set on its own.
	 */
	private void pickTime(final boolean start) {
		int time = start ? lesson.getStartTime() : lesson.getEndTime();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Times are held as minutes: the hour times ONE_HOUR_IN_MINUTES plus the minute.
				// The dialog gets them back split by division and remainder.
				int picked = hourOfDay * Constants.ONE_HOUR_IN_MINUTES + minute;
				if (start) {
					// The length is read before the start moves. If getDuration gives 45 and the
					// picked start is 600, the end becomes 645.
					int length = lesson.getDuration();
					lesson.setStartTime(picked);
					lesson.setEndTime(picked + length);
				} else {
					lesson.setEndTime(picked);
				}
				showTimes();
			}
		}, time / Constants.ONE_HOUR_IN_MINUTES, time % Constants.ONE_HOUR_IN_MINUTES, true).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, M_SAVE, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == M_SAVE) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		// An id of zero or below means either nothing is picked or the add tile with id -1 is
		// picked. The toast asks for a subject, and the activity stays open.
		long subjectId = subjects.getSelectedItemId();
		if (subjectId <= 0) {
			Tools.longToast(R.string.choose_subject, this);
			return;
		}
		lesson.setSubjectId(subjectId);
		// The weekday adapter's item id is used directly as the day id.
		lesson.setDayId((int) weekdays.getSelectedItemId());
		if (weeks.length > 0) {
			boolean[] checked = new boolean[weeks.length];
			for (int i = 0; i < weeks.length; i++) {
				checked[i] = weeks[i].isChecked();
			}
			lesson.setWeekId(new Week(checked, weeks.length).getInt());
		}
		// These are the values the details fragment left in the preferences. A missing id key
		// gives -1, and a missing note gives "".
		lesson.setTeacherId(preferences.getLong(KEY_NEW_LESSON_TEACHER_ID, -1));
		lesson.setLocationId(preferences.getLong(KEY_NEW_LESSON_LOCATION_ID, -1));
		lesson.setTypeId(preferences.getLong(KEY_NEW_LESSON_TYPE_ID, -1));
		lesson.setNote(preferences.getString(KEY_NEW_LESSON_NOTE, ""));
		lessonManager.save(lesson);
		setResult(RESULT_OK);
		finish();
	}
}

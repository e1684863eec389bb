/*
 * Edits one exam. onCreate loads the exam into a static field, binds the form and fills it once
 * from a stored exam. The subject, type, timetable and group buttons each open a selectable list,
 * and onActivityResult writes the picked entity into the exam and onto the button. The day button
 * and the time dialog change only the date part or only the clock part of the exam's time. Saving
 * copies grade, weight, group flag and note into the exam and persists it only when a subject is
 * set. For an exam not yet over it then offers a calendar event, before finishing.
 */
package deluxe.timetable.main.entity.exam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.ExamType;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.activities.TrackedSherlockFragmentActivity;
import deluxe.timetable.main.entity.examtype.ExamTypeManager;
import deluxe.timetable.main.tool.DateSelectionActivity;
import deluxe.timetable.main.tool.Tools;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import tobi.tools.timetable.R;

@SuppressWarnings("deprecation")
public class ExamEditActivity extends TrackedSherlockFragmentActivity {
	private static final String TAG = "Exam Editor";
	
	/*
	 * Other fields
	 */
	private EditText mGrade;
	private EditText mWeight;
	/**
	 * Static, like mExam, so the static TimePickerFragment and the static updateDayTime can reach
	 * the current form and exam without an activity reference.
	 */
	private static Button mPickTime;
	private static Button mPickDay;
	private Button mSubjectSelect;
	private Button mExamGroupSelect;
	private Button mExamScheduleSelect;
	private Button mExamTypeSelect;
	
	private Button examNoteButton;
	private EditText examNote;
	private CheckBox passedCheckbox;
	private CheckBox mGroupCheckbox;
	
	/**
	 * Request codes, each matched against the same constant in onActivityResult; the date picker
	 * uses the literal 127 instead.
	 */
	private final int EDIT_EXAM_GROUP = 2;
	private final int SELECT_SUBJECT = 1;
	protected static final int SELECT_EXAMTYPE = 3;
	protected static final int SELECT_TIMETABLE = 5;
	
	private final static int MENU_SAVE = 7;
	
	private ExamManager examManager;
	/**
	 * Shared by every instance of this activity, so an exam being edited survives the activity's
	 * recreation; a fresh launch loads or creates its own.
	 */
	private static Exam mExam;
	/**
	 * Key for the exam's row id, read first from saved state and then from the launching intent's
	 * extras.
	 */
	public static String KEY_EXAMID = "exam_id_instance";
	
	/*
	 * Life cycle functions
	 */

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_edit);
		// Must exist before loadExam, which fetches or creates the exam through it.
		examManager = new ExamManager(getApplicationContext());
		getSupportActionBar().setTitle(R.string.exam_exit_title);
		loadExam(savedInstanceState);
		/*
		 * get all the GUI fields
		 */
		mGrade = (EditText) findViewById(R.id.examGrade);
		mWeight = (EditText) findViewById(R.id.examWeight);
		// For a profile that is not a student, the weight label becomes a weighting label.
		if (!getSettings().isStudent()) {
			TextView tvGrade = (TextView) findViewById(R.id.TextViewCP);
			tvGrade.setText(R.string.exam_weighting_label_);
		}
		
		/*
		 * Date picker
		 */
		mPickDay = (Button) findViewById(R.id.examDayPicker);
		mPickTime = (Button) findViewById(R.id.examTimePicker);
		updateDayTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mExam.getTimeMillis());

		mPickDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dateSelection = new Intent(
						getApplicationContext(),
						DateSelectionActivity.class);
				dateSelection.putExtra("date.start",
						mExam.getTimeMillis());
				// 127 is the request code that the date branch of onActivityResult waits for; the
				// picker opens at the exam's current time.
				startActivityForResult(dateSelection, 127);
			}
		});

		/*
		 * Time picker
		 */

		mPickTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		mGroupCheckbox = (CheckBox) findViewById(R.id.checkBoxGroupEnabled);
		// Only enables or disables the group button; the group id itself is cleared at save time
		// when this box is unchecked.
		mGroupCheckbox
				.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						if (ExamEditActivity.this.mGroupCheckbox
								.isChecked()) {
							ExamEditActivity.this.mExamGroupSelect
									.setEnabled(true);
						} else {
							ExamEditActivity.this.mExamGroupSelect
									.setEnabled(false);
						}
					}
				});
		
		/*
		 * Group select button
		 */
		mExamGroupSelect = (Button) findViewById(R.id.buttonEditExamGroup);
		mExamGroupSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent setExamGroup = new Intent(getApplicationContext(),
						TraManListFraAct.class);
				setExamGroup.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_EXAMGROUP_LIST);
				setExamGroup.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(setExamGroup, EDIT_EXAM_GROUP);
			}
		});
		
		/* The button that is clicked to display the note area:	 */
				examNoteButton = (Button) findViewById(R.id.buttonAddExamNote);
				examNote = (EditText) findViewById(R.id.exam_note);
				examNoteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleComment();
					}
				});

		// Must run before populateFields, which writes names into the subject, type and schedule
		// buttons bound here.
		setUpSelectors();
		// Filled once: a return from a picker keeps what was typed meanwhile, and the picker's
		// result sets its own button.
		populateFields();
	}

	/**
	 * Takes the exam id from saved state, then from the intent, and fetches that exam. Without an
	 * id, a fresh launch clears the shared exam while a recreation keeps it. Whatever is still
	 * null is replaced by a new exam for the active timetable.
	 */
	private void loadExam(Bundle savedInstanceState) {
		Long mExamID;
		if (savedInstanceState == null) {
			mExamID = null;
		} else {
			mExamID = (Long) savedInstanceState
					.getSerializable(KEY_EXAMID);
		}

		if (mExamID == null) {
			Log.d(TAG,
					"there was no saved instance, checking intent");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mExamID = extras.getLong(KEY_EXAMID);
			} else {
				mExamID = null;
			}
		}
		
		if (mExamID != null) {
			Log.d(TAG, "loading exam - rowID: " + mExamID);
			mExam = examManager.fetch(mExamID);
		} else if (savedInstanceState == null) {
			// A fresh launch without an id starts a new exam, even when the last editor was left
			// without saving.
			mExam = null;
		}
		if (mExam == null) {
			mExam = examManager.createNewExam(getSettings().getActiveTimetableID());
		}
		assert mExam != null;
	}

	private void setUpSelectors() {
		
		/*
		 * Subject select button
		 */
		mSubjectSelect = (Button) findViewById(R.id.buttonSubjectSelect);
		mSubjectSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent setSubject = new Intent(getApplicationContext(),
						TraManListFraAct.class);
				setSubject.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_SUBJECT_LIST);
				setSubject.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(setSubject, SELECT_SUBJECT);
			}
		});

		/*
		 * Exam type select button
		 */
		mExamTypeSelect = (Button) findViewById(R.id.buttonExamType);
		mExamTypeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent setExamType = new Intent(getApplicationContext(),
						TraManListFraAct.class);
				setExamType.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_EXAMTYPE_LIST);
				setExamType.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(setExamType, SELECT_EXAMTYPE);
			}
		});

		
		/*
		 * Schedule select button
		 */
		mExamScheduleSelect = (Button) findViewById(R.id.buttonSchedule);
		mExamScheduleSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent setTimetable = new Intent(getApplicationContext(),
						TraManListFraAct.class);
				setTimetable.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_TIMETABLE_LIST);
				setTimetable.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(setTimetable, SELECT_TIMETABLE);
			}
		});


		/* Marks the exam as passed and hides the grade row while checked */
		passedCheckbox = (CheckBox) findViewById(R.id.exam_passed_checkbox);
		// This listener reacts to checked-state changes, so populateFields' setChecked(true) runs
		// it too: a stored passed exam without a grade opens with the grade row hidden.
		passedCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						TableRow tr = (TableRow) findViewById(R.id.exam_grade_row);
						mExam.setPassed(isChecked);
						if (isChecked) {
							tr.setVisibility(View.GONE);
						} else {
							tr.setVisibility(View.VISIBLE);
						}

					}
				});

	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each branch ignores results that are not RESULT_OK and looks up the returned id in its
		// manager. Only when that entity exists does it store the id in the exam and show the
		// entity's name on the matching button.
		switch(requestCode) {
		case SELECT_EXAMTYPE:
			if (resultCode == RESULT_OK) {
				long exam_type_id = data.getExtras().getLong(
						"exam_type_id");
				ExamTypeManager etm = new ExamTypeManager(getApplicationContext());
				ExamType e = etm.fetch(exam_type_id);

				if (e != null) {
					mExam.setExamType(e);
					mExamTypeSelect.setText(e.getName());
				} else {
					Log.d("ExamEdit", "subject was null");
				}
			}
			// falls through
		case SELECT_TIMETABLE:
			if (resultCode == RESULT_OK) {
				long schedule_id = data.getExtras().getLong(
						"schedule_id");
				TimetableManager tm = new TimetableManager(
						getApplicationContext());
				Timetable tt = tm.fetch(schedule_id);

				if (tt != null) {
					mExam.setTimetableId(schedule_id);
					mExamScheduleSelect.setText(tt.getName());
				} else {
					Log.d("ExamEdit", "schedule was null");
				}
			}
			// falls through
		case EDIT_EXAM_GROUP:
			if (resultCode == RESULT_OK) {
				long id = data.getExtras().getLong(
						ExamGroupListFragment.KEY_EXAMGROUP_ID);
				ExamGroup eg = examManager.fetchExamGroup(id);
				if (eg != null) {
					mExam.setGroupId(eg.getId());
					mExamGroupSelect.setText(eg.getName());
				}
			}
			break;
		case SELECT_SUBJECT:
			if (resultCode == RESULT_OK) {
				long subject_id = data.getExtras().getLong(
						"key_subject_id");
				Log.d(TAG, "selected subject id is " + subject_id);
				SubjectManager sm = new SubjectManager(getApplicationContext());
				Subject s = sm.fetch(subject_id);

				// Besides the name, the button takes the subject's colour as background and the
				// matching foreground colour for its text.
				if (s != null) {
					mExam.setSubjectId(subject_id);
					mSubjectSelect.setText(s.getName());
					mSubjectSelect.setBackgroundColor(s.getColor().getInt());
					mSubjectSelect.setTextColor(s.getColor()
							.getForegroundColor());
				} else {
					Log.d("ExamEdit", "subject was null");
				}
			}
			break;
		case 127:
			if (resultCode == RESULT_OK) {
				Long start;
				if (data.getExtras() != null) {
					// Without the extra, the current moment is used as the picked date.
					start = data.getExtras().getLong(
							"date.start", Calendar.getInstance()
									.getTimeInMillis());
					Calendar cStart = Calendar.getInstance();
					cStart.setTimeInMillis(start);

					// Only the calendar date comes from the picker; hour and minute stay from the
					// exam. For example, an exam on 3 March at 14:30 with 10 May picked becomes 10
					// May at 14:30.
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mExam.getTimeMillis());
					c.set(Calendar.YEAR, cStart.get(Calendar.YEAR));
					c.set(Calendar.MONTH, cStart.get(Calendar.MONTH));
					c.set(Calendar.DATE, cStart.get(Calendar.DAY_OF_MONTH));
					mExam.setTimeMillis(c.getTimeInMillis());
					updateDayTime();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/** 	This shows the comment and hides the button*/
	protected final void toggleComment() {
		examNoteButton.setVisibility(View.GONE);
		examNote.setVisibility(View.VISIBLE);
	}
	/*
	 * populate UI fields from the saved exam
	 */
	private void populateFields() {
		Log.d(TAG, "populateFields()");
		// Only an exam already stored, with a positive id, is copied into the form; a new exam
		// leaves the widgets at their layout defaults.
		if (mExam != null && mExam.getId() != null
				&& mExam.getId() > 0) {
			// A negative grade means no grade, since saveState writes -1 for empty or invalid
			// input, so such exams leave the grade field empty.
			if ((mExam.getGrade()) >= 0) {
				mGrade.setText("" + mExam.getGrade());
			}
			mWeight.setText("" + mExam.getWeight());

			Subject subject = mExam.getSubject();
			if (subject != null) {
				mSubjectSelect.setText(subject.getName());
			}
			updateDayTime();
			// Group ids of zero or below mean no group, matching the -1 that saveState writes when
			// the group box is unchecked; a group that is found also ticks the box.
			if (mExam.getGroupId() > 0L) {
				ExamGroup eg = examManager.fetchExamGroup(mExam
						.getGroupId());
				if (eg != null) {
					mExamGroupSelect.setText(eg.getName());
					mGroupCheckbox.setChecked(true);
				}
			}
			String note = mExam.getNote();
			if (note != null && note.length() > 0) {
				examNote.setText(note);
				toggleComment();
			}

			if (mExam.getExamType() != null) {
				mExamTypeSelect.setText(mExam.getExamType().getName());
			}
			// The passed box is ticked only for an exam without a grade. For example, an exam
			// passed with grade 2.0 leaves the box unchecked and the grade row visible.
			if (mExam.getPassed() == true && mExam.getGrade() < 0) {
				passedCheckbox.setChecked(true);
			} else {
				passedCheckbox.setChecked(false);
			}
			if (mExam.getTimetableId() > 0) {
				TimetableManager ttm = new TimetableManager(
						getApplicationContext());
				Timetable timetable = ttm.fetch(mExam
						.getTimetableId());
				if (timetable != null) {
					mExamScheduleSelect.setText(timetable.getName());
				}
			}
		}
	}

	/*
	 * Time and date picker
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		/**
		 * Opens at the exam's hour and minute, or at the current time when the exam has none, in
		 * 12 or 24 hour style per the device setting.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the exam's time, or the current time, as the default values for the picker
			final Calendar c = Calendar.getInstance();
			if (mExam.getTimeMillis() != null) {
				c.setTimeInMillis(mExam.getTimeMillis());
			}
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Replaces only hour and minute and keeps the exam's date, seconds and milliseconds,
			// e.g. 3 March 14:30 set to 09:15 becomes 3 March 09:15.
			final Calendar c = Calendar.getInstance();
			if (mExam.getTimeMillis() != null) {
				c.setTimeInMillis(mExam.getTimeMillis());
			}
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			mExam.setTimeMillis(c
					.getTimeInMillis());
			updateDayTime();
		}
	}

	/**
	 * Formats the exam's time in the default locale, medium style for the day button and short
	 * style for the time button. It needs both static buttons bound and mExam set.
	 */
	private static void updateDayTime() {
		Log.d(TAG, "update day and time");
		Date d1 = new Date(mExam.getTimeMillis());
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		mPickTime.setText(timeFormatter.format(d1));
		mPickDay.setText(format.format(d1));
	}
	
	/*
	 * Save user input to the exam and persist it to the DB
	 */

	private boolean saveState() {
		boolean success = true;
		if(mGrade == null) {
			success = false;
		} else {
			Log.d(TAG, "saveState()");
			String gradeString = mGrade
					.getText().toString().trim();
			if (gradeString.length() > 0) {
				// A decimal comma becomes a point, e.g. "2,3" parses as 2.3. Text that still fails
				// to parse is stored as -1, the same marker as an empty field.
				gradeString = gradeString.replace(",", ".");
				float fgrade;
				try {
					fgrade = Float.parseFloat(gradeString);
				} catch (NumberFormatException e) {
					Log.d(TAG, "grade invalid: " + gradeString);
					fgrade = -1;
				}
				mExam.setGrade(fgrade);
			} else {
				mExam.setGrade(-1.0F);
			}

			// Empty or unparseable weight falls back to 1.0; a decimal comma is accepted as for
			// the grade.
			float weight = 1.0F;
			try {
				weight = Float.parseFloat(mWeight.getText()
						.toString().replace(",", "."));
			} catch (NumberFormatException e) {
			}
			mExam.setWeight(weight);
			// An unchecked group box detaches the exam from any group, whatever group was picked
			// earlier.
			if (mGroupCheckbox.isChecked() == false) {
				mExam.setGroupId((long) -1);
			}

			String comment = examNote.getText()
					.toString().trim();
			mExam.setNote(comment);
			
			// The subject is the only required field; on false the caller shows a not-complete
			// toast.
			if(mExam.getSubject() != null ) {
				examManager.save(mExam);
			} else {
				success = false;
			}
		}
		return success;
	}
	
	
	/**
	 * The dialog cannot be cancelled, so the activity finishes only through one of the two
	 * answers; "yes" first hands the exam to the calendar app.
	 */
	private AlertDialog getSaveCalendarAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exam_ask_add_to_calendar)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (mExam != null) {
									sendExamToCalendar(mExam);
								} else {
									Log.d(TAG, "Exam is null");
								}
								endActivity();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								endActivity();
							}
						});
		return builder.create();
	}

	/**
	 * Opens the calendar app with a one hour event for the given exam.
	 */
	@SuppressWarnings("deprecation")
	private void sendExamToCalendar(Exam exam) {
		Log.d(TAG, "creating exam event");
		Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
		calendarIntent.setType("vnd.android.cursor.item/event");
		// The event spans one hour from the exam time, e.g. 09:00 to 10:00.
		calendarIntent.putExtra("beginTime", exam.getTimeMillis());
		calendarIntent.putExtra("endTime", exam.getTimeMillis()
				+ (DateUtils.HOUR_IN_MILLIS));
		// getSubject is non-null here because this runs only after saveState succeeded, and
		// saveState requires a subject.
		String name = exam.getSubject().getName();
		String eventTitle;
		if ((exam.getExamType() != null)) {
			// The title is "Type: Subject" when a type is set; otherwise it is the generic exam
			// label followed by the subject name.
			eventTitle = exam.getExamType().getName() + ": " + name;
		} else {
			eventTitle = getString(R.string.exam_) + " " + name;
		}
		calendarIntent.putExtra("title", eventTitle);
		calendarIntent.putExtra("description",
				eventTitle + "\n" + exam.getNote());
		startActivity(calendarIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first drops any items already in the menu before the save action is added,
		// shown always in the action bar.
		menu.clear();
		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE:
			if(saveState()) {
				// Exams already over skip the calendar question and finish at once.
				if (!mExam.isOver()) {
					AlertDialog alert = getSaveCalendarAlert();
					alert.show();
				} else {
					endActivity();
				}
			} else {
				Tools.longToast(getString(R.string.new_exam_not_complete),
						getApplicationContext());
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the shared exam with a new one for the active timetable before finishing, so the
	 * static field no longer points at the exam just saved.
	 */
	private void endActivity() {
		mExam = examManager.createNewExam(getSettings().getActiveTimetableID());
		finish();
	}

}

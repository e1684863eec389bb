/*
 * Edits a single task, covering its title source, description, priority and due date, and stores
 * it from the Save menu item. onCreate picks an existing task by id or creates a new one in the
 * active timetable, then binds the views and radio buttons and fills them from the task. The
 * subject and date pickers run as separate activities whose results come back through
 * onActivityResult and update mTask directly. On save, saveFormIntoNote derives the name from the
 * chosen subject, the manual title or the first word of the description before isTaskSetUp decides
 * whether it is written.
 */
package deluxe.timetable.main.entity.task;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.TaskDao;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.EditActivity;
import deluxe.timetable.main.tool.DateSelectionActivity;
import deluxe.timetable.main.tool.Tools;

import java.util.Calendar;
import java.util.List;

import tobi.tools.timetable.R;

public class TaskEditActivity extends EditActivity {

	// PRIVATE CONSTANTS
	private static final int MENU_SAVE = Menu.FIRST + 6;
	
	/**
	 * Request codes telling onActivityResult which picker is returning.
	 */
	private static final int SELECT_SUBJECT = 12;
	private static final int SELECT_DATE = 127;
	static final int DATE_DIALOG_ID = 100;
	
	// PRIVATE VARIABLES
	private boolean titleManually = false;
	private String TAG = "Edit Task";
	
	private Task mTask;
	
	private EditText mTitleText;
	private EditText mBodyText;
	private TextView mPriorityText;
	private SeekBar mSetPriority;
	private Button	mSubjectSelect;
	private Button 	mPickDate;
	private RadioButton radioMan;
	private RadioButton radioSubject;
	private RadioButton radioAuto;
	private TaskManager taskManager;
	
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.task_edit);		
		super.onCreate(savedInstanceState);
		
		taskManager = new TaskManager(getApplicationContext());
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.edit_task);
		 
		// An id restored from saved state takes precedence over the intent extra.
		Long mRowId = savedInstanceState == null?  null :
			(Long) savedInstanceState.getSerializable(TaskDao.Properties.Id.columnName);
		
		if(mRowId == null) {
			Bundle extras = getIntent().getExtras();
			// getLong yields 0 when the key is missing, and only ids above 0 are fetched, so both
			// a missing id and an id with no stored task lead to a fresh task.
			mRowId = extras != null ?
					extras.getLong(TaskDao.Properties.Id.columnName)
					: null;			
		}
		
		if(mRowId != null && mRowId > 0)
			mTask = taskManager.fetch(mRowId);

		if(mTask == null){
	    	mTask = taskManager.createNewTask(getSettings().getActiveTimetableID());
		}
		
		findViews();
		setTitleRadioButtons();
		// Filled once: a return from the subject or date picker keeps what was typed meanwhile.
		populateFields();
	}

	private void setTitleRadioButtons() {    
    	radioMan = (RadioButton)findViewById(R.id.note_title_man);
		radioAuto = (RadioButton)findViewById(R.id.note_title_auto);
		radioSubject = (RadioButton)findViewById(R.id.note_title_sub);

		// Manual and automatic titling both clear the subject id to -1, so saveFormIntoNote no
		// longer takes the name from a subject; the subject choice keeps whatever subject id is
		// already set.
		radioMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubjectSelect.setVisibility(View.GONE);
				mTitleText.setVisibility(View.VISIBLE);
				mTask.setSubjectId((long)-1);
				titleManually = true;
			}
		});
		radioAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubjectSelect.setVisibility(View.GONE);
				mTitleText.setVisibility(View.GONE);
				mTask.setSubjectId((long)-1);
				titleManually = false;
			}
		});
		radioSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubjectSelect.setVisibility(View.VISIBLE);
				mTitleText.setVisibility(View.GONE);
				titleManually = false;
			}
		});
	}
	
	private void findViews(){
		mTitleText = (EditText) findViewById(R.id.title);
		mBodyText = (EditText) findViewById(R.id.body);
		mSubjectSelect = (Button) findViewById(R.id.buttonSubjectSelect);
		
		mSubjectSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list opens in selectable mode and answers with the chosen subject id,
				// handled under SELECT_SUBJECT.
				Intent setSubject = new Intent(getApplicationContext(), TraManListFraAct.class);
				setSubject.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_SUBJECT_LIST);
				setSubject.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(setSubject, SELECT_SUBJECT);
			}
		});

		mPriorityText = (TextView) findViewById(R.id.priorityText);
		mSetPriority = (SeekBar) findViewById(R.id.prioritySeekBar);
		mSetPriority.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 0 = low, 1 = normal, 2 = high
				switch (progress) {
					case 0:
						mPriorityText.setText(R.string.low);
						break;
					case 1:
						mPriorityText.setText(R.string.normal);
						break;
					case 2:
						mPriorityText.setText(R.string.high);
						break;
					// Any value outside 0 to 2 is shown as low and stored as 0.
					default:
						mPriorityText.setText(R.string.low);
						progress = 0;
				}
				// The task is updated on every change, not only on save.
				mTask.setPriority(progress);
			}
		});
		
		mPickDate = (Button) findViewById(R.id.pickDate);
		mPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dateSelection = new Intent(getApplicationContext(), DateSelectionActivity.class);
				// The current due time is sent as the picker's start value and is expected back
				// under the same key.
				dateSelection.putExtra("date.start", mTask.getDueUntil());
				startActivityForResult(dateSelection, SELECT_DATE);
			}
		});
	}
	
    /**
     * Start the intent for user speech
     * @param REQUEST_CODE - Spoken text will be send to the activity with this request code.
     */
    protected void fireSpeechIntent(int REQUEST_CODE) {
        Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
        intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
        intent.putExtra( RecognizerIntent.EXTRA_PROMPT, "sprich!" );
        startActivityForResult( intent, REQUEST_CODE );
    }
	
	
	private void populateFields() {
		Log.d(TAG, "populating fields");

		// Radio state is restored only for stored tasks; performClick runs the listeners above so
		// the matching fields become visible, while a new task keeps the layout's initial
		// visibility.
		if(mTask !=null && mTask.getId() != null && mTask.getId() > 0){
			if(mTask.getSubjectId() != null && mTask.getSubjectId() > 0){
				radioSubject.performClick();
				SubjectManager sm = new SubjectManager(this.getApplicationContext());
				Subject subject = sm.fetch(mTask.getSubjectId());
				mSubjectSelect.setText(subject.toString());
			}
			else {
				radioMan.performClick();
				mTitleText.setText(mTask.getName());
			}
		}
		mBodyText.setText(mTask.getDescription());
		mSetPriority.setProgress(mTask.getPriority());
		
		// Going through onDateSelected writes the due time back and shows it on the date button.
		onDateSelected(mTask.getDueUntil());
	}
	
	private void saveFormIntoNote() {
		mTask.setDescription(mBodyText.getText().toString().trim());
		
		// A set subject always wins over the title field, and the name becomes the subject's name.
		if(mTask.getSubjectId() != null && mTask.getSubjectId() > 0){
			mTask.setName(mTask.getSubject().getName());
		}
		else {
			if(titleManually)
				mTask.setName(mTitleText.getText().toString().trim());
			else {
				gernerateTitle();
			}
		}
	}

	
	private void gernerateTitle() {
		Log.d(TAG, "generating Title");
		String description = mTask.getDescription();
		// set title to first word 
		int firstBlanc = description.indexOf(" ");
		if(firstBlanc > 0 && firstBlanc <= description.length()){
			Log.d(TAG, firstBlanc+".generating Title: "+description.substring(0, firstBlanc));
			mTask.setName(description.substring(0, firstBlanc));
			mTask.setDescription(description.substring(firstBlanc));
		}
		else {
			mTask.setName(getString(R.string.task));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SAVE, 0, getString(R.string.save))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SAVE:
				// The form is copied into mTask before the check, so the check sees the generated
				// name and trimmed description; if it fails, the screen stays open with a toast
				// and nothing is saved.
				saveFormIntoNote();
				if(mTask.isTaskSetUp()) {
					taskManager.save(mTask);
					setResult(RESULT_OK);
					finish();
				}
				else {
					Tools.longToast(getString(R.string.description_must_not_be_empty_), getApplicationContext());
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected final void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case SELECT_SUBJECT:
			if(resultCode == RESULT_OK){
				// The list answers under the literal key key_subject_id.
				long id = data.getExtras().getLong("key_subject_id");
				Log.d(TAG, "selected subject id is " +id);
				SubjectManager sm = new SubjectManager(this);
				Subject subject = sm.fetch(id);
				if(subject != null){
					mTask.setSubjectId(subject.getId());	// only for decide title / subject
					// Choosing a subject also moves the due date to that subject's next lesson.
					setTaskDueTo(subject);
					mSubjectSelect.setText(subject.toString());
					mSubjectSelect.setTextColor(subject.getColor().getInt());
				}
				else {
					mSubjectSelect.setText(getString(R.string.choose_subject));
				}
			}
			break;
			case SELECT_DATE:
				if(resultCode == RESULT_OK) {
					if(data.getExtras() != null) {
						Long datetime = data.getExtras().getLong(
							"date.start",
							Calendar.getInstance().getTimeInMillis()
						);	
						onDateSelected(datetime);
					}
				}
				break;
		}
	}
	

	/**
	 * gets the next lesson of this subject and sets the due to date of the task to this date
	 * @param subject
	 */
	private void setTaskDueTo(Subject subject) {
		LessonManager lManager = new LessonManager(getApplicationContext());
		// Calendar counts weekdays 1 (Sunday) to 7 (Saturday), and lesson day ids are compared
		// with it directly.
		List<Lesson> lessons = lManager.fetchAllForSubject(getSettings().getActiveTimetableID(), subject.getId());
		
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_WEEK);
		boolean foundNext = false;
		
		// The first lesson, in the order returned, on a later weekday this week sets the date; the
		// current time of day is kept.
		for(int i = 0; i<lessons.size(); i++){
			int lessonDay = lessons.get(i).getDayId();
			if(lessonDay>day){
				foundNext = true;
				today.add(Calendar.DAY_OF_WEEK, lessonDay-day);
				break;
			}
		}
		// Otherwise the first lesson on today's weekday or earlier is used, one week ahead. On a
		// Thursday (5) with a Tuesday (3) lesson, the date moves back 2 days and forward a week to
		// next Tuesday, and a lesson today lands exactly a week later. With no lessons the due
		// date stays now.
		if(!foundNext)
		for(int i = 0; i<lessons.size(); i++){
			int lessonDay = lessons.get(i).getDayId();
			if(lessonDay<=day){
				today.add(Calendar.DAY_OF_WEEK, lessonDay-day);
				today.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			}
		}
		onDateSelected(today.getTimeInMillis());
	}

	private void onDateSelected(long date) {
		// Keeps the task and the button label in step; each due date change in this screen goes
		// through here.
		mTask.setDueUntil(date);
		mPickDate.setText(mTask.getDueToDateString());
	}
}

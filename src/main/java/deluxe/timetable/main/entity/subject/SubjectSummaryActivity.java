/*
 * Shows a read-only summary of one subject: its lessons in the active timetable, its exam dates,
 * weighted grade averages per timetable and its open tasks, with a button leading to the edit
 * screen. onCreate reads the subject id from the intent, creates the managers and binds the four
 * container layouts, then fills each section once through the show methods, which all rely on
 * subjectID and those managers being set first. onResume then loads the subject itself to set the
 * action bar title, background color and edit button, so returning from editing refreshes that
 * header but not the sections already built.
 */
package deluxe.timetable.main.entity.subject;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.activities.TrackedSherlockActivity;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import tobi.tools.timetable.R;

public class SubjectSummaryActivity extends TrackedSherlockActivity {

	private static final String TAG = "Subject Overview";
	
	private SubjectManager subjectManager;
	private TaskManager taskmanager;
	private LessonManager lessonmanager;
	private ExamManager exammanager;
		
	private LinearLayout 	mLessonDetails;
	private LinearLayout 	mExam;
	private LinearLayout 	mNote;
	private LinearLayout	mGrades;
	
	private Button			editButton;
	
	private long subjectID;
	
	/**
	 * Short, locale-dependent date format shared by the exam list and the task list.
	 */
	DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.subject_overview);
		super.onCreate(savedInstanceState);

    	subjectManager = new SubjectManager(this.getApplicationContext());
    	lessonmanager = new LessonManager(this.getApplicationContext());
    	exammanager = new ExamManager(this.getApplicationContext());
    	taskmanager = new TaskManager(this.getApplicationContext());
    	
		// Without extras the id falls back to -1, which the show methods and onResume then pass
		// straight to the managers.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			subjectID = extras.getLong(SubjectEditActivity.KEY_SUBJECT_ID);
		}
		else 
			subjectID = -1;
		
    	mLessonDetails 	= (LinearLayout) findViewById(R.id.subject_times);
    	mExam 			= (LinearLayout) findViewById(R.id.subjectOverwievExam);
    	mNote 			= (LinearLayout) findViewById(R.id.subjectOverwievNote);
    	mGrades			= (LinearLayout) findViewById(R.id.subjectOverwievExamGrades);
    
    	editButton = (Button)findViewById(R.id.edit);
    	
    	schowLessonsWitNote();
    	showExamDates();
    	showGrades();
    	showTasks();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Log.d(TAG, "loading overview for subject with id: "+subjectID);
    	
    	// When the id matches no subject, only a log line is written, and the title, background
    	// color and edit button listener are left as they are.
    	Subject subject = subjectManager.fetch(subjectID);
    	if(subject == null)
    		Log.d(TAG, "invalid subject id");
    	else {
	    	ActionBar actionBar = getSupportActionBar();
	    	actionBar.setSubtitle(R.string.subject_summary);
			actionBar.setTitle(subject.getName());
			findViewById(R.id.main).setBackgroundColor(subject.getColor().getInt());
			
			// The listener passes the same id under the key the edit screen reads, so that screen
			// opens on this subject.
			editButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent editSubject = new Intent(SubjectSummaryActivity.this, SubjectEditActivity.class);
					editSubject.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, subjectID);
					startActivity(editSubject);
				}
			});
    	}
    }
	
    
	/**
	 * show average of the grades of this subject
	 * group by exams for certain timetable
	 */
	private void showGrades(){
		// The map is treated as keyed by timetable id, with one exam list per timetable.
		HashMap<Long, ArrayList<Exam>> allExams = exammanager.fetchExamsOfSubject(true, subjectID);
		// Only exams with a valid grade count, so one passed without a grade (-1) is left out.
		Iterator<ArrayList<Exam>> lists = allExams.values().iterator();
		// Removing through the values iterator also drops the map entry, so a timetable whose
		// exams all lack a grade disappears entirely and the size check below sees only timetables
		// with something to average.
		while (lists.hasNext()) {
			ArrayList<Exam> exams = lists.next();
			for (Iterator<Exam> i = exams.iterator(); i.hasNext();) {
				if (!i.next().hasValidGrade())
					i.remove();
			}
			if (exams.isEmpty())
				lists.remove();
		}
		
		TextView tv1; //reused for showing grades
		if (allExams.size() == 0){
			tv1 = new TextView(getApplicationContext());
			tv1.setText(R.string.statistics_no_average);
			mGrades.addView(tv1);
		} else {
			TimetableManager schedMan = new TimetableManager(getApplicationContext());
			Set<Long> keys = allExams.keySet();
			
			for (Long timetableId: keys){
				Log.d(TAG, "processing timetable id "+timetableId);
				String tablename = "";
				// If the timetable can't be loaded, its line is shown without a name prefix.
				Timetable timetable = schedMan.fetch(timetableId);
				if (timetable != null) {
					tablename = timetable.getName()+ ": ";
				}
				// Weighted mean: grades 2 and 4 with weights 1 and 3 give (2·1 + 4·3) / (1 + 3) =
				// 3.5.
				float erg = 0;
				float weightsum = 0;
				String gradestr = "(";
				ArrayList<Exam> exams = allExams.get(timetableId);
				for (Exam e : exams){
					erg += e.getGrade()*e.getWeight();
					weightsum += e.getWeight();
					gradestr += e.getGrade()+", ";
				}
				erg /= weightsum;
				// Every list reaching here is non-empty, so gradestr always ends in ", ", which
				// the substring cuts off before the closing bracket is added after the average.
				String n_grade = tablename+erg+" "+gradestr.substring(0, gradestr.length() -2) + ")";
				
				tv1 = new TextView(getApplicationContext());
				tv1.setText(n_grade);
				mGrades.addView(tv1);
			}
		}
	}
	
    /**
     * shows all upcomming exams
     */
    private void showExamDates() {
    	// All returned exams are listed as dates in one column, whichever timetable key they came
    	// under; HashMap keys come in no set order, so neither do the groups.
    	HashMap<Long, ArrayList<Exam>> exams = exammanager.fetchExamsOfSubject(false, subjectID);
    	if(exams.size() == 0){
    		TextView tv = new TextView(getApplicationContext());
    		tv.setText(R.string.no_exams);
    		mExam.addView(tv);
    	}
    	else {
	    	Set<Long> keys = exams.keySet();
	    	for(Long key: keys) {
		    	ArrayList<Exam> examsArray = exams.get(key);
		    	
		    	for(Exam e: examsArray){
		    		TextView tv = new TextView(getApplicationContext());
			    	
			    	Date date = new Date(e.getTimeMillis());
			    	tv.setText(df.format(date));
			    	mExam.addView(tv);
		    	}
	    	}
    	}
	}
    
    /**
     * shows all remaining tasks for a subject
     */
    private void showTasks() {
    	ArrayList<Task> tasks = taskmanager.fetchAll(subjectID);
    	// Only open tasks are listed.
    	for (Iterator<Task> i = tasks.iterator(); i.hasNext();) {
    		if (i.next().getIsDone())
    			i.remove();
    	}
		
		if(tasks.size() == 0){
			TextView noTasks = new TextView(getApplicationContext());
			noTasks.setText(R.string.no_tasks_remaining);
			mNote.addView(noTasks);
		}
		else {
			for (Task t : tasks){
				TextView tv = new TextView(getApplicationContext());
		    	
		    	Date date = new Date(t.getDueUntil());
		    	// The deadline string resource is a format filled with ": ", the short due date, a
		    	// dash and the description, ending in a line break.
		    	tv.setText(getString(R.string.deadline, ": "
		    		+ df.format(date) + " - " + t.getDescription()+"\r\n"));
		    	mNote.addView(tv);
			}
		}
	}
    
    private void schowLessonsWitNote(){
		// Only lessons of the currently active timetable are listed.
		ArrayList<Lesson> lessons = new ArrayList<Lesson>(lessonmanager.fetchAllForSubject(getSettings().getActiveTimetableID(), subjectID));
		
		if(lessons.size() == 0){
			TextView noLessons = new TextView(getApplicationContext());
			noLessons.setText(R.string.no_entities);
			mLessonDetails.addView(noLessons);
		}
		else {
			for (Lesson lesson : lessons) {
				
				// Each lesson gets its own lesson_detail row, inflated without a parent and
				// attached by addView at the end of the loop.
				LinearLayout child = (LinearLayout)getLayoutInflater().inflate(R.layout.lesson_detail, null);
	    		
	    		TextView tvTime		= (TextView) child.findViewById(R.id.time);
	    		TextView tvTeacher	= (TextView) child.findViewById(R.id.teacher);
	    		TextView tvLocation	= (TextView) child.findViewById(R.id.location);
	    		TextView tvNote		= (TextView) child.findViewById(R.id.note);
	    		
	    		// getWeekdays is indexed by Calendar day constants, 1 for Sunday to 7 for
	    		// Saturday, with index 0 empty, so day ids are expected in that range.
	    		String weekdayName = (new DateFormatSymbols()).getWeekdays()[lesson.getDayId()];
	    		tvTime.setText(weekdayName+": "+lesson.getStartTimeString()+" - "+lesson.getEndTimeString());
	    		
	    		// A missing teacher, note or location hides its field with GONE, so absent details
	    		// leave no blank line in the row.
	    		if(lesson.getTeacher() != null)
	    			tvTeacher.setText(lesson.getTeacher().getName());
	    		else
	    			tvTeacher.setVisibility(View.GONE);

	    		if(lesson.getNote() != null && lesson.getNote().length() > 0)
	    			tvNote.setText(lesson.getNote());
	    		else
	    			tvNote.setVisibility(View.GONE);

	    		if(lesson.getLocation() != null)
	    			tvLocation.setText(lesson.getLocation().getName());
	    		else
	    			tvLocation.setVisibility(View.GONE);
	    		mLessonDetails.addView(child);
			}
		}
	}
}

/*
 * Imports a JSON backup file into the database on a worker thread, in the pre-execute, background
 * and post-execute order of an AsyncTask. execute runs onPreExecute on the caller's thread, which
 * checks the file, sets cancel if it is missing or unreadable and shows a progress dialog, then
 * starts a Thread on run. run either parses and stores the data or goes straight to failure.
 * onPostExecute then dismisses the dialog and posts a success or failure line to the shared log
 * adapter. Each timetable is saved first, so its lessons and exams can be linked to its database
 * id before they are inserted.
 */
package deluxe.timetable.main.serialization;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;

import deluxe.core.Constants;
import deluxe.core.dbmanager.DatabaseManager;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.SubjectDepended;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.jsonparser.JSONParser;
import deluxe.core.jsonparser.MainSerializationObject;
import deluxe.core.jsonparser.SettingsStore;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import tobi.tools.timetable.R;

public class ImportTimetableThread implements Runnable{

	private static final String TAG = "TT_Import";
	
	private final ProgressDialog dialog;
	/**
	 * Set by onPreExecute for a missing or unreadable file and by any import exception; run reads
	 * it to skip the import.
	 */
	private boolean cancel = false;
	private ImportExportActvity ieActivity;
	private ArrayAdapter<String> logAdapter;
	private File importFile;
	/**
	 * Set for the length of run; a call to run while it is true does nothing.
	 */
	private boolean isRunning = false;

	public ImportTimetableThread(ImportExportActvity ieActivity, ArrayAdapter<String> logAdapter, String filepath) {
		this.ieActivity = ieActivity;
		this.importFile = new File(filepath);
		this.logAdapter = logAdapter;
		this.dialog = new ProgressDialog(ieActivity);
		Log.d(TAG,"Created import task");
	}

	private void onPreExecute() {
		
		Log.d(TAG, "Started pre execution phase");
		// The dialog is shown even on failure, so its message gives the reason until onPostExecute
		// dismisses it.
		if (!this.importFile.exists()) {
			this.dialog.setMessage(this.ieActivity.getString(R.string.backup_import_nodata));
			cancel = true;
		} else if (!this.importFile.canRead()) {
			this.dialog.setMessage(this.ieActivity.getString(R.string.backup_import_damaged));
			cancel = true;
		} else {
			this.dialog.setMessage(this.ieActivity.getString(R.string.backup_importing));
		}
		this.dialog.show();
		
		Log.d(TAG, "ended pre execution phase");
	}

	private boolean doInBackground() {
		
		Log.d(TAG, "Started execution phase");

		// If the file can't be opened the text is empty, and the JSONObject constructor then
		// throws; the catch turns that into a failed import.
		String jsonStr = this.readJsonFile();

		if (jsonStr != null) {
			try {
				Log.d(TAG, "Started to import");
				
				JSONParser jParser = new JSONParser(this.ieActivity, this.logAdapter);
				MainSerializationObject mso = jParser
						.parseMSO(new JSONObject(jsonStr));
				Log.d(TAG, "Got MSO");

				// Each part of the backup is optional; a null part is skipped.
				SettingsStore ss = mso.getSettings();
				Collection<Timetable> tts = mso.getTimetables();
				Collection<Holiday> holidays = mso.getHolidays();
				Collection<Task> tasks = mso.getTasks();

				if (ss != null) {
					this.storeSettings(ss);
				}

				if (tts != null) {
					for (Timetable tt : tts) {
						Log.d(TAG, "Started to store TT");
						this.storeTimetable(tt);
					}
				}
				Log.d(TAG, "Stored TT with lessons to DB");

				if (holidays != null) {
					this.storeObjects(holidays, new HolidayManager(ieActivity));
					Log.d(TAG, "Stored holidays to DB");
				}

				if (tasks != null) {
					this.storeObjects(tasks, new TaskManager(ieActivity));
					Log.d(TAG, "Stored homework to DB");
				}

				Log.d(TAG, "Stored all to DB");

			} catch (Exception e) {
				e.printStackTrace();
				this.cancel = true;
				return false;
			}
		}
		Log.d(TAG, "Import successfull");
		return true;
	}

	private void storeSettings(SettingsStore settings) {
		// The profile status is replaced. Every listed preference key is then overwritten with the
		// backup's value, and commit writes them all in one step.
		UserManager pm = new UserManager(ieActivity);
		User p = pm.getProfile();
		p.setStatus(settings.getStatus());
		pm.saveProfile(p);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.ieActivity);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean("saturday", settings.isSaturday());
		editor.putBoolean("sunday", settings.isSunday());
		editor.putString("settings.lesson.length", settings.getDuration());
		editor.putString("screenshot_format", settings.getFormat());
		editor.putBoolean("auto_mute_enabled", settings.isAutoMuteEnabled());
		editor.putBoolean("enable_vibrate", settings.isVibrate());
		editor.putBoolean("ab_enabled", settings.isAbEnabled());
		editor.putBoolean(Constants.KEY_A_IS_EVEN, settings.isaIsEven());
		
		editor.putString("widget.refresh.time", settings.getWidgetRefresh());
		editor.putBoolean("widget_show_location", settings.isShowLocation());
		editor.putString("widget.max.exams", settings.getMaxExams());
		
		editor.putBoolean(Constants.KEY_TT_FIT_TO_SCREEN, settings.isFitTimetableToScreen());
		editor.putBoolean("showfirstcolumn", settings.isShowFirstColumn());
		editor.putBoolean("show_breaks", settings.isShowBreaks());
		editor.putBoolean(Constants.SETTINGS_TO_ENABLED, settings.isShowEnd());
		editor.putBoolean(Constants.SETTINGS_LOCATION_ENABLED, settings.isShowRoom());
		editor.putBoolean(Constants.SETTINGS_FROM_ENABLED, settings.isShowStart());
		editor.putBoolean(Constants.KEY_USE_SHORT_NAMES, settings.isUseShortNames());
		editor.putString("timefactor", settings.getTimefactor());
		editor.commit();	
	}

	private void storeTimetable(Timetable tt) {
		
		Log.d(TAG, "storeTimetable: begin");
		TimetableManager ttManager = new TimetableManager(this.ieActivity);
		// findSimilar returns -1 when no matching row exists. An existing match is reused instead
		// of inserting a duplicate; else the timetable is a new row, not the file's id.
		long ttId = ttManager.findSimilar(tt);
		
		if(ttId == -1){
			tt.setId(null);
			ttId = ttManager.save(tt);
		}
		
		// Whether found or newly saved, tt now carries the database id, and that id links the
		// lessons and exams stored next.
		tt.setId(ttId);
		
		List<Lesson> lessons = tt.getLessonList();
		this.storeLessons(ttId, lessons);
		Log.d(TAG, "Stored lessons");

		List<Exam> exams = tt.getExamList();
		this.storeExams(ttId, exams);
		Log.d(TAG, "Stored exams");
		
		tt.resetExamList();
		tt.resetLessonList();		
	}

	private void storeExams(long newTimetableId, List<Exam> exams) {
		ExamManager eManager = new ExamManager(ieActivity);
		
		// The links are set before the exams are stored. Maps a group id from the file to its new
		// database id. Exams that shared a group in the file then share one saved group, and each
		// group is saved only once.
		Hashtable<Long, Long> groupIds = new Hashtable<Long, Long>();
		
		for(Exam exam: exams){
			exam.setTimetableId(newTimetableId);
			
			ExamGroup group = exam.getExamGroup();
			if(group != null){
				// E.g. exams A and B with file group 7 and exam C with group 9: group 7 is saved
				// once, say as 40, for A and B, and group 9 is saved, say as 41, for C.
				long oldId = group.getId();
				if(!groupIds.containsKey(oldId)){
					// the group has to be added
					long nId = eManager.saveExamGroup(group);
					groupIds.put(oldId, nId);
					exam.setGroupId(nId);
				}else{
					// the group was already added
					exam.setGroupId(groupIds.get(oldId));
				}
			}
		}	
		// Exams then go through the same find-or-insert step as the other entities.
		this.storeObjects(exams, eManager);
	}
	
	private void storeLessons(long newtimetableId, List<Lesson> lessons){
		LessonManager lManager = new LessonManager(ieActivity);
		
		// The links are set before the lessons are stored.
		for(Lesson lesson:lessons){
			lesson.setTimetableId(newtimetableId);
			
			Teacher t = lesson.getTeacher();
			if(t != null){
				// For each lesson that has a teacher or location, it is inserted through the
				// lesson manager and the returned id becomes the lesson's link.
				lesson.setTeacherId(lManager.insertTeacher(t));
			}
			
			Location l = lesson.getLocation();
			if(l != null){
				lesson.setLocationId(lManager.insertLocation(l));
			}
		}
		this.storeObjects(lessons, lManager);
	}
	
	/**
	 * Each entity is matched against existing rows first and inserted as a new row, with its
	 * subject linked, only when none is found. Its id is then replaced by the database id.
	 */
	private void storeObjects(Collection<? extends IScheduleEntity> dbObjects, DatabaseManager dbManager){
		Log.d(TAG, "Store objects to DB...");
		for(IScheduleEntity entity:dbObjects){
			// -1 means no similar row exists.
			long entityId = dbManager.findSimilar(entity);
			
			if(entityId == -1){
				if(entity instanceof SubjectDepended){
					SubjectDepended sd = (SubjectDepended) entity;
					Subject s = sd.getSubject();
					if(s != null){
						SubjectManager sm = new SubjectManager(this.ieActivity);
						long subjectId = sm.findSimilar(s);
						if(subjectId == -1){
							// A negative id makes save insert a new row, not replace the file's id.
							s.setId(-1L);
							subjectId = sm.save(s);
						}
						sd.setSubjectId(subjectId);
					}
				}
				// The file's id is cleared before the insert, so the entity gets the id the
				// session returns, not the one from the backup.
				entity.setId(null);
				entityId = dbManager.getSession().insert(entity);
			}
			// Found or inserted, the in-memory entity ends with its database id.
			entity.setId(entityId);
		}
		Log.d(TAG, "Stored objects to DB");
	}

	private String readJsonFile() {
		Log.d(TAG, "reading file "+this.importFile.getPath());

		// Lines are joined again with '\n'. On an IOException the text read up to then is
		// returned, so the result is never null.
		StringBuilder json = new StringBuilder();
		try {

			BufferedReader br = new BufferedReader(new FileReader(
					this.importFile));
			String line;
			
			while ((line = br.readLine()) != null) {
				json.append(line);
				json.append('\n');
			}
			br.close();

		} catch (IOException e) {
			Log.e(TAG, "IO Exception: " + e.getMessage());
		}

		return json.toString();
	}

	private void onPostExecute(boolean success) {
		// A missing or unreadable file also arrives here with false, so the dialog is dismissed
		// and the failure line is logged.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		
		if(success) {
			this.setMessage(R.string.backup_import_successful);
		} else {
			this.setMessage(R.string.backup_import_failed);
		}
	}

	private void setMessage(final int id) {
		// This method runs on the worker thread, while the adapter feeds a ListView, so the change
		// is posted to the UI thread.
		this.ieActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImportTimetableThread.this.logAdapter.add(ImportTimetableThread.this.ieActivity.getString(id));
				ImportTimetableThread.this.logAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * onPreExecute runs on the calling thread before the worker starts, so cancel is already set
	 * when run reads it.
	 */
	public void execute(){
		this.onPreExecute();
		Thread importer = new Thread(this);
		importer.start();
	}

	@Override
	public void run() {
		if(!this.isRunning){
			this.isRunning = true;
			if (!cancel) {
				boolean success = this.doInBackground();
				this.onPostExecute(success);
			} else {
				// A file that is missing or unreadable ends as a failed import.
				this.onPostExecute(false);
			}
			this.isRunning = false;
		}
	}
}

/*
 * Serializes the selected timetables into a UTF-8 JSON file off the UI thread, adding holidays,
 * tasks and settings when the export asks for them. execute shows the optional progress dialog and
 * starts a thread that calls run. run builds the data with collect, writes it with the Gson from
 * createGson, and posts the file path or an error text back to the UI thread. Because execute
 * shows a dialog, it has to be called on the UI thread.
 */
package deluxe.timetable.main.serialization;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.jsonparser.MainSerializationObject;
import deluxe.core.jsonparser.SettingsStore;
import deluxe.core.jsonparser.Tags;
import deluxe.core.jsonparser.Tags202;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tobi.tools.timetable.R;

/**
 * Writes an export on its own thread into the backup directory, in the format JSONParser.parseMSO
 * reads: the entities under their field names, holidays under the Tags202 keys. The outcome is
 * appended to the log list.
 */
public class ExportTimetableThread implements Runnable {

	private static final String TAG = "TT_Export";

	private final ImportExportActvity ieActivity;
	private final ArrayAdapter<String> logAdapter;
	private final Export export;
	private final ProgressDialog dialog;

	/**
	 * @param showProgress whether a progress dialog shows while the file is written
	 */
	public ExportTimetableThread(ImportExportActvity ieActivity, ArrayAdapter<String> logAdapter, Export export,
			boolean showProgress) {
		this.ieActivity = ieActivity;
		this.logAdapter = logAdapter;
		this.export = export;
		// Null when no progress is wanted; execute and the UI callback both check for null before
		// using it.
		this.dialog = showProgress ? new ProgressDialog(ieActivity) : null;
	}

	public void execute() {
		if (dialog != null) {
			dialog.setMessage(ieActivity.getString(R.string.export));
			dialog.show();
		}
		new Thread(this).start();
	}

	@Override
	public void run() {
		// FileOutputStream opens without append, so an existing file of that name is replaced.
		File file = new File(new Settings(ieActivity).getDirectory(), export.getFilename());
		boolean success;
		try {
			file.getParentFile().mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				// The finally block closes the writer even when loading or serializing throws;
				// closing also flushes the writer's buffered output, so without it the file could
				// end up short.
				createGson().toJson(collect(), writer);
			} finally {
				writer.close();
			}
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "export failed", e);
			success = false;
		}
		final String message = success ? file.getPath() : ieActivity.getString(R.string.backup_external_na);
		// The dialog and the adapter belong to the UI thread, so their update is posted there
		// rather than done on this worker thread.
		ieActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				logAdapter.add(message);
				logAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Loads what the export names, with the relations the file carries inside each entity.
	 */
	private MainSerializationObject collect() {
		MainSerializationObject mso = new MainSerializationObject();
		if (export.isSettings()) {
			SettingsStore settings = new SettingsStore(new Settings(ieActivity));
			settings.readPreferences(ieActivity);
			mso.setSettings(settings);
		}
		// Every timetable is fetched and then filtered in memory against the export's id list;
		// unlisted ones stay out of the file.
		List<Timetable> timetables = new ArrayList<Timetable>();
		for (Timetable t : new TimetableManager(ieActivity).fetchAll()) {
			if (export.getTimetableIds().contains(t.getId())) {
				// These getters are called only for their effect: they resolve the lazily loaded
				// relations onto the lesson, where Gson, which writes fields, picks them up.
				for (Lesson l : t.getLessonList()) {
					l.getSubject();
					l.getTeacher();
					l.getLocation();
					l.getLessonType();
				}
				for (Exam e : t.getExamList()) {
					e.getSubject();
					e.getExamType();
					e.getExamGroup();
				}
				timetables.add(t);
			}
		}
		mso.setTimetables(timetables);
		if (export.isHolidays()) {
			// Holidays and tasks are exported whole, not limited to the selected timetables.
			mso.setHolidays(new HolidayManager(ieActivity).fetchAll());
		}
		if (export.isTasks()) {
			List<Task> tasks = new TaskManager(ieActivity).fetchAll();
			for (Task t : tasks) {
				t.getSubject();
			}
			mso.setTasks(tasks);
		}
		return mso;
	}

	private static Gson createGson() {
		final Tags tags = new Tags202();
		// The adapter covers every Holiday Gson meets and writes just these five properties under
		// the Tags202 keys; any other holiday field is left out of the file.
		return new GsonBuilder().registerTypeAdapter(Holiday.class, new JsonSerializer<Holiday>() {
			@Override
			public JsonElement serialize(Holiday h, Type type, JsonSerializationContext context) {
				JsonObject json = new JsonObject();
				json.addProperty(tags.get(Tags.ParseTags.globalId), h.getGlobalId());
				json.addProperty(tags.get(Tags.ParseTags.id), h.getId());
				json.addProperty(tags.get(Tags.ParseTags.name), h.getName());
				json.addProperty(tags.get(Tags.ParseTags.microTimeFrom), h.getMicroTimeFrom());
				json.addProperty(tags.get(Tags.ParseTags.microTimeTo), h.getMicroTimeTo());
				return json;
			}
		}).create();
	}
}

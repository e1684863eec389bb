package deluxe.timetable.main.serialization;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What one export writes and where: the file name in the backup directory, whether the settings,
 * holidays and tasks go in, and the ids of the timetables that go in with their lessons and
 * exams.
 */
public class Export implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;
	private boolean settings = true;
	private boolean holidays = true;
	private boolean tasks = true;
	private ArrayList<Long> timetableIds = new ArrayList<Long>();

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isSettings() {
		return settings;
	}

	public void setSettings(boolean settings) {
		this.settings = settings;
	}

	public boolean isHolidays() {
		return holidays;
	}

	public void setHolidays(boolean holidays) {
		this.holidays = holidays;
	}

	public boolean isTasks() {
		return tasks;
	}

	public void setTasks(boolean tasks) {
		this.tasks = tasks;
	}

	public ArrayList<Long> getTimetableIds() {
		return timetableIds;
	}
}

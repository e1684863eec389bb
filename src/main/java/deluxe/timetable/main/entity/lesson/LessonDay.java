package deluxe.timetable.main.entity.lesson;

import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day of the week view: its date, and either the holiday that covers it or its lessons.
 */
public class LessonDay {

	private final Calendar date;
	private Holiday holiday;
	private final List<Lesson> lessons = new ArrayList<Lesson>();

	/**
	 * The date is copied, since the caller goes on to move its calendar to the next day.
	 */
	public LessonDay(Calendar date) {
		this.date = (Calendar) date.clone();
	}

	public Calendar getDate() {
		return date;
	}

	public void setHoliday(Holiday holiday) {
		this.holiday = holiday;
	}

	public boolean isHoliday() {
		return holiday != null;
	}

	public Holiday getHoliday() {
		return holiday;
	}

	public void addLesson(Lesson lesson) {
		lessons.add(lesson);
	}

	public List<Lesson> getLessons() {
		return lessons;
	}
}

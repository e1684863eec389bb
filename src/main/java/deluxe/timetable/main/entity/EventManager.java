package deluxe.timetable.main.entity;

import android.content.Context;
import android.util.Log;

import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.entity.lesson.LessonDay;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * retrieves all events on a selected day
 *
 */
public class EventManager {
	private TimetableConfiguration settings ;
	private LessonManager lessonManager;
	private HolidayManager holidayManager;

	public EventManager(Context c) {
		this.settings = new TimetableConfiguration(c);
		this.lessonManager = new LessonManager(c);
		this.holidayManager = new HolidayManager(c);

	}

	/**
	 * returns lessons on a certain day
	 * 
	 * @param cal
	 */
	public LessonDay getDay(Calendar cal) {
		
		LessonDay day = new LessonDay(cal);
		// On a holiday the day is returned with no lessons at all.
		day.setHoliday(holidayManager.isHoliday(cal));
		if (!day.isHoliday()) {
			Week week = settings.getCurrentWeek(cal);
			List<Lesson> lessons = lessonManager.getLessons(settings.getActiveTimetableID(), cal);
			// A lesson is kept only if its week pattern, for the configured number of weeks,
			// agrees with the week that cal falls in.
			for (Lesson l : lessons)
				if (l.getWeek(settings.getNumWeeks()).agreesTo(week.getBool()))
					day.addLesson(l);

		}
		return day;
	}

	/**
	 * returns all events on a specified week
	 * 
	 * @param today
	 *            a calender set to watch the week from monday to sunday in
	 * @return a list of LessonDay objects, one per day of the week
	 */
	public ArrayList<LessonDay> getWeek(Calendar today) {
		ArrayList<LessonDay> days = new ArrayList<LessonDay>();
		// This changes the caller's calendar. It moves to the Monday of its week, and which Monday
		// that is depends on the calendar's first day of week. It is left on the following Monday.
		today.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// The loop stops when it wraps back to Monday, giving seven days from Monday to Sunday.
		do {
			Log.d("EventManager", "adding day " + today.get(Calendar.DAY_OF_WEEK));
			days.add(getDay(today));
			today.add(Calendar.DAY_OF_WEEK, 1);
		} while (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

		return days;
	}

}

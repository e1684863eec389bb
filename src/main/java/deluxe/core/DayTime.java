/*
 * Static helpers for calendar days: they reset a Calendar's time of day to midnight, build today's
 * or an offset day's midnight, and turn hour and minute into minutes of the day.
 */
package deluxe.core;

import java.util.Calendar;

public class DayTime {


	
	/**
	 * Changes the given Calendar in place and returns that same object.
	 */
	public static Calendar setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	

	public static Calendar getToday() {
		Calendar today = Calendar.getInstance();

		// set hours to zero
		DayTime.setMidnight(today);

		return today;
	}
	
public static Calendar getToday(int count) {
		Calendar today = DayTime.getToday();

		today.add(Calendar.DATE, count);

		return today;
	}

	/**
	 * @param cal
	 * @return time in minutes
	 */
	public static int getTime(Calendar cal) {

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// For example, 14:35 gives 14 * 60 + 35 = 875; seconds are ignored.
		return hour * Constants.ONE_HOUR_IN_MINUTES + minute;
	}
}

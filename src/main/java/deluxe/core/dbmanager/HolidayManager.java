/*
 * Stores holidays through the HolidayDao of the shared session and answers whether a day falls
 * within one. isHoliday asserts that the given Calendar is already at midnight, then scans every
 * stored holiday and returns the first whose own isHoliday accepts the day, or null. save
 * generates a missing global id and uses insertOrReplace. getQueryForSimilar lets findSimilar
 * match a holiday by name and exact start and end times.
 */
package deluxe.core.dbmanager;

import android.content.Context;

import deluxe.core.DayTime;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.HolidayDao;

import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;

public class HolidayManager extends DatabaseManager {

	public HolidayManager(Context context) {
		super(context);
	}

	HolidayDao getDao() {
		return super.getSession().getHolidayDao();
	}

	@Override
	public final void delete(long id) {
		getDao().deleteByKey(id);
	}

	@Override
	public Holiday fetch(long id) {
		return getDao().load(id);
	}

	@Override
	public List<Holiday> fetchAll() {
		return getDao().loadAll();
	}

	/**
	 * Checks if given day is a holiday. 
	 * 
	 * @param day the day to check. Must have set all values to zero except for year, month, date!
	 * @return Holiday object if thats the case otherwise null
	 */
	public final Holiday isHoliday(Calendar day) {

		// The left value is read before setMidnight changes day itself. If any time field was set,
		// the assertion fails, and the Calendar is left at midnight either way.
		Assert.assertEquals(day.getTimeInMillis(), DayTime.setMidnight(day).getTimeInMillis());
		
		Holiday h = null;
		List<Holiday> holidays = fetchAll();
		for (Holiday holiday : holidays) {
			if (holiday.isHoliday(day)) {
				h = holiday;
				break;
			}
		}
		return h;
	}

	@Override
	public <T extends IScheduleEntity> String getQueryForSimilar(T dbObj) {
		String s = null;
		try {
			Holiday h = (Holiday) dbObj;
			s = "SELECT * FROM " + getDao().getTablename()+" WHERE " +
					HolidayDao.Properties.Name.columnName +" = '"+ escapeSql(dbObj.getName()) + "' AND " 
					+ HolidayDao.Properties.MicroTimeFrom.columnName + " = " + h.getMicroTimeFrom() + " AND " 
					+ HolidayDao.Properties.MicroTimeTo.columnName + " = " + h.getMicroTimeTo();

		} catch (Exception e) {
		}
		return s;
	}

	@Override
	public long save(IScheduleEntity entity) {
		Holiday holiday = (Holiday) entity;
		if (holiday.getGlobalId() == null) {
			holiday.setGlobalId(super.getCreateGlobalId());
		}
		return getDao().insertOrReplace(holiday);
	}

	public List<Holiday> getUpcoming() {
		Calendar maxAge = Calendar.getInstance();
		// Holidays that ended within the last four weeks still count, so recently finished ones
		// are listed. The list is sorted by start.
		maxAge.add(Calendar.WEEK_OF_MONTH, -4);
		return getDao().queryBuilder().where(HolidayDao.Properties.MicroTimeTo.ge(maxAge.getTimeInMillis()))
				.orderAsc(HolidayDao.Properties.MicroTimeFrom)
				.list();
	}
}

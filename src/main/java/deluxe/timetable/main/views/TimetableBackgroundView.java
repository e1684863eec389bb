package deluxe.timetable.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import deluxe.core.Constants;
import deluxe.core.DayTime;
import deluxe.core.Useful;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The grid behind the week view: a header row with the shown weekdays from Monday on, a first
 * column with the hours, one column per day, and the days of the current week that a holiday
 * covers shaded with its name. Lessons are placed by getLeftOffset, getTopOffset and getStartTime.
 */
public class TimetableBackgroundView extends View {

	private final int startTime;
	private final int endTime;
	private final int days;
	private final boolean saturday;
	private final boolean sunday;
	private final float stretchingFactor;
	private final Paint linePaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holidayPaint = new Paint();
	private List<Holiday> holidays = new ArrayList<Holiday>();

	/**
	 * @param startMin the earliest start, in minutes of the day; the grid begins at its full hour
	 * @param endMin the latest end, in minutes of the day
	 * @param days the number of day columns, from Monday on
	 */
	public TimetableBackgroundView(Context context, int startMin, int endMin, int days) {
		super(context);
		this.startTime = startMin / Constants.ONE_HOUR_IN_MINUTES * Constants.ONE_HOUR_IN_MINUTES;
		this.endTime = endMin;
		this.days = days;
		TimetableConfiguration settings = new TimetableConfiguration(context);
		this.saturday = settings.isSaturdayEnabled();
		this.sunday = settings.isSundayEnabled();
		this.stretchingFactor = settings.getStretchingFactor();
		linePaint.setColor(Color.LTGRAY);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(dip(11));
		holidayPaint.setColor(0xFFFFE0B2);
	}

	public void setHolidays(List<Holiday> holidays) {
		this.holidays = holidays;
		invalidate();
	}

	/**
	 * @return the minute of the day at the top of the grid
	 */
	public int getStartTime() {
		return startTime;
	}

	/**
	 * @return the height of the header row in pixels
	 */
	public int getTopOffset() {
		return dip(24);
	}

	/**
	 * @param dayOfWeek a Calendar day
	 * @return its column: Monday is 0, and Sunday takes Saturday's column when Saturday is not shown
	 */
	public int getColumn(int dayOfWeek) {
		int column = (dayOfWeek + 5) % 7;
		return column == 6 && !saturday ? 5 : column;
	}

	/**
	 * @param day the column, 0 for Monday; days gives the right edge of the last column
	 * @return the left edge of that column in pixels
	 */
	public int getLeftOffset(int day) {
		int timeColumn = dip(40);
		return timeColumn + day * (getWidth() - timeColumn) / days;
	}

	private int dip(float value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getTopOffset() + dip((endTime - startTime) * stretchingFactor) + dip(8);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.max(height, MeasureSpec.getSize(heightMeasureSpec)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Calendar day = DayTime.getToday();
		day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		for (int i = 0; i < days; day.add(Calendar.DAY_OF_WEEK, 1)) {
			int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek == Calendar.SATURDAY && !saturday || dayOfWeek == Calendar.SUNDAY && !sunday)
				continue;
			int left = getLeftOffset(i);
			for (Holiday h : holidays) {
				if (h.isHoliday(day)) {
					canvas.drawRect(left, getTopOffset(), getLeftOffset(i + 1), getHeight(), holidayPaint);
					canvas.drawText(h.getName(), left + dip(2), getTopOffset() + dip(14), textPaint);
				}
			}
			String name = Tools.getWeekdayName(getContext(), dayOfWeek);
			canvas.drawText(name.substring(0, Math.min(2, name.length())), left + dip(2), dip(16), textPaint);
			canvas.drawLine(left, 0, left, getHeight(), linePaint);
			i++;
		}
		for (int minute = startTime; minute <= endTime; minute += Constants.ONE_HOUR_IN_MINUTES) {
			int y = getTopOffset() + dip((minute - startTime) * stretchingFactor);
			canvas.drawLine(0, y, getWidth(), y, linePaint);
			canvas.drawText(Useful.createTimeString(minute), dip(2), y + dip(12), textPaint);
		}
	}
}

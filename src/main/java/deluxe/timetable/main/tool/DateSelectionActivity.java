/*
 * Shows a calendar picker seeded from intent extras and returns the chosen date, or a start and
 * end date, as millisecond longs in the result intent. Missing extras default to now, and the
 * selectable window runs from a year before the earlier of today and the start date to five years
 * ahead.
 */
package deluxe.timetable.main.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.timessquare.CalendarPickerView;

import deluxe.timetable.main.activities.TrackedSherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tobi.tools.timetable.R;

public class DateSelectionActivity extends TrackedSherlockActivity {
	
	public static final int REQUEST = 127;
	public static final String START_DATE = "date.start";
	public static final String ENDDATE = "date.end";
	public static final String SINGLEDATE = "date.single";
	/**
	 * True selects one date and returns only START_DATE; false switches the picker to range mode
	 * and also returns ENDDATE.
	 */
	private boolean singleDate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_picker);
		Bundle extras = getIntent().getExtras();
		
		// default values
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		
		// get provided values
		if (extras != null) {
			start.setTimeInMillis(extras.getLong(START_DATE, start.getTimeInMillis()));
			end.setTimeInMillis(extras.getLong(ENDDATE, end.getTimeInMillis()));
			singleDate = extras.getBoolean(SINGLEDATE, singleDate);
		}
		
		// parse values for calendar view
		ArrayList<Date> dates = new ArrayList<Date>();
		dates.add(start.getTime());
		dates.add(end.getTime());
		
		// setup borders for calendar 
		Calendar minDate = Calendar.getInstance();
		minDate.add(Calendar.YEAR, -1);
		
		// Example: with a start two years back, the default lower bound of one year ago lies after
		// it, so the bound moves to three years back and the preset start stays selectable.
		if (minDate.after(start)) {
			minDate.setTime(start.getTime());
			minDate.add(Calendar.YEAR, -1);
		}
		
		Calendar maxDate = Calendar.getInstance();
		maxDate.add(Calendar.YEAR, 5);
		
		// init calendar widget
		final CalendarPickerView calPicker = (CalendarPickerView) findViewById(R.id.calendar_view);
		if (singleDate) {
			calPicker.init(minDate.getTime(), maxDate.getTime())
				.withSelectedDate(start.getTime());
		} else {
			calPicker.init(minDate.getTime(), maxDate.getTime())
				.inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSelectedDates(dates);
		}
		
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent result = new Intent();
				List<Date> dates = calPicker.getSelectedDates();
				
				// Dates are sent as epoch milliseconds, matching how onCreate reads START_DATE and
				// ENDDATE back with getLong.
				result.putExtra(START_DATE, dates.get(0).getTime());
				if (!singleDate) {
					result.putExtra(ENDDATE, dates.get(dates.size() - 1).getTime());
				}
				setResult(RESULT_OK, result);
				finish();
				
			}
		});
	}

}

/*
 * Lists holidays with a checkbox, name and date range, and keeps the checked ones in
 * selectedHolidays for the caller to read through getSelectedHolidays. Each bind sets the checkbox
 * from that list and rewires its listener to add or remove the holiday shown in that row.
 */
package deluxe.timetable.main.entity.holiday;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import deluxe.timetable.database.Holiday;

import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tobi.tools.timetable.R;

public class HolidayAdapterSelectable extends ArrayAdapter<Holiday> {
	private Context context;
	private List<Holiday> holidays;
	private ArrayList<Holiday> selectedHolidays;
	private Format format = java.text.DateFormat
			.getDateInstance(java.text.DateFormat.MEDIUM);

	public HolidayAdapterSelectable(Context con, int resource,
			List<Holiday> list) {
		super(con, resource, list);
		Log.d("holiday adapter", "creating selectable list adapter for "
				+ list.size() + " holidays.");
		// Selection starts empty and lasts as long as the adapter; only checkbox changes alter it.
		selectedHolidays = new ArrayList<Holiday>();
		context = con;
		holidays = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.listview_checked_twoline, null);
		} else {
			row = convertView;
		}

		TextView holidayTitle = (TextView) row.findViewById(R.id.text1);
		TextView holidayDate = (TextView) row.findViewById(R.id.text2);
		CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox1);

		final Holiday holiday = holidays.get(position);
		// The end is compared with the current moment rather than midnight, so a holiday whose end
		// time is earlier today is already drawn in grey.
		holidayTitle.setText(holiday.getName());
		// @formatter:off
		if (holiday.getTo().after((Calendar.getInstance())))
			holidayTitle.setTextColor(Color.BLUE);
		else
			holidayTitle.setTextColor(Color.GRAY);
		// @formatter:on

		StringBuilder dateText = new StringBuilder("<b>"
				+ format.format(holiday.getFrom().getTime()) + "</b>");
		// A holiday with a length of 1 or less shows only its start date; a longer one also shows
		// its end date and its day count in italics.
		if (holiday.getLength() > 1) {
			dateText.append(" - <b>" + format.format(holiday.getTo().getTime())
					+ "</b>");
			dateText.append(" <i>("
					+ context.getString(R.string.x_days, holiday.getLength())
					+ ")</i>");
		}
		holidayDate.setText(Html.fromHtml(dateText.toString()));

		// The listener is replaced on every bind, so a reused row's checkbox reports changes for
		// the holiday now shown in it, and shows whether that holiday is selected.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(selectedHolidays.contains(holiday));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds the holiday and unchecking removes it; setting the checkbox during
				// binding cannot trigger this, because the listener is cleared first.
				if (isChecked)
					selectedHolidays.add(holiday);
				else
					selectedHolidays.remove(holiday);
			}
		});

		return row;
	}

	@Override
	public long getItemId(int position) {
		long id;
		// A position at or past the end gives -1 instead of throwing; for example, with 3
		// holidays, position 3 returns -1.
		if (position < holidays.size()) {
			if (holidays.size() > 0) {
				Holiday item = holidays.get(position);
				id = item.getId();
			} else
				id = -1;
		} else
			id = -1;
		return id;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so later checkbox changes show up in it.
	 */
	public ArrayList<Holiday> getSelectedHolidays() {
		return selectedHolidays;
	}
}

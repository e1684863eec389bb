package deluxe.timetable.main.entity.holiday;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import deluxe.timetable.database.Holiday;

import java.text.DateFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.List;

import tobi.tools.timetable.R;

/**
 * Shows each holiday's name and date range. Names of holidays ending today or later are drawn in
 * the base colour and the rest in grey.
 */
public class HolidayAdapter extends ArrayAdapter<Holiday> {

	private Context context;
	private List<Holiday> holidays;
	private Format df = java.text.DateFormat
			.getDateInstance(java.text.DateFormat.MEDIUM);
	private Calendar today;

	public HolidayAdapter(Context context, int textViewResourceId,
			List<Holiday> holidays) {
		super(context, textViewResourceId, holidays);
		this.context = context;
		this.holidays = holidays;
		// today is fixed when the adapter is built and truncated to midnight. A holiday's last day
		// counts as within it, and a new adapter is needed to follow a date change.
		today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null) {
			// @formatter:off
			row = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, null);
		} else {// @formatter:on
			row = convertView;
		}
		row.setPadding(10, 15, 10, 15);

		Holiday holiday = holidays.get(position);

		TextView tv = (TextView) row.findViewById(android.R.id.text1);
		tv.setText(holiday.getName());
		if (!holiday.getTo().before(today)) {
			// @formatter:off
			tv.setTextColor(context.getResources().getColor(R.color.basedark));
		} else {// @formatter:on
			tv.setTextColor(Color.GRAY);
		}

		StringBuilder dateText = new StringBuilder("<b>"
				+ df.format(holiday.getFrom().getTime()) + "</b>");
		// One-day holidays show only the start date. Longer ones add the end date and the count,
		// e.g. length 3 gives "from - to (3 days)" through x_days.
		if (holiday.getLength() > 1) {
			dateText.append(" - <b>" + df.format(holiday.getTo().getTime())
					+ "</b>");
			dateText.append(" <i>( "
					+ context.getString(R.string.x_days, holiday.getLength())
					+ ")</i>");
		}
		TextView tvDate = (TextView) row.findViewById(android.R.id.text2);
		// The date text carries bold and italic tags, so it is parsed as HTML.
		tvDate.setText(Html.fromHtml(dateText.toString()));
		return row;
	}

	@Override
	public long getItemId(int position) {
		return holidays.get(position).getId();
	}
}

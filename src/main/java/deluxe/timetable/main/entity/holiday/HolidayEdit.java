/*
 * Creates or edits one holiday. When the intent has extras, the holiday with the id under
 * "HOLIDAY" is loaded for editing; otherwise a new one is created that runs from today's midnight
 * to four days later. The date range is chosen in DateSelectionActivity under request code 127 and
 * written back in onActivityResult, and refreshViews redraws the name and dates after that and on
 * every resume. Saving from the menu requires a name longer than two characters, and a new holiday
 * is then offered for publishing before the activity closes.
 */
package deluxe.timetable.main.entity.holiday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.DateSelectionActivity;

import java.text.DateFormat;
import java.text.Format;
import java.util.Calendar;

import tobi.tools.timetable.R;

public class HolidayEdit extends TrackedSherlockActivity {
	private static final int MENU_SAVE = 0;
	private Holiday holiday;
	private HolidayManager hManager;
	private EditText nameInput;
	private Button durationButton;
	private TextView tvDuration;
	private Format format = java.text.DateFormat
			.getDateInstance(java.text.DateFormat.FULL);
	/**
	 * True when an existing holiday was loaded; after a successful save, it decides whether to
	 * finish at once or first ask about publishing.
	 */
	private boolean isEdit;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.holiday_edit);
		setTitle(R.string.holiday_edit_title);
		super.onCreate(savedInstanceState);
		hManager = new HolidayManager(getApplicationContext());

		if (holiday == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				long id = extras.getLong("HOLIDAY");
				holiday = hManager.fetch(id);
				isEdit = true;
			} else {
				this.holiday = new Holiday();
				Calendar cal = Calendar.getInstance();
				DayTime.setMidnight(cal);
				holiday.setMicroTimeFrom(cal.getTimeInMillis());
				// Adding to DAY_OF_WEEK moves the date forward by whole days, so a start at Monday
				// 00:00 gives an end at Friday 00:00.
				cal.add(Calendar.DAY_OF_WEEK, 4); // add 4 days
				holiday.setMicroTimeTo(cal.getTimeInMillis());
				isEdit = false;
			}
		}

		nameInput = (EditText) findViewById(R.id.holidayName);
		nameInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Typing clears the error that saveState sets for a name that is too short.
				nameInput.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		durationButton = (Button) findViewById(R.id.holiday_start);
		tvDuration = (TextView) findViewById(R.id.textViewDuration);
		View.OnClickListener dateChangeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed name is copied into the holiday before leaving, because refreshViews
				// refills the field from the holiday when this activity resumes.
				holiday.setName(nameInput.getText().toString().trim());
				Intent dateSelection = new Intent(getApplicationContext(),
						DateSelectionActivity.class);
				dateSelection.putExtra("date.start",
						holiday.getMicroTimeFrom());
				dateSelection.putExtra("date.end",
						holiday.getMicroTimeTo());
				dateSelection.putExtra("date.single",
						false);
				startActivityForResult(dateSelection,
						127);
			}
		};
		durationButton.setOnClickListener(dateChangeListener);
	}

	protected final void saveState() {
		holiday.setName(nameInput.getText().toString().trim());
		// The length check uses the trimmed name: "Ski" (3 characters) is saved, while "Ab" only
		// shows the error and moves focus to the field.
		if (holiday.getName().length() > 2) {
			holiday.setId(hManager.save(holiday));
			// Only an id above zero counts as a successful save; otherwise the activity stays open
			// and shows nothing.
			if (holiday.getId() > 0) {
				if (isEdit) {
					finish();
				} else {
					// Both answers in this dialog finish the activity; "yes" first opens
					// PublishHolidayActivity with the new id.
					askPublishToOnlineDB();
				}
			}
		} else {
			// @formatter:off
			nameInput.setError(getString(R.string.holiday_no_name_message));
			nameInput.requestFocus();
		}// @formatter:on
	}

	private void askPublishToOnlineDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.publish_holiday_to_online_holiday_database_);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent publish = new Intent(getApplicationContext(),
						PublishHolidayActivity.class);
				publish.putExtra("holiday.id",
						holiday.getId());
				startActivity(publish);
				finish();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		refreshViews();
	}

	/**
	 * refreshs button text
	 */
	private void refreshViews() {
		// This overwrites whatever is in the field with the holiday's stored name, which is why
		// the name is saved into the holiday before the date picker opens.
		nameInput.setText(holiday.getName());

		// A start after the end is clamped by moving the end to the start, which turns it into a
		// single-day holiday.
		if (holiday.getFrom().after(holiday.getTo())) {
			holiday.setMicroTimeTo(holiday.getFrom().getTimeInMillis());
		}

		if (holiday.getLength() > 1) {
			// @formatter:off
			durationButton.setText(new StringBuilder().append(
					format.format(holiday.getFrom().getTime())).append("\n")
					.append(format.format(holiday.getTo().getTime()))
					.toString());
			// @formatter:on
			tvDuration.setText(getString(R.string.x_days, holiday.getLength()));
		} else {
			durationButton.setText(format.format(holiday.getFrom().getTime()));
			tvDuration.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SAVE, 0, R.string.save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE:
			saveState();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 127
				&& resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				// A missing start falls back to now, and a missing end falls back to 0, which is
				// before any start, so refreshViews then moves the end onto the start.
				Long startDate = data.getExtras().getLong(
						"date.start",
						Calendar.getInstance().getTimeInMillis());
				Long endDate = data.getExtras().getLong(
						"date.end", 0l);
				holiday.setMicroTimeFrom(startDate);
				holiday.setMicroTimeTo(endDate);
				refreshViews();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows holidays from HolidayManager.getUpcoming through HolidayAdapter and reloads them on every
 * resume. A new holiday is either entered by hand in HolidayEdit or downloaded: after an online
 * check and a notice, the user picks a school and then that school's holiday list, and both of
 * these screens use GET_HOLIDAY_FROM_SERVER. In selectable mode, a tap returns the holiday's id;
 * otherwise it shows a toast with the days left until the holiday starts or ends.
 */
package deluxe.timetable.main.entity.holiday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import deluxe.core.Constants;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.entity.School;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;
import deluxe.timetable.main.tool.Tools;
import deluxe.timetable.user.SessionManager;

import java.util.Calendar;
import java.util.List;

import tobi.tools.timetable.R;

public class HolidayListFragment extends BaseListFragment {
	private HolidayManager hm;
	private static final int HOLIDAY_CREATE = 1;
	private static final int GET_HOLIDAY_FROM_SERVER = 2;
	public static final String KEY_LOCATION_ID = "location_id";
	/**
	 * This is the key under which the chosen holiday's id goes back to the calling activity.
	 */
	private String KEY_HOLIDAY_ID = "holiday_id";

	@Override
	protected ListAdapter createListAdapter() {
		super.getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.holidays_title);
		// The manager is created lazily here and then reused; deleteEntity and onItemClicked
		// depend on this having run first.
		if (hm == null) {
			hm = new HolidayManager(getActivity());
		}
		List<Holiday> holidays = hm.getUpcoming();
		HolidayAdapter adapter = new HolidayAdapter(getSherlockActivity(),
				android.R.layout.simple_list_item_2, holidays);
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.download_holidays_);
		builder.setMessage(R.string.holiday_create_message);
		builder.setPositiveButton(R.string.search_online_holiday_database,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// When offline, only a toast appears, and no dialog or activity opens.
						if (SessionManager
								.isOnline(getSherlockActivity()))
							openHolidayDatabase();
						else
							Tools.longToast(getSherlockActivity().getString(
									R.string.internet_needed_for_holiday_database),
									getSherlockActivity());
					}
				});
		builder.setNegativeButton(R.string.manual_input,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent createHoliday = new Intent(getActivity(),
								HolidayEdit.class);
						// No result code is handled for this request; the new holiday appears
						// through the refreshList call in onResume.
						startActivityForResult(createHoliday, HOLIDAY_CREATE);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void deleteEntity(long id) {
		hm.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		Intent editHolidayIntent = new Intent(getActivity(), HolidayEdit.class);
		editHolidayIntent.putExtra("HOLIDAY", id);
		// This starts without a result request; the changes show up when onResume refreshes the
		// list.
		startActivity(editHolidayIntent);
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(KEY_HOLIDAY_ID, id);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		} else {
			Holiday h = hm.fetch(id);
			Calendar from = h.getFrom();
			Calendar to = h.getTo();
			Calendar today = DayTime.getToday();
			StringBuilder holidayToast = new StringBuilder();
			// There are three cases: before the start, it counts the days to the start; from the
			// start through the end, it counts the days to the end; after that, it says the
			// holiday is over.
			if (from.getTimeInMillis() > today.getTimeInMillis()) {
				long daysTo = getTimeDiffInDays(from, today);
				holidayToast
						.append(getString(R.string.holidays_days_left_until_s,
								daysTo, h.getName()));
			} else {
				// The comparison uses <=, so the exact end moment still counts as inside the
				// holiday, which gives 0 days left.
				if (today.getTimeInMillis() <= to.getTimeInMillis()) {
					long daysTo = getTimeDiffInDays(to, today);
					holidayToast
							.append(getString(R.string.holidays_days_left_until_end,
									daysTo, h.getName()));
				} else {
					holidayToast.append(getString(R.string.holiday_is_already_over_));
				}
			}
			holidayToast.append("\n\n"+getString(R.string.use_longclick_to_edit_));
			Tools.longToast(holidayToast.toString(), getSherlockActivity());
		}
	}

	private long getTimeDiffInDays(Calendar from, Calendar to) {
		// Integer division truncates toward zero, so a gap of 36 hours counts as 1 day, and
		// anything under 24 hours counts as 0.
		long daysTo = (from.getTimeInMillis() - to
				.getTimeInMillis()) / Constants.ONE_DAY_IN_MILLIS;
		return daysTo;
	}

	@Override
	public void onResume() {
		// Reloading on every resume is how edits and new holidays from HolidayEdit appear in the
		// list.
		refreshList();
		super.onResume();
	}

	@Override
	protected CharSequence getEmptyText() {
		return getString(R.string.holidaylist_emptytext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// select school
		if (requestCode == GET_HOLIDAY_FROM_SERVER
				&& resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				School school = data.getExtras().getParcelable(
						SchoolSelectionActivity.KEY_SCHOOL);
				// The chosen school arrives as a Parcelable under
				// SchoolSelectionActivity.KEY_SCHOOL and is passed on to open that school's
				// holiday list.
				onSchoolSelected(school);
			}
		}

		// downloaded holiday from database
		if (requestCode == GET_HOLIDAY_FROM_SERVER
				&& resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				refreshList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onSchoolSelected(School school) {
		Intent holidaySelection = new Intent(getSherlockActivity(),
				TraManListFraAct.class);
		holidaySelection.putExtra("school", school);
		// The list type tells TraManListFraAct to show the holidays of the school passed under
		// "school".
		holidaySelection.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_HOLIDAYS_OF_SCHOOL_LIST);
		startActivityForResult(holidaySelection, GET_HOLIDAY_FROM_SERVER);
	}

	private void openHolidayDatabase() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				getSherlockActivity());
		alert.setTitle(R.string.notice);
		alert.setMessage(R.string.holiday_database_notification);
		// Only OK moves on to picking a school; the notice has no other button.
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent selectSchool = new Intent(getActivity(),
						SchoolSelectionActivity.class);
				startActivityForResult(selectSchool, GET_HOLIDAY_FROM_SERVER);

			}
		});
		alert.show();
	}
}

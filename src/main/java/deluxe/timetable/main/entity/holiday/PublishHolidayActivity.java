/*
 * Publishes one locally stored holiday to the server for a school the user picks. onCreate loads
 * the holiday named by the HOLIDAY_ID extra and marks it public. onResume falls back to the last
 * selected school and closes the screen when no holiday was loaded. Picking a school needs an
 * active session, otherwise the login screen opens; the chosen school comes back through
 * onActivityResult. The publish button writes the school's global id into the holiday and sends it
 * as a one-element "holidays" array through an AsyncPush. mPush keeps a second push from starting
 * while one is running.
 */
package deluxe.timetable.main.entity.holiday;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.entity.School;
import deluxe.core.sync.async.AsyncHTTPRequest;
import deluxe.core.sync.async.AsyncPush;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;
import deluxe.timetable.main.tool.Tools;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.login.LogInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tobi.tools.timetable.R;

public class PublishHolidayActivity extends TrackedSherlockActivity {
	/**
	 * Extras key for the local id of the holiday to publish.
	 */
	static final String HOLIDAY_ID = "holiday.id";
	private TextView message;
	private Button selectSchoolButton;
	private Button publishButton;
	private SessionManager sm;
	private Holiday mHoliday;
	private School mSchool;
	/**
	 * Non-null while a push is running; pushSuccessful and pushFailed set it back to null.
	 */
	private AsyncPush mPush = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.holiday_publish);
		super.onCreate(savedInstanceState);
		sm = new SessionManager(getApplicationContext());
		message = (TextView) findViewById(R.id.message);
		selectSchoolButton = (Button) findViewById(R.id.buttonSchool);
		selectSchoolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectSchool();
			}
		});
		publishButton = (Button) findViewById(R.id.buttonPublish);
		publishButton.setTextColor(Color.BLUE);
		publishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the holiday and the school are needed; the school's global id becomes the
				// holiday's school id just before the push.
				if (mHoliday != null && mSchool != null) {
					mHoliday.setSchoolID(mSchool.getGlobalId());
					publish();
				} else {
					Log.d(getTag(), "holidays or school missing");
				}
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getLong yields 0 when the extras lack this key.
			long holidayID = extras.getLong(HOLIDAY_ID);
			HolidayManager hm = new HolidayManager(getApplicationContext());
			mHoliday = hm.fetch(holidayID);
			// Marks the loaded holiday public before it is serialized for the push.
			mHoliday.setPublic(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only a missing school is filled from settings, so a school picked through
		// onActivityResult survives later resumes.
		if (mSchool == null) {
			mSchool = getSettings().getLeastSelectedSchool();
		}
		if (mHoliday != null) {
			setUpViews();
		} else {
			// Without extras no holiday was loaded, so there is nothing to publish and the screen
			// closes.
			finish();
		}
	}

	private void setUpViews() {
		message.setText(getString(R.string.select_school_for_published_holiday, mHoliday.getName()));
		if (mSchool != null) {
			selectSchoolButton.setText(mSchool.getName());
			// Publishing is possible only once a school is shown on the selection button.
			publishButton.setEnabled(true);
		} else {
			selectSchoolButton.setText(R.string.school);
			publishButton.setEnabled(false);
		}		
	}
	
	protected void selectSchool() {
		if (sm.isSessionActive()) {
			Intent selectSchool = new Intent(this, SchoolSelectionActivity.class);
			startActivityForResult(selectSchool, SchoolSelectionActivity.REQUEST_SELECT_SCHOOL);
		} else {
			Intent login = new Intent(this, LogInActivity.class);
			startActivity(login);
		}		
	}
	
	protected void publish() {
		if (mPush != null) {
			Log.d(getTag(), "Asynctask still active");
		} else {
			// Disabled for the whole push; only pushFailed enables it again, while success closes
			// the activity.
			publishButton.setEnabled(false);
			mPush = new AsyncPush(this) {
				
				@Override
				public void pushSuccessful(JSONArray jsonArray) {
					Tools.longToast(R.string.publishing_successful, getApplicationContext());
					mPush = null;
					finish();
				}

				@Override
				public void pushFailed() {
					mPush = null;
					Tools.longToast(R.string.publishing_failed, getApplicationContext());
					publishButton.setEnabled(true);
				}

				@Override
				public void onAuthenticationFailed(final AsyncHTTPRequest.resultCode status) {
					// The toast is posted to the UI thread, because this callback is not assumed
					// to run there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Tools.longToast(R.string.authentication_failed, getApplicationContext());
						}
					});
				}			
			};
			mPush.execute(createJsonData(mHoliday));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SchoolSelectionActivity.REQUEST_SELECT_SCHOOL:
			if (resultCode == RESULT_OK) {
				// Only a successful result that carries a parcelable school under KEY_SCHOOL
				// replaces the current school.
				if (data.getExtras() != null) {
					Bundle b = data.getExtras();
					School school = b.getParcelable(SchoolSelectionActivity.KEY_SCHOOL);
					if (school != null) {
						mSchool = school;
						setUpViews();
					}
				}
			}
			break;
		default:			
			break;
		}		
	}
	
	private JSONObject createJsonData(Holiday holiday) {
		
		ArrayList<Holiday> holidays = new ArrayList<Holiday>();
		holidays.add(holiday);
		// Only fields marked with Gson's @Expose annotation are written, and the list is wrapped
		// so the body reads {"holidays":[{...}]}.
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		final String json = gson.toJson(holidays);	
		JSONObject data = new JSONObject();
		try {
			data.put("holidays", new JSONArray(json));
		} catch (JSONException e) {
			// If the Gson output cannot be parsed, the object is returned without the "holidays"
			// key and is still sent.
			e.printStackTrace();
		}
		Log.d("JSON", data.toString());
		return data;
	}
}

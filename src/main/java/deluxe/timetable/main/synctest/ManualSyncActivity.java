/*
 * Lets the user test authentication and trigger a sync by hand. The login button posts the stored
 * profile credentials to the authenticate endpoint and writes the outcome into the login status
 * text. The sync button's listener is set in onResume, and each click runs a new
 * SynchronisationHelper, which collects local changes and then pulls from the server.
 */
package deluxe.timetable.main.synctest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.rest.RestClient;
import deluxe.timetable.user.UserManager;

import tobi.tools.timetable.R;

public class ManualSyncActivity extends TrackedSherlockActivity
{
	private TextView	loginStatus;
	private TextView	syncStatus;
	private Button		sync;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.syncronize);

		// Authentication buttons...
		Button login = (Button) this.findViewById(R.id.button_login);
		this.loginStatus = (TextView) this.findViewById(R.id.status_login);
		((Button) findViewById(R.id.button_timetables)).setVisibility(View.GONE);

		this.syncStatus = (TextView) this.findViewById(R.id.status_sync);
		this.sync = (Button) this.findViewById(R.id.push);

		login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Authenticate with the stored credentials, as SessionManager.login does
				RequestParams params = new UserManager(ManualSyncActivity.this).getProfile()
						.getCredentials().getLoginParams();
				// DeluxeAuthenticateHandler counts only status 202 as authenticated; any other
				// status, on success or failure, reaches onFailure(int), so the label shows that
				// code, e.g. "Authentication failed: 401".
				RestClient.post(DeluxeRestAPI.AUTHENTICATE, params,
						new DeluxeAuthenticateHandler()
						{

							@Override
							public void onAuthenticated()
							{
								loginStatus.setText("Authenticated successfully");
							}

							@Override
							public void onFailure(int statusCode)
							{
								loginStatus
										.setText("Authentication failed: " + statusCode);
							}
						});

			}
		});
	}

	@Override
	protected void onResume()
	{
		sync.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each click builds a fresh helper, so clicks share no collected changes, and each
				// one reads the last push and pull timestamps from settings again.
				SynchronisationHelper sh = new SynchronisationHelper(
						getApplicationContext());
				sh.doSynchronisation();
			}
		});

		super.onResume();
	}
}

/*
 * Shows the start screen with a progress bar and the app version, and on each resume picks at most
 * one hint dialog before starting background work. onResume first calls wasAppUpdated, which also
 * stores currentVersionCode; displayChangeLog later saves that code as seen. The chosen dialog is
 * shown and also handed to StartScreenWorker along with the progress bar. Settings keep the start
 * count, the last viewed changelog version and whether the app was rated.
 */
package deluxe.timetable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.background.StartScreenWorker;
import deluxe.timetable.main.service.MainReceiver;
import deluxe.timetable.main.service.Watchdog;

import java.net.URL;

import tobi.tools.timetable.R;

public class StartScreenActivity extends TrackedSherlockActivity
{
	private ProgressBar mProgressbar;
	private static final String LOGTAG = "Startscreen";
	/**
	 * Set as a side effect of wasAppUpdated; stays 0 if the package lookup has never succeeded.
	 */
	private int currentVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		setContentView(R.layout.startscreen);
		super.onCreate(savedInstanceState);

		mProgressbar = (ProgressBar) findViewById(R.id.startscreenprogress);
		mProgressbar.setProgress(0);

		// App version info
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			TextView tvAppVersion = (TextView)findViewById(R.id.app_version_info);
			tvAppVersion.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		AlertDialog hint = null;
	
		// The changelog needs a start count above 1, so a count of 1 never shows it; for example,
		// last viewed version 3 and current code 4 on the second start shows it. Only when no
		// changelog is due does an unrated app started more than 50 times get the rating request.
		if(wasAppUpdated() && getSettings().getAppStartCount() > 1)
		{
			hint = displayChangeLog(currentVersionCode);
		}
		else if(!getSettings().isAppRated()&& getSettings().getAppStartCount() > 50)
		{
			hint = askForAppRating();
		}
		
		if(hint != null)
			hint.show();
		
		MainReceiver.setUpBroadcast(getApplicationContext(), false);
		Watchdog.setNextAlarm(getApplicationContext());
		
		Log.d(LOGTAG, "starting worker");
		// The hint is passed even when it is null; the worker gets an empty URL array.
		new StartScreenWorker(this, mProgressbar, hint).execute(new URL[] {});
	}

	private boolean wasAppUpdated()
	{
		boolean updated = false;
        try 
        {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

			// Get current version code
			currentVersionCode = packageInfo.versionCode;

			// Get version code of the last viewed changelog
			int viewedChangelogVersion = getSettings().getLastChangelogVersion();

			// A stored version equal to or above the current one counts as not updated; for
			// example, stored 5 and current 5 gives false.
			if(viewedChangelogVersion < currentVersionCode)
			{
				updated = true;
			}
			else
			{
				updated = false;
			}

		} 
        catch (PackageManager.NameNotFoundException e) 
        {
			// updated stays false and currentVersionCode keeps its earlier value.
			Log.w(LOGTAG, "Unable to get version code. Will not show changelog", e);
		}

		return updated;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private AlertDialog displayChangeLog(final int versionCode) 
	{       
		// Get our view from our XML layout file
		LayoutInflater li = LayoutInflater.from(this);
		View changeLogView = li.inflate(R.layout.changelog_view, null);

		WebView myWebView = (WebView) changeLogView.findViewById(R.id.webview);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl("http://www.timetable.example/category/changelog/");

		return new AlertDialog.Builder(this)
		.setTitle(R.string.changelog_title)
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setView(changeLogView)
		.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() 
		{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// Only the Close button stores the version; dismissing the dialog another way leaves
			// it unchanged, so the changelog comes back on the next resume.
			getSettings().setLastChangelogVersion(versionCode);
		}
		}).create();
	}

	private AlertDialog askForAppRating()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Not cancelable, so the user has to pick one of the three buttons.
		builder.setMessage(R.string.rate_app_message)
		.setCancelable(false)
		.setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{
				startActivity(getSettings().getRatingIntent());
				// Rating now and declining both mark the app rated, which ends the prompt; later
				// only closes it, so it returns on the next resume.
				getSettings().setAppRated(true);
				dialog.cancel();
			}
		})
		.setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{
				dialog.cancel();
			}
		}).
		setNegativeButton(R.string.rate_app_not, new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int id) 
		{
			getSettings().setAppRated(true);
			dialog.cancel();
		}
		});
		return builder.create();
	}
}

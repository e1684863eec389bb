/*
 * On this screen the user switches lesson muting on or off and chooses between delegating it to
 * the app named by SNOOZER_PACKAGE_NAME or the built-in ringer muting. Listeners write each change
 * straight into the settings, with no separate save step. onResume reloads the checkbox and radios
 * from the settings and refreshes the install hint. A download button opens the store page while
 * that app is absent. Leaving the screen with muting and the external app both enabled creates a
 * SnoozerSync.
 */
package deluxe.timetable.main.service.muting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import deluxe.timetable.main.activities.TrackedSherlockActivity;

import tobi.tools.timetable.R;

public class MutingActivity extends TrackedSherlockActivity
{
	private CheckBox mutingCB;
	private RadioButton radioSnoozer;
	private RadioButton radioOldschool;
	private Button downloadBtn;
	private TextView infoSnoozer;

	private static final String SNOOZER_PACKAGE_NAME = "org.example.snoozer";

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.snoozer_activity);
		setTitle(getString(R.string.muting));

		mutingCB = (CheckBox) findViewById(R.id.checkBox);
		radioSnoozer = (RadioButton) findViewById(R.id.rb_snoozer);
		radioOldschool = (RadioButton) findViewById(R.id.rb_old);
		downloadBtn = (Button) findViewById(R.id.btn_snoozer);

		infoSnoozer = (TextView) findViewById(R.id.info);

		initializeControls();

		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		updateDownloadButton();
		mutingCB.setChecked(getSettings().isMutingEnabled());
		// An unchanged box fires no listener, so the radios follow it here too.
		radioSnoozer.setEnabled(mutingCB.isChecked());
		radioOldschool.setEnabled(mutingCB.isChecked());
		if (getSettings().isSnoozerEnabled())
		{
			radioSnoozer.setChecked(true);
		}
		else
		{
			radioOldschool.setChecked(true);
		}
		super.onResume();
	}

	/**
	 * Manages the clicking events.
	 */
	private void initializeControls()
	{
		mutingCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The radios are usable only while muting is on, so the mode cannot be changed
				// while muting is disabled.
				radioSnoozer.setEnabled(isChecked);
				radioOldschool.setEnabled(isChecked);
				getSettings().setMutingEnabled(isChecked);
			}
		});

		setUpDownloadButton();

		radioSnoozer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The snoozer flag follows this radio's checked state in both directions;
				// radioOldschool has no listener of its own.
				getSettings().setSnoozerEnabled(isChecked);
			}
		});
	}

	/**
	 * Sets up the "download Snoozer" button.
	 */
	private void setUpDownloadButton()
	{
		// Button text, color and click listener are set only here, from onCreate; onResume updates
		// just the info text.
		downloadBtn.setEnabled(!isSnoozerInstalled());
		if (isSnoozerInstalled())
		{
			downloadBtn.setText(R.string.snoozer_found);
			downloadBtn.setTextColor(Color.GREEN);
		}
		else
		{
			// Follow the link to the Snoozer Market
			downloadBtn.setText(getString(R.string.get_snoozer));
			downloadBtn.setTextColor(Color.BLUE);

			downloadBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openSnoozerInMarket();
				}
			});
		}
	}

	/**
	 * @return true if Snoozer app from Market is installed
	 */
	private boolean isSnoozerInstalled()
	{
		boolean app_installed = false;
		PackageManager packageManager = getPackageManager();

		try
		{
			// Only whether NameNotFoundException is thrown matters here; the returned package info
			// is ignored.
			packageManager.getPackageInfo(SNOOZER_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}

		return app_installed;
	}

	/**
	 * Launches the market intent to open Snoozer in the Market app.
	 */
	private void openSnoozerInMarket()
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ SNOOZER_PACKAGE_NAME));
		// NO_HISTORY drops the store activity from the back stack once the user leaves it.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(marketIntent);
	}

	private void updateDownloadButton()
	{
		if (isSnoozerInstalled())
		{
			infoSnoozer.setVisibility(View.GONE);
		}
		else
		{
			infoSnoozer.setText("Muting will only work if Snoozer app is installed!");
			infoSnoozer.setTextColor(Color.RED);
			infoSnoozer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause()
	{
		// This runs on every pause, so leaving for the store page also triggers the sync when both
		// flags are set.
		if (getSettings().isMutingEnabled() && getSettings().isSnoozerEnabled())
		{
			new SnoozerSync(getApplicationContext());
		}
		super.onPause();
	}
}

package deluxe.timetable.main.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import deluxe.core.Constants;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.AdManager;

import tobi.tools.timetable.R;

/**
 * This activity is tracked by google analytics. This activity
 * also attaches free version ads in case the application is not the plus
 * version.
 * 
 * 
 */
public class TrackedSherlockFragmentActivity extends SherlockFragmentActivity {
    /**
     * google analytics
     */
    private Tracker mGaTracker;

    /**
     * Looked up on every resume, not in onCreate.
     */
    private LinearLayout mFooter;

    private TimetableConfiguration mSettings;

    /**
     * Set once the footer holds an ad.
     */
    private AdManager am;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so code run during the super call, such as restored
        // fragments, can already use getSettings().
        this.mSettings = new TimetableConfiguration(this.getApplicationContext());
        super.onCreate(savedInstanceState);

        this.mGaTracker = GoogleAnalytics.getInstance(this).getTracker(Constants.GOOGLE_ANALYTICS_ID);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * {@inheritDoc}
     * 
     * This adds by default a advertisement in footer layout element
     */
    @Override
    protected void onResume() {
        // Sends a view named after the concrete subclass on every resume.
        this.mGaTracker.sendView(this.getClass().getSimpleName());
        this.mFooter = (LinearLayout) this.findViewById(R.id.footer);
        // Adds an AdMob view once when there is a footer and this is not the plus version; later
        // resumes resume it.
        if (mFooter != null && !this.mSettings.isPlusVersion()) {
            if (am == null) {
                am = new AdManager();
                mFooter.addView(am.getGoogleAdmobAd(this));
            } else {
                am.resumeAd();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (am != null) {
            am.pauseAd();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (am != null) {
            am.destroyAd();
        }
        super.onDestroy();
    }

    public TimetableConfiguration getSettings() {
        return this.mSettings;
    }

    public Tracker getTracker() {
        return this.mGaTracker;
    }

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		// Home triggers home(). The item is then still passed to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			home();
		}
		
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The default is to finish. Subclasses override this to change what home does.
	 */
	protected void home() {
		finish();
	}
}

package deluxe.timetable.main.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import deluxe.core.Constants;
import deluxe.timetable.main.settings.Settings;
import deluxe.timetable.main.tool.AdManager;

import tobi.tools.timetable.R;

/**
 * Base activity. Enables usage of ABS and google analytics.
 * 
 */
public class TrackedSherlockActivity extends SherlockActivity {
    /**
     * Log tag for this base class. Subclass logging goes through getTag().
     */
    private static final String TAG = "Baseactivity";
    // google analytics
    private Tracker mGaTracker;
    private boolean adsEnabled = false;
    private LinearLayout footer;
    private AdManager am;

    /**
     * Application's settings
     */
    private Settings mSettings;

    /**
     * Standard android's lifecycle method.
     * 
     * {@inheritDoc} Do not forget to call super.onCreate() when overriding this method!
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings exist only after this point. Subclasses must not call getSettings() before
        // super.onCreate.
        this.mSettings = new Settings(this);
        this.mGaTracker = GoogleAnalytics.getInstance(this).getTracker(Constants.GOOGLE_ANALYTICS_ID);

        // Found only if the subclass called setContentView before super.onCreate.
        this.footer = (LinearLayout) this.findViewById(R.id.footer);
        // Three cases: a footer without plus shows ads, a footer with plus is hidden, and no
        // footer only logs.
        if (this.footer != null && !this.mSettings.isPlusVersion()) {
            Log.d(TAG, "ads enabled");
            this.adsEnabled = true;
            this.am = new AdManager();
        } else if (this.footer != null) {
            Log.d(TAG, "ads disabled");
            this.footer.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "What about setting your layout first and right after that call super.onCreate()?");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * @return the application's settings instance
     */
    public Settings getSettings() {
        return this.mSettings;
    }

    /**
     * Returns the web tracker
     * 
     * @return this app's tracker
     */
    @SuppressWarnings("javadoc")
    protected final Tracker getTracker() {
        return this.mGaTracker;
    }

    @Override
    protected void onResume() {
        // Sends a view on every resume, named by getTag().
        this.mGaTracker.sendView(this.getTag());
        if (adsEnabled) {
            // The ad is added once and reused on later resumes.
            if (!am.hasAd()) {
                am.addAdToView(this, footer);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // am is set only when ads are enabled.
        if (am != null) {
            am.pauseAd();
        }
        super.onPause();
    }

    /**
     * Returns this Activity's description (classname). Extending classes may return other tags.
     * 
     * @return this activity's identification tag
     */
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Prints the message to the console. Debug.
     * 
     * @param msg
     *            Logging text. Does not crash when null pointer is given.
     */
    public void log(String msg) {
        if (msg != null) {
            Log.d(this.getTag(), msg);
        } else {
            Log.d(this.getTag(), "empty log message");
        }
    }

    /*
     * handles clicks on action bar's elements
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls home(), which subclasses override. The item is then still passed to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Default action, when action up in Action Bar is triggered
     */
    protected void home() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (this.am != null) {
            this.am.destroyAd();
        }
        super.onDestroy();
    }

}

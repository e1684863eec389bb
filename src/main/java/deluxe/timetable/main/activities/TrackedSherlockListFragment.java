/*
 * List-fragment counterpart of the tracked fragment base: onCreate takes an analytics tracker and
 * a TimetableConfiguration from the host activity, and every resume sends a page view named after
 * the concrete subclass.
 */
package deluxe.timetable.main.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import deluxe.core.Constants;
import deluxe.timetable.main.settings.TimetableConfiguration;

public class TrackedSherlockListFragment extends SherlockListFragment {

    // google analytics
    private Tracker mGaTracker;
    // settings
    private TimetableConfiguration mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both depend on the host activity being attached, and the getters return null until
        // onCreate has run.
        this.mGaTracker = GoogleAnalytics.getInstance(this.getSherlockActivity()).getTracker(Constants.GOOGLE_ANALYTICS_ID);
        this.mSettings = new TimetableConfiguration(this.getSherlockActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the subclass's simple name, so each list screen is reported separately.
        this.mGaTracker.sendView(this.getClass().getSimpleName());
    }

    /**
     * Returns the tracker for google analytics
     * 
     * @return tracker
     */
    public Tracker getTracker() {
        return this.mGaTracker;
    }

    /**
     * @return TimetableConfiguration
     */
    protected TimetableConfiguration getSettings() {
        return this.mSettings;
    }
}

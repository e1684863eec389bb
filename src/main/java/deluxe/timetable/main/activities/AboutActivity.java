/*
 * Shows the static about layout; tracking and ad handling come from the tracked base activity.
 */
package deluxe.timetable.main.activities;

import android.os.Bundle;

import tobi.tools.timetable.R;

public class AboutActivity extends TrackedSherlockActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about);
    }
}

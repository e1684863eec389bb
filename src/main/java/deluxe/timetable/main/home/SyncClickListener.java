/*
 * Starts a background AsyncPull when its view is clicked, and the task field keeps this listener
 * from starting a second pull while one is pending.
 */
package deluxe.timetable.main.home;

import android.app.Activity;
import android.view.View;

import deluxe.core.sync.async.AsyncPull;

public class SyncClickListener implements View.OnClickListener {
    private Activity context;
    private AsyncPull task;

    public SyncClickListener(Activity c) {
        this.context = c;
    }

    @Override
    public void onClick(View v) {
        startSync();
    }

    protected void startSync() {
        // A non-null task means an earlier pull has not yet reported success, so the click is
        // ignored; onSuccess clears the field to allow the next pull.
        if (this.task == null) {
            this.task = new AsyncPull(context) {
                @Override
                public void onSuccess() {
                    task = null;
                }
            };
            this.task.execute();
        }
    }
}

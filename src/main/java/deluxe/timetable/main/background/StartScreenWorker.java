/*
 * Runs the start-up work on a background thread while a progress bar fills, then decides which
 * screen follows. doInBackground performs its steps in a fixed order (expiry flag, login, lesson
 * migration, optional snoozer sync, user profile check) and publishes progress after each one.
 * onProgressUpdate copies each value into the bar on the UI thread. When setUpUser opens the
 * profile screen it sets appStartDelegated, and onPostExecute reads that flag to skip the main
 * page; the hosting activity is finished either way.
 */
package deluxe.timetable.main.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.service.muting.SnoozerSync;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserDetailsActivity;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.net.URL;
import java.util.Calendar;

/**
 * For performing task in the background at program start and
 * managing the progress bar
 *
 */
public class StartScreenWorker extends AsyncTask<URL, Integer, Long> {

    /**
     * Running total sent to the bar. Each step adds 5, so it reaches 35 before the fill loop.
     */
    private int progress= 0;
    private ProgressBar mProgressbar;
    private AlertDialog mAlertDialog;
    private Activity mActivity;
    private TimetableConfiguration mSettings;
    /**
     * Set only by setUpUser. onPostExecute runs after doInBackground has returned, so it sees any
     * value set there.
     */
    private boolean appStartDelegated= false;


    public StartScreenWorker(Activity activity, ProgressBar progressbar, AlertDialog alert) {
        super();
        this.mProgressbar= progressbar;
        this.mAlertDialog= alert;
        this.mActivity= activity;
        mSettings=  new TimetableConfiguration(activity);

    }

    protected boolean profileChecked= false;
    @Override
    protected Long doInBackground(URL... urls) {
        // check expiration
        checkExpiration();
        publishProgress(progress+=5);

        checklicence();


        // send login info
        publishProgress(progress+=5);
        login();

        publishProgress(progress+=5);
        Update.updateLessonFromTo(mActivity);

        publishProgress(progress+=5);
        publishProgress(progress+=5);

        // restart if enabled
        if (mSettings.isMutingEnabled() && mSettings.isSnoozerEnabled()) {
            new SnoozerSync(mActivity);
        }
        publishProgress(progress+=5);
        setUpUser();
        publishProgress(progress+=5);
        // fill the rest of the progressbar
        for (int i= progress; i < 100; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(i);
        }
        publishProgress(100);

        // wait for alert/firststart to close
        while (mAlertDialog != null && mAlertDialog.isShowing()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    private void login() {
        SessionManager sm= new SessionManager(mActivity);
        sm.login();
    }

    private void setUpUser() {
        UserManager pm= new UserManager(mActivity);
        User profile= pm.getProfile();
        // A missing or unknown status sends the user to the profile screen instead of the main
        // page.
        if (profile.getStatus() == null || profile.getStatus() == UserStatus.unknown) {
            // forward to profile activity
            Intent enterProfile= new Intent(mActivity, UserDetailsActivity.class);
            mActivity.startActivity(enterProfile);
            appStartDelegated= true;
        }
    }

    private void checklicence() {
    }

    /**
     * Compares the current time with a fixed limit. Both branches store false, so the expired flag
     * is cleared on every start.
     */
    private void checkExpiration() {
        Calendar now= Calendar.getInstance();
        Calendar limit= Calendar.getInstance();
        limit.set(2015, 4, 10, 0, 0, 0);
        if (now.after(limit)) {
            mSettings.setExpired(false);
        }
        else {
            mSettings.setExpired(false);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mProgressbar.setProgress(progress[0]);
    }


    @Override
    protected void onPostExecute(Long result) {
        boolean firststart= false;
        // firststart is always false here, so only appStartDelegated decides whether the main page
        // is opened.
        if (!firststart && !appStartDelegated) {
            Intent app= new Intent(mActivity, MainpageActivity.class);
            mActivity.startActivity(app);
        }
        mActivity.finish();
    }

}

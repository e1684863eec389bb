/*
 * Drives StartScreenActivity under Robolectric with prepared settings and profile data, then
 * checks what it shows and which screen it opens next. The cases are the changelog after an
 * update, the rating dialog after many starts, and the profile or main page depending on whether a
 * profile exists. The start helper waits until the background worker has made its choice, then
 * returns the intent it started.
 */
package deluxe.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import deluxe.AppTestCase;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.UserDetailsActivity;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartScreenActivityTest extends AppTestCase {

    private static Intent start() throws Exception {
        final StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        // the worker ends by opening the profile, or by opening the main page and finishing
        waitFor(() -> shadow.peekNextStartedActivity() != null && (activity.isFinishing()
                || shadow.peekNextStartedActivity().getComponent().getClassName().equals(UserDetailsActivity.class.getName())));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void anUpdateShowsTheChangelogUntilItIsClosed() throws Exception {
        TimetableConfiguration settings = new TimetableConfiguration(context());
        // Two starts are counted before the activity is built, and the test expects this start to
        // show the changelog dialog.
        settings.getAndIncreaseAppStartCount();
        settings.getAndIncreaseAppStartCount();
        Robolectric.buildActivity(StartScreenActivity.class).setup();
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(changelog.isShowing());
        changelog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the click; after that, the last changelog
        // version seen is stored as 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, settings.getLastChangelogVersion());

        // With that version stored, another start shows no new changelog, so the last dialog is no
        // longer showing.
        start();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ratingNowOpensTheStoreAndIsNotAskedAgain() throws Exception {
        // a user who has started the app 50 times has a profile, so the worker waits for the dialog
        UserManager users = new UserManager(context());
        User profile = users.getProfile();
        profile.setStatus(UserStatus.pupil);
        users.saveProfile(profile);
        TimetableConfiguration settings = new TimetableConfiguration(context());
        settings.setLastChangelogVersion(1);
        // With 51 starts counted and the changelog marked as seen, the dialog this start shows is
        // the rating request rather than the changelog.
        for (int i = 0; i < 51; i++) {
            settings.getAndIncreaseAppStartCount();
        }
        final StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts a store view intent and records the app as rated.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tobi.tools.timetable", store.getDataString());
        assertTrue(settings.isAppRated());
        // the worker goes on once the dialog is closed
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void firstStartOpensTheProfileAndAStartWithAProfileOpensTheMainPage() throws Exception {
        // On fresh data the profile has no status, so the worker opens the profile screen. Once a
        // pupil status is saved, the next start goes to the main page instead.
        Intent first = start();
        assertEquals(UserDetailsActivity.class.getName(), first.getComponent().getClassName());

        UserManager users = new UserManager(context());
        User profile = users.getProfile();
        profile.setStatus(UserStatus.pupil);
        users.saveProfile(profile);

        Intent next = start();
        assertEquals(MainpageActivity.class.getName(), next.getComponent().getClassName());
    }
}

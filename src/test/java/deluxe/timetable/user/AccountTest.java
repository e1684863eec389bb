/*
 * Exercises the account screens against a running server: sign-up and sign-in through
 * LogInActivity and its sign-up dialog, password recovery, sign-in at start-up from stored
 * credentials, and the profile's status and school. Helpers click the real buttons, then read back
 * status lines, dialog messages, SessionManager and the user reloaded from UserManager. Results
 * that arrive later are awaited through waitFor with a condition. Checks the screens answer at
 * once are asserted directly.
 */
package deluxe.timetable.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import deluxe.ServerTestCase;
import deluxe.core.entity.School;
import deluxe.timetable.StartScreenActivity;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;
import deluxe.timetable.user.login.LogInActivity;
import deluxe.timetable.user.profile.Credentials;
import deluxe.timetable.user.profile.RecoverPasswordActivity;
import deluxe.timetable.user.profile.UserStatus;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tobi.tools.timetable.R;

public class AccountTest extends ServerTestCase {

    /**
     * Builds and fully starts a fresh sign-in screen; each call gives a new instance.
     */
    private static LogInActivity signInScreen() {
        return Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.statusText)).getText().toString();
    }

    /** Signs up through the dialog of the sign-in screen and returns the dialog's message line. */
    private static AlertDialog signUp(LogInActivity screen, String mail, String password, String repeated) {
        // Fills the dialog's three fields by their order in the view tree: address, password,
        // repeat. It then clicks every button labelled with the sign-up text. The dialog itself is
        // returned, so callers can watch it close or read its message.
        screen.findViewById(R.id.sign_up_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(mail);
        fields.get(1).setText(password);
        fields.get(2).setText(repeated);
        for (Button button : all(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(screen.getString(R.string.sign_up))) {
                button.performClick();
            }
        }
        return dialog;
    }

    /**
     * The message line is told apart from other text only by its visibility and its colour
     * 0xFFff00ff. It returns null when no such line shows, which lets waitFor poll before a
     * message appears.
     */
    private static String message(AlertDialog dialog) {
        for (TextView text : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (!(text instanceof EditText) && !(text instanceof Button) && text.getVisibility() == View.VISIBLE
                    && text.getCurrentTextColor() == 0xFFff00ff) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static void signIn(LogInActivity screen, String mail, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(mail);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // The outcome is not awaited here; callers wait on the status or on the screen finishing.
        screen.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void signUpThenSignInAndOut() throws Exception {
        final LogInActivity screen = signInScreen();
        // Mismatched passwords are reported in the dialog at once, without waiting.
        final AlertDialog checks = signUp(screen, "anna@school.example", "secret", "other");
        assertEquals(screen.getString(R.string.passwords_do_not_match), message(checks));
        final AlertDialog dialog = signUp(screen, "anna@school.example", "secret", "secret");
        // A valid sign-up closes the dialog once it succeeds. It then fills the sign-in address
        // and shows the success status.
        waitFor(() -> !dialog.isShowing());
        assertEquals("anna@school.example", ((EditText) screen.findViewById(R.id.email)).getText().toString());
        assertEquals(screen.getString(R.string.sign_up_successful), status(screen));

        // Signing up the same address again must give the taken-address message; SyncServer
        // answers a known address with 409. The dialog is dismissed before the next attempt opens
        // a new one.
        final AlertDialog taken = signUp(screen, "anna@school.example", "secret", "secret");
        waitFor(() -> message(taken) != null && message(taken).equals(screen.getString(R.string.email_already_taken_)));
        taken.dismiss();
        // An empty address is refused at once with the invalid-address message.
        AlertDialog empty = signUp(screen, "", "secret", "secret");
        assertEquals(screen.getString(R.string.email_address_is_not_valid_), message(empty));
        empty.dismiss();

        // A wrong password leaves no session. The right one finishes the screen and stores the
        // address as the user's identificator.
        signIn(screen, "anna@school.example", "wrong");
        waitFor(() -> status(screen).equals(screen.getString(R.string.authentication_failed)));
        SessionManager session = new SessionManager(context());
        assertFalse(session.isSessionActive());
        signIn(screen, "anna@school.example", "secret");
        waitFor(() -> screen.isFinishing());
        assertTrue(session.isSessionActive());
        assertEquals("anna@school.example", new UserManager(context()).reloadUser().getCredentials().getIdentificator());

        // A new sign-in screen shows the signed-in user, expected as the address's part before the
        // @ in capitals. Logging out ends the session, clears the stored identificator and hides
        // the logout button.
        LogInActivity again = signInScreen();
        assertEquals("Logged in as ANNA", status(again));
        again.findViewById(R.id.logout_button).performClick();
        assertFalse(session.isSessionActive());
        assertNull(new UserManager(context()).reloadUser().getCredentials().getIdentificator());
        assertEquals(View.GONE, again.findViewById(R.id.logout_button).getVisibility());
    }

    @Test
    public void passwordRecoveryAnswersKnownRepeatedAndUnknownAddresses() throws Exception {
        final LogInActivity screen = signInScreen();
        final AlertDialog dialog = signUp(screen, "ben@school.example", "secret", "secret");
        waitFor(() -> !dialog.isShowing());
        screen.findViewById(R.id.recover_button).performClick();
        // The intent the recover button started is used to build RecoverPasswordActivity by hand,
        // so the address it carries must appear prefilled.
        Intent open = shadowOf(screen).getNextStartedActivity();
        final RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class, open).setup().get();
        assertEquals("ben@school.example", ((EditText) recover.findViewById(R.id.email)).getText().toString());

        // The first request for a known address succeeds, and the second reports that it was
        // already sent, matching SyncServer's 200 and then 412. Each click waits for its answer
        // before the next. On this screen the send button has the id sign_in_button.
        String[] expected = {recover.getString(R.string.password_reset_successful),
            recover.getString(R.string.password_request_already_sent)};
        for (final String answer : expected) {
            recover.findViewById(R.id.sign_in_button).performClick();
            waitFor(() -> status(recover).equals(answer));
        }
        ((EditText) recover.findViewById(R.id.email)).setText("nobody@school.example");
        recover.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> status(recover).equals(recover.getString(R.string.request_failed_internet_email)));
    }

    /**
     * Registers an account through the sign-up dialog and waits until the dialog has closed.
     */
    private static void register(String mail, String password) throws Exception {
        final LogInActivity screen = signInScreen();
        final AlertDialog dialog = signUp(screen, mail, password, password);
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Saves credentials through UserManager only, with no server call, so the next start-up signs
     * in with them.
     */
    private static void storeCredentials(String mail, String password) {
        Credentials credentials = new Credentials();
        credentials.setIdentificator(mail);
        credentials.setPassword(password);
        new UserManager(context()).saveCredentials(credentials);
    }

    private static void start() throws Exception {
        // Waits until the start screen has started its next activity, then takes that intent off
        // the queue. Robolectric records started activities app-wide, so without this a second
        // call could see the first call's intent.
        final StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void theStartSignsInWithTheStoredCredentials() throws Exception {
        // The account's password is secret. The stored wrong password must not open a session; the
        // stored right one must.
        register("carl@school.example", "secret");
        storeCredentials("carl@school.example", "wrong");
        start();
        assertFalse(new SessionManager(context()).isSessionActive());
        storeCredentials("carl@school.example", "secret");
        start();
        assertTrue(new SessionManager(context()).isSessionActive());
    }

    @Test
    public void theProfileStoresStatusAndSchoolAndOpensTheMainPage() throws Exception {
        // Picking student is stored straight away, with no confirming button.
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        ((RadioButton) profile.findViewById(R.id.radioStudent)).performClick();
        assertEquals(UserStatus.student, new UserManager(context()).reloadUser().getStatus());

        // Without a session the school button asks to sign in. Its positive button starts
        // LogInActivity only after the main looper has run the dialog's posted click.
        profile.findViewById(R.id.button_school).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.sign_in_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LogInActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Once the session is marked authenticated, the same button opens SchoolSelectionActivity
        // instead. Its result is fed back by hand, with the chosen School under selected.school.
        new SessionManager(context()).setAuthenticatedSuccessfully();
        profile.findViewById(R.id.button_school).performClick();
        Intent select = shadowOf(profile).getNextStartedActivity();
        assertEquals(SchoolSelectionActivity.class.getName(), select.getComponent().getClassName());
        School school = new School();
        school.setName("Goethe School");
        school.setGlobalId("school-1");
        shadowOf(profile).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selected.school", school));
        assertEquals("Goethe School", ((Button) profile.findViewById(R.id.button_school)).getText().toString());
        assertEquals("Goethe School", new UserManager(context()).reloadUser().getSchool().getName());

        // Okay opens MainpageActivity and finishes the profile.
        profile.findViewById(R.id.buttonOkay).performClick();
        assertEquals(MainpageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}

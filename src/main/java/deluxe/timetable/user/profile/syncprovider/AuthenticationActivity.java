package deluxe.timetable.user.profile.syncprovider;

import deluxe.timetable.user.login.LogInActivity;

/**
 * The sign-in screen under the name the school selection opens it by.
 */
public class AuthenticationActivity extends LogInActivity {
}

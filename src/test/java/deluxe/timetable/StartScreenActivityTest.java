package deluxe.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import deluxe.AppTestCase;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.user.UserDetailsActivity;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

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
    public void firstStartOpensTheProfileAndAStartWithAProfileOpensTheMainPage() throws Exception {
        Intent first = start();
        assertEquals(UserDetailsActivity.class.getName(), first.getComponent().getClassName());

        UserManager users = new UserManager(context());
        deluxe.timetable.user.User profile = users.getProfile();
        profile.setStatus(UserStatus.pupil);
        users.saveProfile(profile);

        Intent next = start();
        assertEquals(MainpageActivity.class.getName(), next.getComponent().getClassName());
    }
}

package deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import deluxe.timetable.StartScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import tobi.tools.timetable.R;

/**
 * Starts the app as the launcher does, on fresh data, and follows it: the start screen, the
 * screen it opens (the profile on a first start), and the main page that the profile's OK opens.
 * Each screen is saved as a PNG under target/screens; the sign-in at start goes to the server
 * stand-in on this machine. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestCase {

    @Test
    public void start() throws Exception {
        final StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        Screens.save(start, "1-start");
        Activity next = follow(start);
        Screens.save(next, "2-" + next.getClass().getSimpleName());
        View ok = next.findViewById(R.id.buttonOkay);
        if (ok != null) {
            next.findViewById(R.id.radioPupil).performClick();
            ok.performClick();
            Screens.save(follow(next), "3-main");
        }
    }

    private static Activity follow(Activity from) throws Exception {
        final ShadowActivity shadow = shadowOf(from);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

/*
 * Two devices of one account sync their timetables through the server. Each sync() signs up, logs
 * in, presses the sync screen's push button and waits for the pull and push timestamps to advance,
 * while switchDevice moves the test between a phone and a tablet. timetables() and rename() work
 * by name, so the checks never depend on row ids. The conflict test interleaves renames on both
 * devices. It shows that the newer change wins, that a pulled change is not pushed back as a local
 * one, and that an edit made during a sync goes out with the next one.
 */
package deluxe.timetable.main.synctest;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import deluxe.Devices;
import deluxe.ServerTestCase;
import deluxe.TestData;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.DeluxeSettings;
import deluxe.timetable.user.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

/**
 * Two devices of one user synchronise their timetables through the server stand-in.
 */
public class SynchronisationTest extends ServerTestCase {

    private final Devices devices = new Devices();

    private void switchDevice(String from, String to) throws Exception {
        devices.switchDevice(from, to);
    }

    /**
     * Signs in as the start does, then presses the sync screen's push button and waits for the
     * pull, and for the push when there are local changes.
     */
    private void sync(String mail, boolean pushes) throws Exception {
        sync(mail, pushes, () -> { });
    }

    /** As above, with an edit made while the sync runs. */
    private void sync(String mail, boolean pushes, Runnable meanwhile) throws Exception {
        signedUp(mail, "secret");
        // Login runs on its own thread, which is joined before the screen is built, so the login
        // has finished before the push button is pressed.
        Thread start = new Thread(() -> new SessionManager(context()).login());
        start.start();
        start.join();
        final DeluxeSettings settings = new DeluxeSettings(context());
        // The timestamps are read before the click, and the wait compares against them, so only a
        // sync started by this click ends the wait.
        final long pulled = settings.getLastSuccessfulPull();
        final long pushed = settings.getLastSuccessfulPush();
        ManualSyncActivity screen = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        screen.findViewById(R.id.push).performClick();
        meanwhile.run();
        // With pushes false, only the pull timestamp must advance, as on a device with nothing to
        // send. With pushes true, both timestamps must advance.
        waitFor(() -> settings.getLastSuccessfulPull() > pulled && (!pushes || settings.getLastSuccessfulPush() > pushed));
    }

    private static List<String> timetables() {
        List<String> names = new ArrayList<String>();
        for (Timetable t : new TimetableManager(context()).fetchAll()) {
            names.add(t.getName());
        }
        // The names are sorted so that they can be compared with a fixed list, whatever order
        // fetchAll returns.
        Collections.sort(names);
        return names;
    }

    /**
     * Renames and saves every timetable named from. With no match, nothing changes.
     */
    private static void rename(String from, String to) {
        TimetableManager tm = new TimetableManager(context());
        for (Timetable t : tm.fetchAll()) {
            if (t.getName().equals(from)) {
                t.setName(to);
                tm.save(t);
            }
        }
    }

    @Test
    public void theSyncScreenSignsInWithTheStoredCredentials() throws Exception {
        signedUp("carl@school.example", "secret");
        ManualSyncActivity screen = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        screen.findViewById(R.id.button_login).performClick();
        final TextView status = (TextView) screen.findViewById(R.id.status_login);
        // Waits for the status to start with Auth, then checks the full success text.
        waitFor(() -> status.getText().toString().startsWith("Auth"));
        assertEquals("Authenticated successfully", status.getText().toString());
    }

    @Test
    public void timetablesPushedOnOneDeviceArePulledOnAnotherAndARenameComesBack() throws Exception {
        TestData.timetable("Year 7");
        TestData.timetable("Year 8");
        TestData.subject("Maths", 0xFF1E88E5);
        // The phone pushes two timetables and a subject. The tablet's first sync then only has to
        // pull them.
        sync("anna@school.example", true);

        switchDevice("phone", "tablet");
        sync("anna@school.example", false);
        assertEquals(Arrays.asList("Year 7", "Year 8"), timetables());
        rename("Year 8", "Year 8b");
        sync("anna@school.example", true);

        switchDevice("tablet", "phone");
        sync("anna@school.example", false);
        assertEquals(Arrays.asList("Year 7", "Year 8b"), timetables());
    }

    @Test
    public void whenBothSidesChangedATimetableTheNewerChangeWins() throws Exception {
        TestData.timetable("Year 7");
        sync("ben@school.example", true);
        switchDevice("phone", "tablet");
        sync("ben@school.example", false);

        rename("Year 7", "Tablet name");
        switchDevice("tablet", "phone");
        // The tablet renames first and the phone second, so the phone's change is the newer one,
        // even though the tablet pushes first.
        rename("Year 7", "Phone name");
        switchDevice("phone", "tablet");
        sync("ben@school.example", true);
        switchDevice("tablet", "phone");
        sync("ben@school.example", true);
        assertEquals(Arrays.asList("Phone name"), timetables());
        switchDevice("phone", "tablet");
        sync("ben@school.example", false);
        assertEquals(Arrays.asList("Phone name"), timetables());

        // a pulled change is not sent back as the tablet's own, so the phone's later one still wins
        rename("Phone name", "Tablet name");
        sync("ben@school.example", true);
        switchDevice("tablet", "phone");
        rename("Phone name", "Later phone name");
        switchDevice("phone", "tablet");
        // The tablet syncs twice and waits only for pulls, with no edit of its own in between.
        sync("ben@school.example", false);
        sync("ben@school.example", false);
        switchDevice("tablet", "phone");
        sync("ben@school.example", true);
        assertEquals(Arrays.asList("Later phone name"), timetables());

        // two local changes since the last push: the later one is compared, and wins
        rename("Later phone name", "Phone 1");
        switchDevice("phone", "tablet");
        sync("ben@school.example", false);
        // Tablet 2 is made after the phone's unpushed Phone 1 but before Phone 3, so only the
        // phone's later rename is newer than the tablet's.
        rename("Later phone name", "Tablet 2");
        sync("ben@school.example", true);
        switchDevice("tablet", "phone");
        rename("Phone 1", "Phone 3");
        // a rename made while this sync runs goes with the next one
        sync("ben@school.example", true, () -> rename("Phone 3", "Phone 4"));
        // This sync carries Phone 4, the rename made during the sync before it.
        sync("ben@school.example", true);
        switchDevice("phone", "tablet");
        sync("ben@school.example", false);
        // The tablet pulls, and must end with the phone's final name as its only timetable.
        assertEquals(Arrays.asList("Phone 4"), timetables());
    }
}

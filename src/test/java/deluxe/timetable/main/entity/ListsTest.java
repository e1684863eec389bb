/*
 * Robolectric tests that drive the shared list screen through its timetable, teacher, room and
 * lesson-type lists. Entries are added and renamed through a text dialog answered with
 * answerDialog, deleted from the long-press menu, and tapped either to take effect or, with the
 * screen opened as a picker, to hand their id back. The steps in each test build on one another:
 * each step reads what the earlier ones wrote, through the adapter rows, the default shared
 * preferences, the audit trail, the latest toast or the picker's result.
 */
package deluxe.timetable.main.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.AppTestCase;
import deluxe.ListScreens;
import deluxe.TestData;
import deluxe.core.dbmanager.AuditTrailManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.AuditTrail;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestCase {

    /**
     * Renders the row at a position with a null convertView and casts it straight to TextView, so
     * this only works while a row's view is itself a TextView; a wrapping layout would make the
     * cast fail.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void timetablesAreListedAddedRenamedActivatedDeletedAndPicked() {
        long first = TestData.timetable("Year 7");
        new TimetableManager(context()).setActiveTimeTableID(first);
        TraManListFraAct host = ListScreens.open(TraManListFraAct.KEY_TIMETABLE_LIST, false);
        ListView list = ListScreens.list(host);
        // The first timetable is made active before the screen opens, so its row 0 is expected in
        // green.
        assertEquals(Color.GREEN, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());

        ListScreens.add(host);
        // The trailing space in "Year 8 " must be dropped on save, as the next check reads "Year
        // 8" exactly.
        answerDialog("Year 8 ", DialogInterface.BUTTON_POSITIVE);
        list = ListScreens.list(host);
        assertEquals("Year 8", row(list, 1));
        ListScreens.longPress(host, ListScreens.EDIT, 1);
        answerDialog("Year 9", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Year 9", row(ListScreens.list(host), 1));

        // Outside picker mode a tap activates the row: its id goes into the activetimetableid
        // preference and the toast names it.
        ListScreens.tap(host, 1);
        long second = ListScreens.list(host).getAdapter().getItemId(1);
        assertEquals(second, PreferenceManager.getDefaultSharedPreferences(context()).getLong("activetimetableid", -1));
        assertEquals("Year 9 is active", ShadowToast.getTextOfLatestToast());

        // Row 0 is Year 7, no longer active after the tap above; deleting it leaves one row, and
        // the audit trail's last two entries must be an update followed by a delete, in that
        // order.
        ListScreens.longPress(host, ListScreens.DELETE, 0);
        assertEquals(1, ListScreens.list(host).getAdapter().getCount());
        List<AuditTrail> audit = new AuditTrailManager(context()).getSince(0);
        assertEquals("delete", audit.get(audit.size() - 1).getName());
        assertEquals("update", audit.get(audit.size() - 2).getName());

        // The same list opened as a picker does not activate anything: the tap finishes it with
        // RESULT_OK and the row id under schedule_id.
        TraManListFraAct picker = ListScreens.open(TraManListFraAct.KEY_TIMETABLE_LIST, true);
        ListScreens.tap(picker, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(second, shadowOf(picker).getResultIntent().getLongExtra("schedule_id", -1));

        // deleting the active timetable hands over to one that exists, for all readers alike
        long third = TestData.timetable("Year 10");
        ListScreens.longPress(ListScreens.open(TraManListFraAct.KEY_TIMETABLE_LIST, false), ListScreens.DELETE, 0);
        // The active id has two readers, the configuration object and the manager, so each is
        // checked to see the remaining timetable.
        assertEquals(third, new TimetableConfiguration(context()).getActiveTimetableID());
        assertEquals(third, new TimetableManager(context()).getActiveTimeTableID(context()));
    }

    @Test
    public void teachersRoomsAndLessonTypesAreManagedAndPickedForTheLessonEditor() {
        // types and keys are parallel arrays: index i pairs a list type with the preference key
        // under which the lesson editor gets the picked id.
        int[] types = {TraManListFraAct.KEY_TEACHER_LIST, TraManListFraAct.KEY_LOCATION_LIST, TraManListFraAct.KEY_LESSONTYPE_LIST};
        String[] keys = {LessonEditActivity.KEY_NEW_LESSON_TEACHER_ID, LessonEditActivity.KEY_NEW_LESSON_LOCATION_ID,
            LessonEditActivity.KEY_NEW_LESSON_TYPE_ID};
        for (int i = 0; i < types.length; i++) {
            TraManListFraAct host = ListScreens.open(types[i], false);
            ListScreens.add(host);
            answerDialog("Zed", DialogInterface.BUTTON_POSITIVE);
            ListScreens.add(host);
            answerDialog("Bea", DialogInterface.BUTTON_POSITIVE);
            // Bea was added after Zed but shows at row 0, so these lists are expected to be sorted
            // by name.
            assertEquals("Bea", row(ListScreens.list(host), 0));
            // Row 1 is Zed; renamed to Ann it moves to row 0, so the DELETE on row 1 then removes
            // Bea and leaves one entry.
            ListScreens.longPress(host, ListScreens.EDIT, 1);
            answerDialog("Ann", DialogInterface.BUTTON_POSITIVE);
            assertEquals("Ann", row(ListScreens.list(host), 0));
            ListScreens.longPress(host, ListScreens.DELETE, 1);
            assertEquals(1, ListScreens.list(host).getAdapter().getCount());

            TraManListFraAct picker = ListScreens.open(types[i], true);
            // The id is read before the tap; the tap must finish the picker and store that id in
            // shared preferences under keys[i].
            long id = ListScreens.list(picker).getAdapter().getItemId(0);
            ListScreens.tap(picker, 0);
            assertTrue(picker.isFinishing());
            assertEquals(id, PreferenceManager.getDefaultSharedPreferences(context()).getLong(keys[i], -1));
        }
    }
}

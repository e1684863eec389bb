package deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.BaseListFragment;

import org.robolectric.Robolectric;

import tobi.tools.timetable.R;

/**
 * Opens one of TraManListFraAct's lists the way the app does, and works it as a user does: a tap
 * on a row, the add item, and the long-press Edit (1) and Delete (2) entries.
 */
public final class ListScreens {

    public static final int EDIT = 1;
    public static final int DELETE = 2;

    private ListScreens() {
    }

    public static TraManListFraAct open(int listType, boolean selectable) {
        Intent intent = new Intent(AppTestCase.context(), TraManListFraAct.class)
                .putExtra(TraManListFraAct.KEY_LISTTYPE, listType)
                .putExtra(TraManListFraAct.KEY_SELECTABLE, selectable);
        return Robolectric.buildActivity(TraManListFraAct.class, intent).setup().get();
    }

    /**
     * Follows the list the caller just opened for a result, taps the row and hands the list's
     * result back to the caller.
     */
    public static void pick(Activity caller, int position) {
        pick(caller, null, position);
    }

    /**
     * As pick, but first adds an entry of the given name through the list's add dialog and then
     * picks it, the only row of an empty list.
     */
    public static void addAndPick(Activity caller, String name) {
        pick(caller, name, 0);
    }

    private static void pick(Activity caller, String newEntry, int position) {
        Intent request = shadowOf(caller).getNextStartedActivity();
        TraManListFraAct list = Robolectric.buildActivity(TraManListFraAct.class, request).setup().get();
        if (newEntry != null) {
            add(list);
            AppTestCase.answerDialog(newEntry, DialogInterface.BUTTON_POSITIVE);
        }
        tap(list, position);
        shadowOf(caller).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    public static BaseListFragment fragment(TraManListFraAct host) {
        return (BaseListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    public static ListView list(TraManListFraAct host) {
        return fragment(host).getListView();
    }

    public static void tap(TraManListFraAct host, int position) {
        shadowOf(list(host)).performItemClick(position);
    }

    public static void add(TraManListFraAct host) {
        shadowOf(host).clickMenuItem(0);
    }

    public static void longPress(TraManListFraAct host, int menuItem, int position) {
        fragment(host).onContextItemSelected(AppTestCase.rowItem(menuItem, position, list(host).getItemIdAtPosition(position)));
    }
}

package deluxe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import deluxe.core.dbmanager.DatabaseManager;
import deluxe.timetable.main.service.MainReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each test starts with a fresh application and a fresh database, since
 * the managers keep their greenDAO session, and MainReceiver its helpers, in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshApp() throws Exception {
        resetDatabase();
        for (String field : new String[] {"mSettings", "mAudioman", "mGlobalPreferences", "examNotificator", "taskNotificator"}) {
            ReflectionHelpers.setStaticField(MainReceiver.class, field, null);
        }
    }

    /** Drops the managers' session, so that the next manager opens the database anew. */
    public static void resetDatabase() throws Exception {
        DatabaseManager.daoSession = null;
        Field master = DatabaseManager.class.getDeclaredField("daoMaster");
        master.setAccessible(true);
        master.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Answers the dialog in front: types the text into its field, when given, and presses the
     * button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE).
     */
    protected static void answerDialog(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item, as a long-press on a row or view hands it over with its menu info. */
    protected static MenuItem contextItem(int id, final ContextMenu.ContextMenuInfo info) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** A long-press on the list row with the given position and id. */
    protected static MenuItem rowItem(int id, int position, long rowId) {
        return contextItem(id, new AdapterView.AdapterContextMenuInfo(null, position, rowId));
    }

    /** The views of the given type under the root, in layout order. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Runs the main looper until the condition holds, for work that background threads post to
     * it; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}

/*
 * Builds MainpageActivity under Robolectric and checks where each control leads. The controls are
 * the timetable tile, the grid tiles, the footer timetable chooser, the sliding side menu with its
 * rows and back handling, the login button, the about and plus menu entries, and the expiry
 * banner. Most checks click a view or menu item and read the next started intent from the
 * activity's shadow. The page is rebuilt whenever settings it reads at creation have changed.
 */
package deluxe.timetable.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import deluxe.AppTestCase;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.entity.exam.ExamActivity;
import deluxe.timetable.main.entity.lesson.LessonDayViewActivity;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.entity.task.TaskActivity;
import deluxe.timetable.main.home.MainMenuAdapter;
import deluxe.timetable.main.serialization.ImportExportActvity;
import deluxe.timetable.main.settings.PreferencesGeneral;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.login.LogInActivity;
import deluxe.timetable.user.profile.Credentials;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tobi.tools.timetable.R;

public class MainpageActivityTest extends AppTestCase {

    private static MainpageActivity page() {
        return Robolectric.buildActivity(MainpageActivity.class).setup().get();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once and the next call sees the following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void tileAndGridOpenTheirScreens() {
        MainpageActivity page = page();
        // Until the timetable is marked as set up, the tile leads to the schedule settings; after
        // setTimetableSetUp the same tile opens the timetable.
        page.findViewById(R.id.imageTimetable).performClick();
        assertEquals(ScheduleSettings.class.getName(), nextClass(page));
        new TimetableConfiguration(context()).setTimetableSetUp();
        page.findViewById(R.id.imageTimetable).performClick();
        assertEquals(TimetableActivity.class.getName(), nextClass(page));

        GridView grid = (GridView) page.findViewById(R.id.grid);
        // Grid positions 0 to 3 map in order to these screens. The intent of the last one is kept,
        // so its holiday list type can be checked after the loop.
        Class<?>[] targets = {LessonDayViewActivity.class, TaskActivity.class, ExamActivity.class, TraManListFraAct.class};
        Intent intent = null;
        for (int i = 0; i < targets.length; i++) {
            shadowOf(grid).performItemClick(i);
            intent = next(page);
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
        }
        assertEquals(TraManListFraAct.KEY_HOLIDAY_LIST, intent.getIntExtra(TraManListFraAct.KEY_LISTTYPE, 0));
    }

    @Test
    public void footerSwitchesTheActiveTimetable() {
        TimetableManager tm = new TimetableManager(context());
        Timetable first = new Timetable();
        first.setName("Year 7");
        // Year 7 is saved first, so with no active id stored the chooser button shows it, matching
        // the fallback to the first timetable.
        tm.save(first);
        Timetable second = new Timetable();
        second.setName("Year 8");
        long secondId = tm.save(second);

        MainpageActivity page = page();
        Button selector = (Button) page.findViewById(R.id.select_timetable);
        assertEquals("Year 7", selector.getText().toString());
        selector.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the second timetable. Choosing it updates the button text,
        // stores its id as the active one and closes the dialog.
        shadowOf(dialog).clickOnItem(1);

        assertEquals("Year 8", selector.getText().toString());
        assertEquals(secondId, PreferenceManager.getDefaultSharedPreferences(context()).getLong("activetimetableid", -1));
        assertFalse(dialog.isShowing());
    }

    private static SlidingMenu menuOf(Activity page) {
        // Climbs from the menu list through its parents until it reaches the SlidingMenu that
        // wraps it.
        View view = page.findViewById(R.id.sliding_menu_list);
        while (!(view instanceof SlidingMenu)) {
            view = (View) view.getParent();
        }
        return (SlidingMenu) view;
    }

    @Test
    public void sideMenuTogglesOpensEachRowAndClosesOnEveryClick() throws Exception {
        MainpageActivity page = page();
        SlidingMenu menu = menuOf(page);
        // Menu item 10 and the home item both toggle the menu. With the menu closed, back opens it
        // instead of finishing the activity.
        shadowOf(page).clickMenuItem(10);
        assertTrue(menu.isMenuShowing());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertFalse(menu.isMenuShowing());
        page.onBackPressed();
        assertTrue(menu.isMenuShowing());
        assertFalse(page.isFinishing());

        ListView list = (ListView) page.findViewById(R.id.sliding_menu_list);
        // Each row holds the menu code, which is looked up by item id, the screen it should open,
        // and the expected list_type extra: 3 for the teachers list and 0 for the others.
        Object[][] rows = {
            {MainMenuAdapter.CREATE_LESSON, LessonEditActivity.class, 0},
            {MainMenuAdapter.MANAGE_TEACHERS, TraManListFraAct.class, 3},
            {MainMenuAdapter.PREFERENCES_GENERAL, PreferencesGeneral.class, 0},
            {MainMenuAdapter.PREFERENCES_EXPORT_IMPORT, ImportExportActvity.class, 0},
        };
        for (Object[] row : rows) {
            // The menu is reopened before every click, so each click can be seen to close it.
            menu.showMenu(false);
            shadowOf(list).performItemClick(position(list, (Integer) row[0]));
            assertFalse(menu.isMenuShowing());
            Intent intent = next(page);
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getIntExtra("list_type", 0));
        }
        // The rate row starts a store view intent rather than one of the app's own screens.
        shadowOf(list).performItemClick(position(list, MainMenuAdapter.RATE_APP));
        Intent rate = next(page);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://search?q=pname:tobi.tools.timetable", rate.getDataString());

        // After the rate click has closed the menu, the first back press opens it again and the
        // second finishes the activity.
        page.onBackPressed();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * Finds the list position whose adapter item id equals the menu code, so the test does not
     * depend on the order of the rows.
     */
    private static int position(ListView list, int code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == code) {
                return i;
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    public void loginButtonOpensTheSignInAndNamesTheSignedInUser() {
        MainpageActivity page = page();
        Button login = (Button) page.findViewById(R.id.login);
        login.performClick();
        assertEquals(LogInActivity.class.getName(), nextClass(page));

        Credentials credentials = new Credentials();
        credentials.setIdentificator("anna@school.example");
        credentials.setPassword("secret");
        new UserManager(context()).saveCredentials(credentials);
        // With credentials saved and the session marked as authenticated, a rebuilt page labels
        // the login button with the part of the identifier before the @, in upper case.
        new SessionManager(context()).setAuthenticatedSuccessfully();
        page = page();
        assertEquals("Logged in as ANNA", ((Button) page.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void aboutAndPlusEntriesOpenTheirScreens() {
        MainpageActivity page = page();
        // Options item 8 opens the about screen, which is then built from that intent to check
        // that it starts; item 42 opens the plus info screen.
        shadowOf(page).clickMenuItem(8);
        Intent about = next(page);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        shadowOf(page).clickMenuItem(42);
        PlusInfo plus = Robolectric.buildActivity(PlusInfo.class, next(page)).setup().get();
        assertEquals("Ad", ((TextView) ((android.view.ViewGroup) plus.findViewById(R.id.footer)).getChildAt(0)).getText());
        plus.findViewById(R.id.buttonGotoPlus).performClick();
        assertEquals("market://details?id=tobi.tools.timetable", next(plus).getDataString());

        // With checkActivities(true), Robolectric throws when an intent has no matching activity,
        // so the second click meets the case of no store app and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        plus.findViewById(R.id.buttonGotoPlus).performClick();
        assertEquals("seems as if you got no 'App Store' on your phone?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiryBannerShowsOnlyWhenExpired() {
        // A page built before setExpired hides the banner. A page built after it shows the banner,
        // and clicking it starts a store search.
        assertEquals(View.GONE, page().findViewById(R.id.important_message).getVisibility());
        new TimetableConfiguration(context()).setExpired(true);
        MainpageActivity page = page();
        View banner = page.findViewById(R.id.important_message);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("market://search?q=pname:tobi.tools.timetable", next(page).getDataString());
    }
}

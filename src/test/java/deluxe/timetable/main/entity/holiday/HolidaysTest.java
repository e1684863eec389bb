package deluxe.timetable.main.entity.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import deluxe.ListScreens;
import deluxe.ServerTestCase;
import deluxe.TestData;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.entity.School;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.school.Geocoding;
import deluxe.timetable.main.entity.school.SchoolEditActivity;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.login.LogInActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tobi.tools.timetable.R;

/**
 * Runs against the server that ServerTestCase provides: signedUp returns a session cookie, post
 * pushes JSON datasets with it, and waitFor polls until work done in the background shows on
 * screen. The tests cover the holiday list with its countdown toasts and picker mode, entering a
 * holiday by hand and publishing it for a school, choosing a school by country, state and school
 * and importing its published holidays, and sending a new school. They also check the pseudo-state
 * stored for a country without states and the geocoding screen. Several steps rely on the stored
 * last chosen country, state and school preferences, which the tests set, clear and read back.
 */
public class HolidaysTest extends ServerTestCase {

    /**
     * Three schools pushed as one dataset: two in state BY of DEU and one of LUX with an empty
     * state, used for the school lists, the country list and the stateless country.
     */
    private static final String SCHOOLS = "{\"schools\":[{\"name\":\"Goethe School\",\"city\":\"Munich\",\"postal_code\":\"80333\","
            + "\"country\":\"DEU\",\"state\":\"BY\"},{\"name\":\"Abbey School\",\"city\":\"Passau\",\"postal_code\":\"94032\","
            + "\"country\":\"DEU\",\"state\":\"BY\"},{\"name\":\"Lycee\",\"city\":\"Luxembourg\",\"postal_code\":\"1000\","
            + "\"country\":\"LUX\",\"state\":\"\"}]}";

    /**
     * Takes the next activity start that Robolectric recorded; each call uses up one intent, so
     * calls must follow the order in which the screens started activities.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void holidaysAreListedEnteredByHandAndPublishedForASchool() throws Exception {
        // One holiday ahead, one long past and one running from yesterday through today; the list
        // shows two, so the past one is left out while the one ending today stays.
        TestData.holiday("Summer", DayTime.getToday(10), DayTime.getToday(20));
        TestData.holiday("Easter", DayTime.getToday(-90), DayTime.getToday(-80));
        TestData.holiday("Bridge day", DayTime.getToday(-1), DayTime.getToday());
        TraManListFraAct list = ListScreens.open(TraManListFraAct.KEY_HOLIDAY_LIST, false);
        ListView rows = ListScreens.list(list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is the running holiday and row 1 the one ahead, so this toast counts the days
        // until Summer starts, while the next one counts to the end of Bridge day.
        ListScreens.tap(list, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" days left until Summer."));
        // its last day is still within the holiday
        ListScreens.tap(list, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" days left until Bridge day ends."));
        TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1);
        // The running holiday's name is expected in a colour other than grey.
        assertNotEquals(Color.GRAY, name.getCurrentTextColor());
        // picked from the list, a holiday comes back under its key
        TraManListFraAct pick = ListScreens.open(TraManListFraAct.KEY_HOLIDAY_LIST, true);
        ListScreens.tap(pick, 1);
        assertEquals(rows.getAdapter().getItemId(1), shadowOf(pick).getResultIntent().getLongExtra("holiday_id", -1));

        // A negative answer in the add dialog chooses entering by hand and starts HolidayEdit,
        // whose intent is built into the editor below.
        ListScreens.add(list);
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE);
        Intent manual = next(list);
        HolidayEdit edit = Robolectric.buildActivity(HolidayEdit.class, manual).setup().get();
        ((EditText) edit.findViewById(R.id.holidayName)).setText("Ma");
        // Saving with the two-letter name is refused, with the no-name message set as the field's
        // error.
        shadowOf(edit).clickMenuItem(0);
        assertEquals(edit.getString(R.string.holiday_no_name_message), ((EditText) edit.findViewById(R.id.holidayName)).getError());
        ((EditText) edit.findViewById(R.id.holidayName)).setText("Carnival");
        // The start button asks for a range (date.single false); the answer from day 30 to day 32
        // counts both ends, shown as "3 days".
        edit.findViewById(R.id.holiday_start).performClick();
        Intent range = next(edit);
        assertEquals(false, range.getBooleanExtra("date.single", true));
        long from = DayTime.getToday(30).getTimeInMillis();
        long to = DayTime.getToday(32).getTimeInMillis();
        shadowOf(edit).receiveResult(range, Activity.RESULT_OK, new Intent().putExtra("date.start", from).putExtra("date.end", to));
        assertEquals("3 days", ((TextView) edit.findViewById(R.id.textViewDuration)).getText().toString());
        // Saving now shows a question; its positive answer starts the publishing screen with the
        // new holiday's id under holiday.id.
        shadowOf(edit).clickMenuItem(0);
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        Intent publishing = next(edit);
        Holiday carnival = new HolidayManager(context()).fetch(publishing.getLongExtra("holiday.id", -1));
        assertEquals("Carnival", carnival.getName());

        // without a session the school choice asks to sign in first
        PublishHolidayActivity publish = Robolectric.buildActivity(PublishHolidayActivity.class, publishing).setup().get();
        // Publishing stays disabled until a school is chosen, and with no session the school
        // button starts the login screen.
        assertTrue(!publish.findViewById(R.id.buttonPublish).isEnabled());
        publish.findViewById(R.id.buttonSchool).performClick();
        assertEquals(LogInActivity.class.getName(), next(publish).getComponent().getClassName());

        // After signing up, pushing the schools and marking the session authenticated, the same
        // button must open SchoolSelectionActivity.
        String cookie = signedUp("anna@school.example", "secret");
        post("stddapiv1/dataset/push", SCHOOLS, cookie);
        new SessionManager(context()).setAuthenticatedSuccessfully();
        publish.findViewById(R.id.buttonSchool).performClick();
        Intent select = next(publish);
        assertEquals(SchoolSelectionActivity.class.getName(), select.getComponent().getClassName());
        // The school at index 1 is sent back as the selection result; after publishing, the same
        // index is read again to find the published holiday.
        School goethe = schools("BY").get(1);
        shadowOf(publish).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selected.school", goethe));
        publish.findViewById(R.id.buttonPublish).performClick();
        final PublishHolidayActivity publishFinal = publish;
        // Publishing goes through the server, so waitFor polls until the activity finishes before
        // the toast is read.
        waitFor(() -> publishFinal.isFinishing());
        assertEquals(publish.getString(R.string.publishing_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Carnival", schools("BY").get(1).getPublicHolidays().get(0).getName());

        list = ListScreens.open(TraManListFraAct.KEY_HOLIDAY_LIST, false);
        // Carnival sits at row 2 behind the two holidays listed earlier; EDIT must start an intent
        // with its id under HOLIDAY, and DELETE must leave two upcoming holidays.
        ListScreens.longPress(list, ListScreens.EDIT, 2);
        assertEquals(carnival.getId(), (Long) next(list).getLongExtra("HOLIDAY", -1));
        ListScreens.longPress(list, ListScreens.DELETE, 2);
        assertEquals(2, new HolidayManager(context()).getUpcoming().size());
    }

    /** The schools of a state as the app reads them from the server, by postal code. */
    private static List<School> schools(String state) throws Exception {
        // Stores the state code under country DEU as the last chosen state, opens the school list
        // and waits for its adapter; the loop stops one short of getCount(), so the adapter's last
        // item is left out of the result.
        TimetableConfiguration settings = new TimetableConfiguration(context());
        deluxe.core.entity.State bavaria = new deluxe.core.entity.State();
        bavaria.setCode(state);
        bavaria.setCountryCode("DEU");
        settings.setLeastSelectedState(bavaria);
        TraManListFraAct list = ListScreens.open(TraManListFraAct.KEY_SCHOOL_LIST, false);
        final ListView schools = all(list.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> schools.getAdapter() != null);
        List<School> result = new java.util.ArrayList<School>();
        for (int i = 0; i < schools.getAdapter().getCount() - 1; i++) {
            result.add((School) schools.getAdapter().getItem(i));
        }
        return result;
    }

    /**
     * Polls until the host has a list under android.R.id.list with an adapter set; the null check
     * comes first so the cast and getAdapter are only reached once the view exists.
     */
    private static void waitForList(final TraManListFraAct host) throws Exception {
        waitFor(() -> host.findViewById(android.R.id.list) != null
                && ((ListView) host.findViewById(android.R.id.list)).getAdapter() != null);
    }

    @Test
    public void aSchoolsHolidaysAreFoundByCountryStateAndSchoolAndSaved() throws Exception {
        String cookie = signedUp("ben@school.example", "secret");
        post("stddapiv1/dataset/push", SCHOOLS, cookie);
        School goethe = null;
        School abbey = null;
        for (School s : schools("BY")) {
            goethe = s.getName().equals("Goethe School") ? s : goethe;
            abbey = s.getName().equals("Abbey School") ? s : abbey;
        }
        // Two public holidays, 40 to 45 and 60 to 65 days ahead, are pushed for the Goethe School,
        // whose global id is only known after reading the school list.
        post("stddapiv1/dataset/push", "{\"holidays\":[{\"id\":\"h1\",\"school_id\":\"" + goethe.getGlobalId()
                + "\",\"name\":\"Autumn\",\"valid_from\":" + DayTime.getToday(40).getTimeInMillis()
                + ",\"valid_to\":" + DayTime.getToday(45).getTimeInMillis() + ",\"public\":true},{\"id\":\"h2\",\"school_id\":\""
                + goethe.getGlobalId() + "\",\"name\":\"Winter\",\"valid_from\":" + DayTime.getToday(60).getTimeInMillis()
                + ",\"valid_to\":" + DayTime.getToday(65).getTimeInMillis() + ",\"public\":true}]}", cookie);
        TimetableConfiguration settings = new TimetableConfiguration(context());
        // The stored last state and school are removed, so the following screens start with no
        // school chosen.
        settings.getPreferences().edit().remove("lest.selected.state").remove("lest.selected.school").commit();

        // without any school the offers screen asks for one, and its add button opens the editor
        TraManListFraAct noSchool = ListScreens.open(TraManListFraAct.KEY_HOLIDAYS_OF_SCHOOL_LIST, false);
        // Opened with no school, this list must start SchoolSelectionActivity at once, and its add
        // button must start HolidayEdit.
        assertEquals(SchoolSelectionActivity.class.getName(), next(noSchool).getComponent().getClassName());
        ListScreens.add(noSchool);
        assertEquals(HolidayEdit.class.getName(), next(noSchool).getComponent().getClassName());

        TraManListFraAct holidays = ListScreens.open(TraManListFraAct.KEY_HOLIDAY_LIST, false);
        ListScreens.add(holidays);
        // Two positive answers in the add dialogs lead the holiday list to start the school
        // selection, whose intent is then built into a real screen.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        Intent select = next(holidays);
        ActivityController<SchoolSelectionActivity> selection = Robolectric.buildActivity(SchoolSelectionActivity.class, select).setup();

        // only countries with schools come first; "show more" lists all
        selection.get().findViewById(R.id.button_country).performClick();
        // left while the countries load and come back to, the screen fetches them again
        ActivityController<TraManListFraAct> countryScreen = Robolectric.buildActivity(TraManListFraAct.class, next(selection.get())).setup();
        // The full pause, stop, restart and resume cycle must leave the country screen loading its
        // list again, which waitForList then waits for.
        countryScreen.pause().stop().restart().resume();
        TraManListFraAct countries = countryScreen.get();
        waitForList(countries);
        ListView countryList = (ListView) countries.findViewById(android.R.id.list);
        // Three rows at first; clicking row 2 must reload the list with four rows, after which row
        // 0 is stored as the last chosen country, DEU.
        assertEquals(3, countryList.getAdapter().getCount());
        shadowOf(countryList).performItemClick(2);
        waitFor(() -> ((ListView) countries.findViewById(android.R.id.list)).getAdapter().getCount() == 4);
        shadowOf((ListView) countries.findViewById(android.R.id.list)).performItemClick(0);
        assertEquals("DEU", settings.getLeastSelectedCountry().getCH3Code());
        // Pausing and resuming mimics coming back to the selection screen from the list it opened.
        selection.pause().resume();

        selection.get().findViewById(R.id.button_state).performClick();
        TraManListFraAct states = Robolectric.buildActivity(TraManListFraAct.class, next(selection.get())).setup().get();
        waitForList(states);
        shadowOf((ListView) states.findViewById(android.R.id.list)).performItemClick(0);
        assertEquals("BY", settings.getLeastSelectedState().getCode());
        selection.pause().resume();

        selection.get().findViewById(R.id.button_school).performClick();
        ActivityController<TraManListFraAct> schoolScreen = Robolectric.buildActivity(TraManListFraAct.class, next(selection.get())).setup();
        // Stopped while the schools load, the screen must not leave its progress dialog showing;
        // after restart and resume the schools are loaded again.
        schoolScreen.pause().stop();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        schoolScreen.restart().resume();
        TraManListFraAct schoolList = schoolScreen.get();
        final ListView schools = all(schoolList.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> schools.getAdapter() != null);
        assertEquals("Goethe School", ((School) schools.getAdapter().getItem(0)).getName());
        shadowOf(schools).performItemClick(0);
        selection.pause().resume();
        // Picking the school sets RESULT_OK on the selection screen; its result intent is then
        // handed to the holiday list as if the selection had returned.
        assertEquals(Activity.RESULT_OK, shadowOf(selection.get()).getResultCode());

        shadowOf(holidays).receiveResult(select, Activity.RESULT_OK, shadowOf(selection.get()).getResultIntent());
        // The holiday list must then start its own screen with list_type
        // KEY_HOLIDAYS_OF_SCHOOL_LIST and the chosen school as a parcelable under school.
        Intent download = next(holidays);
        assertEquals(TraManListFraAct.KEY_HOLIDAYS_OF_SCHOOL_LIST, download.getIntExtra("list_type", 0));
        assertEquals("Goethe School", ((School) download.getParcelableExtra("school")).getName());
        TraManListFraAct offered = Robolectric.buildActivity(TraManListFraAct.class, download).setup().get();
        ListView offers = ListScreens.list(offered);
        // Both holidays pushed for the school are offered.
        assertEquals(2, offers.getAdapter().getCount());
        View offer = offers.getAdapter().getView(0, null, offers);
        ((CheckBox) offer.findViewById(R.id.checkBox1)).setChecked(true);
        // the row reused for the other holiday shows it unchecked
        assertFalse(((CheckBox) offers.getAdapter().getView(1, offer, offers).findViewById(R.id.checkBox1)).isChecked());
        // Pressing add saves only the checked offer, Autumn, and finishes the screen, so exactly
        // one holiday is stored.
        ListScreens.add(offered);
        assertTrue(offered.isFinishing());
        assertEquals("Autumn", new HolidayManager(context()).fetchAll().get(0).getName());
        assertEquals(1, new HolidayManager(context()).fetchAll().size());

        // the school that the caller sends (the profile's, through "my school") wins over the last
        // pick; signed out, its fetch fails and the dialog closes
        new SessionManager(context()).logoff();
        // new Intent(download) keeps list_type and replaces only the school extra, and the action
        // bar subtitle must start with that school's name.
        TraManListFraAct abbeys = Robolectric.buildActivity(TraManListFraAct.class, new Intent(download).putExtra("school", abbey)).setup().get();
        assertTrue(abbeys.getSupportActionBar().getSubtitle().toString().startsWith("Abbey School"));
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewSchoolIsSentAndThenListedAndTheGeocodingScreenAnswers() throws Exception {
        signedUp("carl@school.example", "secret");
        TimetableConfiguration settings = new TimetableConfiguration(context());
        // The editor loads its countries in the background; the test waits until the country
        // button is enabled and the private countries field is filled before using them.
        final SchoolEditActivity edit = Robolectric.buildActivity(SchoolEditActivity.class).setup().get();
        waitFor(() -> edit.findViewById(R.id.button_country).isEnabled()
                && ReflectionHelpers.getField(edit, "countries") != null);
        edit.findViewById(R.id.button_country).performClick();
        // Item 0 of the country dialog and item 1 of the state dialog are picked, so the chosen
        // entries follow the order of the server's lists.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> edit.findViewById(R.id.button_state).isEnabled());
        edit.findViewById(R.id.button_state).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) edit.findViewById(R.id.edit_postalcode)).setText("10117");
        ((EditText) edit.findViewById(R.id.edit_city)).setText("Berlin");
        ((EditText) edit.findViewById(R.id.edit_schoolname)).setText("Humboldt School");
        ((EditText) edit.findViewById(R.id.edit_url)).setText("http://humboldt.school.example");
        shadowOf(edit).clickMenuItem(0);
        // This first save, right after the form is filled, is answered with the recheck toast.
        assertEquals(edit.getString(R.string.please_take_some_time_and_recheck_your_input), ShadowToast.getTextOfLatestToast());
        // a country without states, then one with states: no state is chosen until one is picked
        edit.findViewById(R.id.button_country).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Item 3 is a country without states; the test waits until the private mProgress field is
        // null again before choosing the next country.
        waitFor(() -> ReflectionHelpers.getField(edit, "mProgress") == null);
        edit.findViewById(R.id.button_country).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> edit.findViewById(R.id.button_state).isEnabled());
        shadowOf(edit).clickMenuItem(0);
        // This refusal differs from the first: after switching country the state is empty, so the
        // form is incomplete.
        assertEquals(edit.getString(R.string.please_fill_out_all_fields_), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.button_state).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.SECOND, -20);
        // The stored time of the last save attempt is moved twenty seconds back by reflection
        // before saving again; this time the editor must finish.
        ReflectionHelpers.setField(edit, "leastSaveAttempt", earlier);
        shadowOf(edit).clickMenuItem(0);
        waitFor(() -> edit.isFinishing());
        // The new school is read back from the server's list for state BE with its name and postal
        // code.
        List<School> berlin = schools("BE");
        assertEquals(1, berlin.size());
        assertEquals("Humboldt School", berlin.get(0).getName());
        assertEquals("10117", berlin.get(0).getPostalCode());

        // a country without states gets the "-" pseudo-state
        deluxe.core.entity.Country luxembourg = new deluxe.core.entity.Country("Luxembourg");
        luxembourg.setCH3Code("LUX");
        settings.setLeastSelectedCountry(luxembourg);
        // With a country without states chosen, the region list must finish by itself and store
        // the "-" pseudo-state with that country's code.
        final TraManListFraAct states = ListScreens.open(TraManListFraAct.KEY_REGION_LIST, false);
        waitFor(() -> states.isFinishing());
        assertEquals("-", settings.getLeastSelectedState().getName());
        assertEquals("LUX", settings.getLeastSelectedState().getCountryCode());

        // The geocoding screen sends the typed query and fills tvResult only later, so the test
        // polls until text appears before checking it.
        final Geocoding geocoding = Robolectric.buildActivity(Geocoding.class).setup().get();
        ((EditText) geocoding.findViewById(R.id.etQuery)).setText("Unter den Linden 6, Berlin");
        geocoding.findViewById(R.id.btnSend).performClick();
        final TextView result = (TextView) geocoding.findViewById(R.id.tvResult);
        waitFor(() -> result.getText().length() > 0);
        assertTrue(result.getText().toString().contains("Berlin, Germany"));
    }
}

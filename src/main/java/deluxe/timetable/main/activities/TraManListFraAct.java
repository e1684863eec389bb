/*
 * Hosts one management list chosen by the int extra under KEY_LISTTYPE, putting the matching
 * fragment into the fragment_content container and sending an analytics page view named after the
 * list. The optional boolean extra KEY_SELECTABLE is passed on in the fragment's arguments, and
 * the task list also gets KEY_SORTABLE set to true. It extends the plain fragment activity and
 * keeps its own tracker, so it has none of the tracked bases' ad or settings handling. The action
 * bar's home item closes the screen.
 */
package deluxe.timetable.main.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import deluxe.core.Constants;
import deluxe.timetable.main.entity.country.CountrySelectionFragment;
import deluxe.timetable.main.entity.exam.ExamGroupListFragment;
import deluxe.timetable.main.entity.examtype.ExamTypeListFragment;
import deluxe.timetable.main.entity.holiday.HolidayListFragment;
import deluxe.timetable.main.entity.holiday.HolidaysOfSchoolListFragment;
import deluxe.timetable.main.entity.lesson.LessonListFragment;
import deluxe.timetable.main.entity.lessontype.LessonTypeListFragment;
import deluxe.timetable.main.entity.location.LocationListFragment;
import deluxe.timetable.main.entity.schedule.ScheduleListFragment;
import deluxe.timetable.main.entity.school.SchoolListFragment;
import deluxe.timetable.main.entity.state.StateSelectionFragment;
import deluxe.timetable.main.entity.subject.SubjectListFragment;
import deluxe.timetable.main.entity.task.TaskListFragment;
import deluxe.timetable.main.entity.teacher.TeacherListFragment;

import tobi.tools.timetable.R;

public class TraManListFraAct extends SherlockFragmentActivity {
    /**
     * String keys are bundle names; int keys are values for the list type extra, each matching one
     * case in onCreate.
     */
    public static final String KEY_SORTABLE = "sortable";
    public static final int KEY_TASK_LIST = 9;
    public static final String KEY_SELECTABLE = "selectable";
    public static final int KEY_EXAMGROUP_LIST = 8;
    public static final int KEY_LESSONTYPE_LIST = 7;
    public static final int KEY_EXAMTYPE_LIST = 6;
    public static final int KEY_HOLIDAY_LIST = 5;
    public static final int KEY_SUBJECT_LIST = 2;
    public static final int KEY_TIMETABLE_LIST = 1;
    public static final String KEY_LISTTYPE = "list_type";
    public static final int KEY_LOCATION_LIST = 4;
    public static final int KEY_TEACHER_LIST = 3;
    public static final int KEY_LESSON_LIST = 11;
    public static final int KEY_HOLIDAYS_OF_SCHOOL_LIST = 10;
    public static final int KEY_COUNTRY_LIST = 12;
    public static final int KEY_REGION_LIST = 13;
    public static final int KEY_SCHOOL_LIST = 14;

    private Tracker mGaTracker;

    /**
     * Tag for the debug message written when no fragment matches.
     */
    private String LOGTAG = "Base List Activity";
    /**
     * Read from the launching intent and forwarded to every chosen fragment.
     */
    private boolean selectable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_fragment);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The tracker is fetched with the app-wide analytics id before any view is sent in the
        // switch below.
        this.mGaTracker = GoogleAnalytics.getInstance(this).getTracker(Constants.GOOGLE_ANALYTICS_ID);

        // Stays 0 without any extras, which no case matches; with extras but no list type the
        // default is 2, the subject list.
        int listType = 0;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.selectable = extras.getBoolean(KEY_SELECTABLE, false);
            listType = extras.getInt(KEY_LISTTYPE, 2);
        }

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Arguments are collected here and attached only once a fragment is chosen.
        Fragment fragment = null;
        Bundle bundle = new Bundle();

        // Example: the main page's holiday shortcut passes 5, which creates a HolidayListFragment
        // and sends the view /Manage/Holidays.
        switch (listType) {
            case KEY_LESSON_LIST:
                fragment = new LessonListFragment();
                mGaTracker.sendView("/Manage/Lessons");
                break;
            case KEY_TIMETABLE_LIST:
                fragment = new ScheduleListFragment();
                mGaTracker.sendView("/Manage/Schedules");
                break;
            case KEY_SUBJECT_LIST:
                fragment = new SubjectListFragment();
                mGaTracker.sendView("/Manage/Subjects");
                break;
            case KEY_TEACHER_LIST:
                fragment = new TeacherListFragment();
                mGaTracker.sendView("/Manage/Teachers");
                break;
            case KEY_LOCATION_LIST:
                fragment = new LocationListFragment();
                mGaTracker.sendView("/Manage/Locations");
                break;
            case KEY_HOLIDAY_LIST:
                fragment = new HolidayListFragment();
                mGaTracker.sendView("/Manage/Holidays");
                break;
            case KEY_HOLIDAYS_OF_SCHOOL_LIST:
                fragment = new HolidaysOfSchoolListFragment();
                mGaTracker.sendView("/Manage/HolidaysFromServer");
                break;
            case KEY_EXAMTYPE_LIST:
                fragment = new ExamTypeListFragment();
                mGaTracker.sendView("/Manage/ExamTypes");
                break;
            case KEY_LESSONTYPE_LIST:
                fragment = new LessonTypeListFragment();
                mGaTracker.sendView("/Manage/LessonTypes");
                break;
            case KEY_EXAMGROUP_LIST:
                fragment = new ExamGroupListFragment();
                mGaTracker.sendView("/Manage/ExamGroups");
                break;
            case KEY_TASK_LIST:
                fragment = new TaskListFragment();
                // Only the task list is marked sortable.
                bundle.putBoolean(KEY_SORTABLE, true);
                mGaTracker.sendView("/Manage/Tasks");
                break;
            case KEY_COUNTRY_LIST:
                fragment = new CountrySelectionFragment();
                mGaTracker.sendView("/Manage/Country");
                break;
            case KEY_REGION_LIST:
                fragment = new StateSelectionFragment();
                mGaTracker.sendView("/Manage/States");
                break;
            case KEY_SCHOOL_LIST:
                fragment = new SchoolListFragment();
                mGaTracker.sendView("/Manage/Schools");
                break;
            // An unmatched type still records a page view, but no fragment is created.
            default:
                mGaTracker.sendView("/Manage/unknown");
                break;
        }

        // For an unknown type only the log line is written, and the transaction is still committed
        // without any change.
        if (fragment != null) {
            bundle.putBoolean(KEY_SELECTABLE, this.selectable);
            fragment.setArguments(bundle);
            ft.replace(R.id.fragment_content, fragment);
        } else {
            Log.d(this.LOGTAG, "Fragment not set!");
        }

        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the screen, then still lets the base class handle the item.
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Home screen of the app: it counts the app start, shows an update hint when the settings report
 * expiry, and wires a timetable image, a grid of feature shortcuts and a footer button to other
 * screens. A left menu is built once in onCreate and refreshed on each onResume, which also
 * rewrites the action bar and the footer button's active timetable name. The footer button opens a
 * single-choice dialog that stores the chosen timetable as active and then re-runs onResume to
 * redraw. The action bar's home item, the Add item and the back key all toggle that menu.
 */
package deluxe.timetable.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.dbmanager.TimetableManager;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.datastructure.MainscreenAdapter;
import deluxe.timetable.main.entity.exam.ExamActivity;
import deluxe.timetable.main.entity.lesson.LessonDayViewActivity;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.entity.task.TaskActivity;
import deluxe.timetable.main.home.MainMenu;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.main.synctest.ManualSyncActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tobi.tools.timetable.R;

public class MainpageActivity extends TrackedSherlockActivity {

    /**
     * Request code matched in onActivityResult; any other code or result finishes this screen.
     */
    protected static final int LICENSE_CHECK = 777;
    /**
     * Menu item id for the about entry; the other items use the literal ids 10, 42 and 1337.
     */
    private static final int M_ABOUT = 8;
    private Button mTimetableSelector;
    /**
     * Menu on the left / is called when the logo is hit
     */
    private MainMenu menuLeft;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        // Layout before the base onCreate: the base class reads the footer view from it to enable
        // or hide ads.
        this.setContentView(R.layout.mainpage);
        super.onCreate(savedInstanceState);

        // The return value is unused; the call is made for its side effect of counting this start.
        this.getSettings().getAndIncreaseAppStartCount();

        // Must exist before onResume, which calls its refresh.
        this.menuLeft = new MainMenu(this);

        TextView tvMessage = (TextView) findViewById(R.id.important_message);
        // When expired, tapping the message opens a market search for this package's name;
        // otherwise the message is removed from the layout.
        if (this.getSettings().isExpired()) {
            tvMessage.setText(R.string.update_available_message);

            tvMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String rateURL = "market://search?q=pname:" + getPackageName();
                    Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse(rateURL));
                    startActivity(update);
                }
            });
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // setUpFooter must run before onResume, since setActiveTimetableInfo writes into the
        // button it assigns.
        this.setUpMainMenu();
        this.setUpFooter();
    }

    private void setUpMainMenu() {
        ImageView timetable = (ImageView) findViewById(R.id.imageTimetable);
        timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openTimetable;
                // Without a configured timetable the image leads to the schedule settings instead
                // of the timetable view.
                if (MainpageActivity.this.getSettings().isTimetableSetUp()) {
                    openTimetable = new Intent(MainpageActivity.this.getApplicationContext(), TimetableActivity.class);
                } else {
                    openTimetable = new Intent(MainpageActivity.this.getApplicationContext(), ScheduleSettings.class);
                }
                MainpageActivity.this.startActivity(openTimetable);
            }
        });

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new MainscreenAdapter(this.getApplicationContext()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter's item id to the long overload below, which maps ids 0 to 3
                // to screens.
                MainpageActivity.this.startActivity(id);
            }
        });
    }

    private void setUpFooter() {
        this.mTimetableSelector = (Button) this.findViewById(R.id.select_timetable);
        this.mTimetableSelector.setClickable(true);
        this.mTimetableSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainpageActivity.this.getTimetableDialog().show();
            }
        });
    }

    /**
     * Re-creates the page after a successful license check, otherwise finishes.<br>
     * {@inheritDoc}
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LICENSE_CHECK && resultCode == RESULT_OK) {
            // Re-runs the whole setup, including the start counter, with no saved state.
            this.onCreate(null);
        } else {
            this.finish();
        }
    }

    /**
     * Builds a fresh dialog on each call from all stored timetables, dropping null entries first
     * so that names and ids line up with list positions.
     */
    final AlertDialog getTimetableDialog() {
        TimetableManager ttc = new TimetableManager(this.getApplicationContext());
        List<Timetable> schedules = ttc.fetchAll();
        Log.d(this.getTag(), "got " + schedules.size() + " schedules.");
        Iterator<Timetable> iterator = schedules.iterator();
        while (iterator.hasNext()) {
            Timetable s = iterator.next();
            if (s != null) {
                Log.d(this.getTag(), "schedule " + s.getId() + " - " + s.getName());
            } else {
                Log.d(this.getTag(), "schedule is null");
                // Removes through the iterator so the list can shrink while it is being walked.
                iterator.remove();
            }
        }

        final ArrayList<Timetable> timetables = new ArrayList<Timetable>(schedules);
        CharSequence[] items = new CharSequence[timetables.size()];
        // Stays -1, meaning no row is preselected, when no timetable id matches the active one;
        // with ids 4 and 7 and active id 7, row 1 is checked.
        int checkedItem = -1;
        long activeId = ttc.getActiveTimeTableID(this.getApplicationContext());
        for (int i = 0; i < timetables.size(); i++) {
            items[i] = timetables.get(i).getName();

            if (timetables.get(i).getId() == activeId) {
                checkedItem = i;
            }
        }
        Log.d(this.getTag(), "creating Dialog with " + timetables.size() + "items.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_active_timetable);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Log.d(MainpageActivity.this.getTag(), "selected item: " + item);
                // item is the row index, so timetables.get(item) is the chosen timetable; the list
                // is final so the listener can read it.
                ttc.setActiveTimeTableID(timetables.get(item).getId());
                dialog.dismiss();
                // Called directly to refresh the title, the side menu and the footer button with
                // the new active timetable.
                MainpageActivity.this.onResume();
            }
        });
        return builder.create();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle(this.getString(R.string.app_name));
        // The subtitle is today's date in the default locale's full style, prefixed by a space.
        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        String subtitle = " " + df.format(new Date());
        actionBar.setSubtitle(subtitle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.menuLeft.refresh();

        setActiveTimetableInfo();
    }

    /**
     * Overload on long, distinct from the Intent version it calls; ids 0 to 3 open the day view,
     * tasks, exams and the holiday list, and any other id starts nothing.
     */
    protected final void startActivity(final long id) {
        Intent activity = null;
        switch ((int) id) {
            case 0:
                activity = new Intent(this, LessonDayViewActivity.class);
                break;
            case 1:
                activity = new Intent(this, TaskActivity.class);
                break;
            case 2:
                activity = new Intent(this, ExamActivity.class);
                break;
            case 3:
                activity = new Intent(this, TraManListFraAct.class);
                // The list screen reads this extra to pick the holiday list fragment.
                activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_HOLIDAY_LIST);
                break;
            default:
                break;
        }
        if (activity != null) {
            this.startActivity(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(this.getTag(), "creating options menu");

        // Add is always shown in the action bar and, per onOptionsItemSelected, toggles the left
        // menu.
        menu.add(Menu.NONE, 10, 0, "Add").setIcon(android.R.drawable.ic_menu_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The plus entry is offered only while the app is not the plus version, and the sync entry
        // only while a debugger is attached.
        if (!this.getSettings().isPlusVersion()) {
            menu.addSubMenu(Menu.NONE, 42, 0, R.string.timetable_deluxe_plus).setIcon(R.drawable.ic_menu_star);
        }

        menu.add(Menu.NONE, M_ABOUT, 0, R.string.about);

        if (Debug.isDebuggerConnected()) {
            menu.add(0, 1337, 0, "manual sync");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home never reaches the base class's finish, because this switch handles it and true is
        // returned for every item.
        switch (item.getItemId()) {

            case M_ABOUT:
                this.getTracker().sendView("/Mainpage/About");
                Intent aboutIntent = new Intent(this.getApplicationContext(), AboutActivity.class);
                this.startActivity(aboutIntent);
                break;
            case 10:
                this.menuLeft.toggle();
                break;
            case 42:
                this.startActivity(new Intent(this.getApplicationContext(), PlusInfo.class));
                break;
            case 1337:
                Intent sync = new Intent(this.getApplicationContext(), ManualSyncActivity.class);
                this.startActivity(sync);
                break;
            case android.R.id.home:
                this.menuLeft.toggle();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reads the active timetable anew on each resume and shows its name on the footer button.
     */
    private void setActiveTimetableInfo() {
        TimetableManager sm = new TimetableManager(getApplicationContext());
        Timetable activeTimetable = sm.getActiveTimeTable(this.getApplicationContext());
        mTimetableSelector.setText(activeTimetable.getName());
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the left menu is open; otherwise the press opens the
        // menu.
        if (this.menuLeft.isMenuShowing()) {
            super.onBackPressed();
        } else {
            this.menuLeft.toggle();
        }
    }

}

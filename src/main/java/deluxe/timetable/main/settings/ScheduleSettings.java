/*
 * Lets the user tune how a lesson cell looks by editing a sample lesson and redrawing its preview
 * after every change. onCreate builds a placeholder lesson and records where the preview view
 * sits. init then wires the size buttons, the duration seek bar and five field checkboxes, each of
 * which writes its value through getSettings and calls redraw. Choosing the menu item marks the
 * timetable as set up, opens TimetableActivity and closes this screen.
 */
package deluxe.timetable.main.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.Constants;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.entity.lesson.TimetableActivity;
import deluxe.timetable.main.views.LessonView;

import tobi.tools.timetable.R;

/**
 * Activity for lesson settings
 */
public class ScheduleSettings extends TrackedSherlockActivity {
  private ViewGroup parent;
  /**
   * Position of the preview within its parent, kept so redraw can swap in a new view at the same
   * slot.
   */
  private int index;
  private Lesson lesson;
  private SeekBar sb;
  private TextView tvDuration;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    setContentView(R.layout.lesson_configure);
    super.onCreate(savedInstanceState);

    Display display = getWindowManager().getDefaultDisplay();
    // A sixth of the screen width, used as the preview's column width.
    int width = display.getWidth() / 6;

    View view = findViewById(R.id.lessonview);
    parent = (ViewGroup) view.getParent();
    index = parent.indexOfChild(view);
    parent.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

    // Sample lesson shown in the preview; its related entities use -1 ids and placeholder texts.
    lesson = new Lesson();
    lesson.setName(getString(R.string.lesson));

    Subject subject = new Subject();
    subject.setId(-1L);
    subject.setName(getString(R.string.subject_));
    subject.setShortName("XYZ");
    subject.setColor(Color.GREEN);
    lesson.setSubject(subject);

    LessonType lt = new LessonType(-1L, "", "Type");
    lesson.setLessonType(lt);

    Teacher t = new Teacher(-1L, "", "Teacher", null);
    lesson.setTeacher(t);

    Location l = new Location(-1L, "", "Location");
    lesson.setLocation(l);

    // Starts ten hours into the day, counted in minutes, and ends after the stored default lesson
    // length.
    lesson.setStartTime(10 * Constants.ONE_HOUR_IN_MINUTES);
    lesson.setEndTime(10 * Constants.ONE_HOUR_IN_MINUTES + getSettings().getDefaultLessonLength());

    init();
  }

  private void setUpControls() {
    Button bigger = (Button) findViewById(R.id.bigger);
    bigger.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        float factor = getSettings().getStretchingFactor();
        // Each press adds 0.1 to the stored factor and redraws.
        getSettings().setStretchingFactor(factor + 0.1f);

        redraw();

      }
    });

    Button smaller = (Button) findViewById(R.id.smaller);
    smaller.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        float factor = getSettings().getStretchingFactor();
        // Lowers the factor in 0.1 steps only while the factor minus 0.1 stays above 0.05, so
        // float rounding cannot take it to zero. Growing has no limit.
        if (factor - 0.1f > 0.05f) {
          getSettings().setStretchingFactor(factor - 0.1f);
          redraw();
        }
      }
    });

    sb = (SeekBar) findViewById(R.id.seekBar);
    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to 5-minute steps: progress 0 gives 5 minutes, progress 8 gives 45.
        int length = (progress + 1) * 5;
        tvDuration.setText(getString(R.string.x_minutes, length));
        lesson.setEndTime(lesson.getStartTime() + length);
        // The new length is stored as the default at once and also moves the sample lesson's end
        // time.
        getSettings().setDefaultLessonLength(length);
        redraw();
      }
    });

    // Must be found before init calls setProgress, because the listener writes into this view.
    tvDuration = (TextView) findViewById(R.id.duration);
  }

  private void init() {
    // Controls come first because sb and tvDuration are assigned there and used right after.
    setUpControls();
    // Inverse of the progress mapping with integer division: a stored 47 gives progress 8, shown
    // as 45 minutes.
    sb.setProgress(getSettings().getDefaultLessonLength() / 5 - 1);
    setUpCheckboxes();
    redraw();
  }

  private void setUpCheckboxes() {
    CheckBox cFrom = (CheckBox) findViewById(R.id.checkFrom);
    // The box is checked before its listener is attached, so restoring the saved state neither
    // writes it back nor redraws.
    if (getSettings().isFromEnabled()) {
      cFrom.setChecked(true);
    }

    cFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSettings().setFromEnabled(isChecked);
        redraw();
      }
    });

    CheckBox cType = (CheckBox) findViewById(R.id.checkType);
    if (getSettings().isTypeEnabled()) {
      cType.setChecked(true);
    }

    cType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSettings().setTypeEnabled(isChecked);
        redraw();
      }
    });

    CheckBox cLocation = (CheckBox) findViewById(R.id.checkLocation);
    if (getSettings().isLocationEnabled()) {
      cLocation.setChecked(true);
    }

    cLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSettings().setLocationEnabled(isChecked);
        redraw();
      }
    });

    CheckBox cTeacher = (CheckBox) findViewById(R.id.checkTeacher);
    if (getSettings().isTeacherEnabled()) {
      cTeacher.setChecked(true);
    }
    cTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSettings().setTeacherEnabled(isChecked);
        redraw();
      }
    });

    CheckBox cTo = (CheckBox) findViewById(R.id.checkTo);
    if (getSettings().isToEnabled()) {
      cTo.setChecked(true);
    }
    cTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getSettings().setToEnabled(isChecked);
        redraw();
      }
    });
  }

  protected void redraw() {
    // Replaces the preview at the recorded index; the child count stays the same, so the index
    // remains valid for later calls.
    parent.removeViewAt(index);
    LessonView lv = new LessonView(getApplicationContext(), lesson);
    parent.addView(lv, index);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // A single action, always shown in the action bar.
    menu.add(0, 0, 0, R.string.okay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handles every item the same way, since the menu holds only the okay action.
    Intent openTimetable = new Intent(getApplicationContext(), TimetableActivity.class);
    getSettings().setTimetableSetUp();
    startActivity(openTimetable);
    finish();
    return super.onOptionsItemSelected(item);
  }
}

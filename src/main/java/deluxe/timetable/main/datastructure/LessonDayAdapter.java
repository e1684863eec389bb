/*
 * Lists one day's lessons with a break divider between each neighbouring pair. Adapter positions
 * interleave the two: even position p shows lesson p/2, and odd position p shows the gap between
 * lessons p/2 and p/2+1, so n lessons give 2n−1 rows. getView picks createLessonView or getDivider
 * by parity. isEnabled and getItemId follow the same rule, so only lesson rows are selectable and
 * dividers get the id -1.
 */
package deluxe.timetable.main.datastructure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import deluxe.core.Constants;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class LessonDayAdapter extends ArrayAdapter<Lesson> {

    private Activity mActivity;
    /**
     * Backs every row. The list is not handed to the ArrayAdapter superclass, so counts and items
     * come only from these overrides.
     */
    private ArrayList<Lesson> mLessons;
    private TimetableConfiguration settings;
    /**
     * Breaks longer than this many minutes get more padding than shorter ones.
     */
    private static final int BREAKLENGTH_BIGGER = 5;

    /**
     * Creates an Array adapter to represent courses.
     *
     * @param activity           where the lessons are represented
     * @param textViewResourceId passed on to the ArrayAdapter
     * @param lessons            the lessons to show
     */
    public LessonDayAdapter(Activity activity, int textViewResourceId, ArrayList<Lesson> lessons) {
        super(activity, textViewResourceId);
        mActivity = activity;
        this.mLessons = lessons;
        this.settings = new TimetableConfiguration(mActivity);
    }


    @Override
    public boolean isEnabled(int position) {
        boolean enabled = false;

        // Odd positions are dividers and cannot be selected or clicked.
        if (position % 2 == 0) {
            enabled = true;
        }
        return enabled;
    }

    public final int getCount() {

        // Each lesson plus one divider between each pair: 4 lessons give 7 rows. An empty list
        // gives -1.
        return mLessons.size() * 2 - 1;
    }

    /**
     * Even positions show lessons, odd positions show the breaks between them.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {

        View lessonView = convertView;

        if ((position == getCount()) || (position % 2 == 1)) {
            lessonView = getDivider(position);
        }
        else {
            // Integer division maps even positions back to lesson indexes: 4 becomes 5/2 = 2.
            position = (position + 1) / 2;
            lessonView = createLessonView(position, lessonView);
        }

        return lessonView;
    }


    /**
     * Holds the text views of one inflated lesson row. It is stored as the row's tag so a recycled
     * row skips the findViewById lookups.
     */
    class ViewHolder {

        private TextView header;
        private TextView body;
        private TextView abWeek;
        public TextView type;

        private TextView footer;

    }

    // caches views and uses a ViewHolder because of hudge performance
    private View createLessonView(int position, View lecturesView) {
        Lesson lesson = mLessons.get(position);

        ViewHolder holder;

        // Divider rows are plain TextViews without a tag, so a recycled divider passed here is
        // replaced by a freshly inflated row rather than reused.
        if (lecturesView == null || lecturesView.getTag() == null) {

            lecturesView = LayoutInflater.from(mActivity).inflate(R.layout.blockitem, null);
            holder = new ViewHolder();
            holder.header = (TextView) lecturesView.findViewById(R.id.list_firstline);
            holder.type = (TextView) lecturesView.findViewById(R.id.type);
            holder.abWeek = (TextView) lecturesView.findViewById(R.id.abInfo);
            holder.body = (TextView) lecturesView.findViewById(R.id.list_secondline);
            holder.footer = (TextView) lecturesView.findViewById(R.id.list_thirdline);
            lecturesView.setTag(holder);

        }
        // The background takes the subject colour, and every text on the row takes that colour's
        // foreground value.
        lecturesView.setBackgroundColor(lesson.getSubject().getColor().getInt());

        int color = lesson.getSubject().getColor().getForegroundColor();

        holder = (ViewHolder) lecturesView.getTag();

        //-------------FIRST LINE-------------------------
        // [DATUM: Uhrzeit - Uhrzeit]
        String dayname = Tools.getWeekdayName(mActivity, lesson.getDayId());
        // The first line is the weekday name, a colon, then the start and end time joined by a
        // dash.
        StringBuilder firstLine = new StringBuilder().append(dayname).append(": ").append(lesson.getStartTimeString()).append(" - ").append(lesson.getEndTimeString());

        holder.header.setTextColor(color);
        holder.header.setText(firstLine.toString());

        //-------------------lesson type---------------
        if (lesson.getTypeId() != null && lesson.getLessonType() != null) {
            holder.type.setText("[" + lesson.getLessonType().getName() + "]");
        } else {
            holder.type.setText("");
        }

        //-------------------------AB WEEK---------------------
        // ab
        holder.abWeek.setText(lesson.getWeek(settings.getNumWeeks()).toString());
        holder.abWeek.setTextColor(color);

        // -------------SECOND LINE---------------------
        holder.body.setText(lesson.getSubject().getName());
        holder.body.setTextColor(color);

        // -------------------------THIRD LINE---------------
        StringBuilder footerText = new StringBuilder();

        // raum, lehrer, ..

        Location location = lesson.getLocation();
        // Location and teacher are each shown only when present with a non-empty name. The comma
        // separator is added only when both appear.
        if (location != null && location.getName().length() > 0) {
            footerText.append(location);
        }

        Teacher teacher = lesson.getTeacher();
        if (teacher != null && teacher.getName().length() > 0) {
            if (location != null && location.getName().length() > 0) {
                footerText.append(", ");
            }
            footerText.append(teacher);
        }
        holder.footer.setText(footerText);
        holder.footer.setTextColor(color);

        // cache the view
        lecturesView.setTag(holder);
        // Listeners are set again on every bind, so a recycled row opens the subject of the lesson
        // it now shows.
        setClickListeners(lecturesView, lesson);

        return lecturesView;
    }

    /**
     * Register Long- and ClickListeners to the View.
     * Long: only made long-clickable
     * Click: opens the subject summary
     */
    private void setClickListeners(View lecturesView, Lesson lesson) {
        final long subjectId = lesson.getSubjectId();
        lecturesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // jump into subject details
                Intent infoIntent = new Intent(mActivity, SubjectSummaryActivity.class);
                infoIntent.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, subjectId);
                mActivity.startActivity(infoIntent);
            }
        });

        lecturesView.setLongClickable(true);

    }

    /**
     * Returns a TextView containing the break duration in minutes between the two lessons before and after this
     * view in the background list.
     *
     * @param position of the divider, which has an odd position
     * @return a TextView that has the text of the space between two Lessons
     */
    private View getDivider(int position) {
        TextView divider = new TextView(mActivity);

        Log.d("LessonDayAdapter", "position: " + position + "   length: " + mLessons.size());

        // True for every odd position inside the list; the else branch covers only positions
        // outside it. With 4 lessons the valid range is 1 to 6.
        if (position > 0 && position <= 2 * (mLessons.size() - 1)) {
            // Position 3 takes lesson 1 as the earlier lesson and lesson 2 as the later one.
            Lesson lPrev = mLessons.get(position / 2);
            Lesson lnext = mLessons.get((position + 1) / 2);

            // Break length in minutes: the start of the later lesson minus the end of the earlier
            // one.
            int breakDuration = lnext.getStartTime() - lPrev.getEndTime();

            if (breakDuration > 0) {
                // Breaks shorter than ONE_HOUR_IN_MINUTES show minutes, with padding 10 above
                // BREAKLENGTH_BIGGER and 5 otherwise. For example, 20 shows "20" plus the minutes
                // label, with padding 10.
                if (breakDuration < Constants.ONE_HOUR_IN_MINUTES) {
                    // min
                    divider.setText(breakDuration + " " + mActivity.getString(R.string.minutes_break));

                    // bigger break
                    if (breakDuration > BREAKLENGTH_BIGGER) {
                        divider.setPadding(0, 10, 0, 10);
                    }
                    else {
                        divider.setPadding(0, 5, 0, 5);
                    }
                }
                else {
                    // h
                    if (breakDuration == Constants.ONE_HOUR_IN_MINUTES) {
                        // eq 1 h
                        divider.setText(mActivity.getString(R.string.one_hour_break));
                        divider.setPadding(0, 15, 0, 15);
                    }
                    else {
                        // Longer breaks are split into whole hours and remaining minutes. If an
                        // hour is 60, 95 minutes gives 1 and 35, and the widest padding.
                        String duration = mActivity.getString(R.string.h_m_break, breakDuration / Constants.ONE_HOUR_IN_MINUTES, breakDuration % Constants.ONE_HOUR_IN_MINUTES);
                        divider.setText(duration);
                        divider.setPadding(0, 20, 0, 20);
                    }
                }
                // divider table
                divider.setTextColor(mActivity.getResources().getColor(R.color.baselight));
                divider.setBackgroundColor(Color.WHITE);
                divider.setGravity(Gravity.CENTER);

            }
            else {
                // no break
                divider.setVisibility(View.GONE);
                divider.setHeight(0);
            }

        }
        else {
            // out of range
            divider.setText("---");
        }
        return divider;
    }

    /**
     * Returns the id of the course at the given position.
     * If the position is a placeholder, -1 is returned.
     */
    public final long getItemId(int position) {
        // Odd divider positions keep -1; even positions use the same index mapping as getView.
        long id = -1;
        if (position % 2 == 0) {
            int coursePosition = (position + 1) / 2;
            id = mLessons.get(coursePosition).getId();
        }
        return id;
    }

}

/*
 * Redraws every home-screen widget of this app, big and small, from the timetable, lesson, holiday
 * and exam data. updateWidgets must run first: it fills the context, settings, managers and
 * AppWidgetManager fields that all other methods read. For each widget id, a new RemoteViews is
 * picked by size and light or dark style and stored in remoteViews. The display helpers then write
 * into that shared view, and updateAppWidget pushes it last. On a holiday, the lesson text is
 * swapped for the holiday name and its end date.
 */
package deluxe.timetable.main.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import deluxe.core.Constants;
import deluxe.core.DayTime;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.HolidayManager;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.PlusInfo;
import deluxe.timetable.main.entity.exam.ExamActivity;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;
import deluxe.timetable.main.settings.Settings;
import deluxe.timetable.main.widget.provider.AppwidgetProviderBig;
import deluxe.timetable.main.widget.provider.AppwidgetProviderSmall;

import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tobi.tools.timetable.R;

public class AppWidgetUpdater {

    public static final String APPWIDGET_REFRESH_NAME = "appwidget_refresh_all_widgets";

    private static final String LOG_TAG = "Widget Updater";

    /**
     * Passed as maxLessons for the small layout, so at most this many upcoming lessons are listed
     * there.
     */
    private static final int MAX_LESSONS_SMALL_WIDGET = 2;

    private LessonManager lessonManager;
    private TimetableManager timetableManager;

    private ExamManager examManager;

    /**
     * Set anew by each updateWidgets call and shared by all later methods.
     */
    private Context mContext;

    private AppWidgetManager appWidgetManager;
    /**
     * Replaced once per widget id; the display helpers write into whichever view was built last,
     * so one widget must be finished and pushed before the next is built.
     */
    private RemoteViews remoteViews;
    private AppwidgetHelper mWidgetHelper;
    private Settings settings;

    /**
     * New managers and settings are built on every call, so each refresh reads current stored
     * data. Big widgets are done before small ones.
     */
    public final void updateWidgets(Context context) {

        mContext = context;
        settings = new Settings(mContext);
        timetableManager = new TimetableManager(context);
        lessonManager = new LessonManager(context);
        examManager = new ExamManager(context);

        mWidgetHelper = new AppwidgetHelper(context);

        Log.i(LOG_TAG, "Going to update widgets");

        appWidgetManager = AppWidgetManager.getInstance(context);

        updateAllBigWidgets();
        updateAllSmallWidgets();
    }

    /**
     * Public, but it reads mContext and appWidgetManager, which only updateWidgets sets, so
     * updateWidgets must have run first.
     */
    public final void updateAllSmallWidgets() {
        final ComponentName componentSmallWidget = new ComponentName(mContext.getPackageName(), AppwidgetProviderSmall.class.getName());
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentSmallWidget);

        Log.d(LOG_TAG, "there are " + appWidgetIds.length + " small widget ids.");

        for (final int appWidgetId : appWidgetIds) {
            updateSmallAppwidget(appWidgetManager, appWidgetId);
        }
    }

    public final void updateAllBigWidgets() {
        final ComponentName componentBigWidget = new ComponentName(mContext.getPackageName(), AppwidgetProviderBig.class.getName());
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentBigWidget);
        Log.d(LOG_TAG, "there are " + appWidgetIds.length + " big widget ids.");
        for (final int appWidgetId : appWidgetIds) {
            updateBigAppwidget(appWidgetManager, appWidgetId);
        }
    }

    private void updateSmallAppwidget(final AppWidgetManager appWidgetManager, final int appWidgetId) {
        Log.i(LOG_TAG, "going to update widget: " + appWidgetId);

        // A widget with no stored config gets defaults: the active timetable, big, light style.
        Widget widgetSettings = settings.loadWidgetConfig(appWidgetId);

        if (widgetSettings == null) {
            Log.w(LOG_TAG, "widget with id: " + appWidgetId + " not found - using defaults");
            widgetSettings = new Widget(appWidgetId, settings.getActiveTimetableID());
        }

        /* build the widget */
        if (widgetSettings.isLight()) {
            // The 4x1 layouts; the helpers below fill their ids, so both styles must share those
            // view ids.
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_new_41_light);
        } else {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_new_41_dark);
        }

        final HolidayManager hm = new HolidayManager(mContext);
        // Only today is checked; a holiday fills the whole text line in place of lessons.
        final Holiday holiday = hm.isHoliday(DayTime.getToday());

        if (holiday != null) {
            // The name is on its own line, then the localized "until" text and the end date in
            // medium date format.
            String holidayName = holiday.getName() + "\n";
            final Format format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            final String until = mContext.getString(R.string.holidays_until_);
            String endDate = " " + format.format(holiday.getTo().getTime());
            remoteViews.setTextViewText(R.id.widget_line1, holidayName + until + endDate);

            final long id = widgetSettings.getTimetableID(settings, mContext);
            // The headline still shows weekday, week and timetable on holidays, so it is set here
            // apart from displayUpcomingLessons.
            final String infoHeadline = mWidgetHelper.getWidgetTitle(timetableManager.fetch(id), Calendar.getInstance().get(Calendar.DAY_OF_WEEK), settings.getCurrentWeek(Calendar.getInstance()));
            remoteViews.setTextViewText(R.id.widget_headline, infoHeadline);
            remoteViews.setOnClickPendingIntent(R.id.widget_lessons, getOnClickIntent());
        } else {
            // Lists at most MAX_LESSONS_SMALL_WIDGET lessons; the small layout has no
            // current-lesson view.
            displayUpcomingLessons(widgetSettings, MAX_LESSONS_SMALL_WIDGET, true);
        }
        
        // Nothing shows until this push; every setTextViewText call before it only changes the
        // local view.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private PendingIntent getOnClickIntent() {
        // Tapping the lesson area opens the activity that settings chooses for widgets. Request
        // code and flags are 0.
        return PendingIntent.getActivity(mContext, 0, settings.getWidgetIntent(mContext), 0);
    }

    /**
     * The 4x2 widget. Lesson and exam content shows only when settings report the plus version;
     * otherwise a fixed info text links to PlusInfo.
     */
    public final void updateBigAppwidget(final AppWidgetManager appWidgetManager, final int appWidgetId) {
        
        Log.i(LOG_TAG, "trying to update widget with id " + appWidgetId);

        Widget widgetSettings = settings.loadWidgetConfig(appWidgetId);

        if (widgetSettings == null) {
            Log.w(LOG_TAG, "widget with id: " + appWidgetId + " not found - using defaults");
            widgetSettings = new Widget(appWidgetId, settings.getActiveTimetableID());
        }

        /* build the widget */
        if (widgetSettings.isLight()) {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_new_42_light);
        } else {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_new_42_dark);
        }
        
        /* if plus is enabled do plus stuff */
        if (settings.isPlusVersion()) {
            
            // On a holiday, the current-lesson views hold the holiday name and end date in place
            // of the current and next lesson.
            final HolidayManager hm = new HolidayManager(mContext);
            final Holiday holiday = hm.isHoliday(DayTime.getToday());
            
            if (holiday != null) {
                String text = holiday.getName();
                remoteViews.setTextViewText(R.id.widget_current_lesson, text);
                final Format format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                text = mContext.getString(R.string.holidays_until_) + " " + format.format(holiday.getTo().getTime());
                remoteViews.setTextViewText(R.id.widget_current_lesson_details, text);
                // A single space blanks the upcoming-lesson line, since no lessons are listed
                // during a holiday.
                remoteViews.setTextViewText(R.id.widget_line1, " ");

                final long id = widgetSettings.getTimetableID(settings, mContext);
                final String infoHeadline = mWidgetHelper.getWidgetTitle(timetableManager.fetch(id), Calendar.getInstance().get(Calendar.DAY_OF_WEEK), settings.getCurrentWeek(Calendar.getInstance()));
                remoteViews.setTextViewText(R.id.widget_headline, infoHeadline);
                remoteViews.setOnClickPendingIntent(R.id.widget_lessons, getOnClickIntent());
            } else {
                /* upcoming lessons only in plus version */
                displayCurrentLesson(widgetSettings);
                displayUpcomingLessons(widgetSettings, Constants.MAX_UPCOMING_LESSONS_BIG_WIDGET, false); 
            }
            
            /* upcoming exams for big widgets */
            displayUpcomingExams();
            
        } else {
            /* or a plus info message with a click on it */

            remoteViews.setTextViewText(R.id.widget_current_lesson, mContext.getString(R.string.timetable_deluxe_plus));
            remoteViews.setTextViewText(R.id.widget_current_lesson_details, mContext.getString(R.string.widget_info_only_plus));
            remoteViews.setTextViewText(R.id.widget_line1, mContext.getString(R.string.widget_click_for_more_informations));

            // Free version: the lesson area opens PlusInfo and no lesson data is read.
            final Intent intentPlus = new Intent(mContext, PlusInfo.class);
            final PendingIntent pendingMain = PendingIntent.getActivity(mContext, 0, intentPlus, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_lessons, pendingMain);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private void displayUpcomingExams() {
        
        final StringBuilder sb = new StringBuilder();
        
        // Takes the count from settings and uses the active timetable, not the timetable chosen
        // for this widget.
        final ArrayList<Exam> upcomingExams = examManager.getUpcomingExams(settings.getNumberExamsForWidget(), settings.getActiveTimetableID());

        if (upcomingExams.size() > 0) {
            
            for (final Exam e : upcomingExams) {
                sb.append(e.getSubject().getName());

                // Milliseconds from now to the exam, cut to whole units by integer division below.
                final long timeleft = e.getTimeMillis() - Calendar.getInstance().getTimeInMillis();

                final int timeleftDays = (int) (timeleft / Constants.ONE_DAY_IN_MILLIS);
                
                // Days are shown only from two whole ONE_DAY_IN_MILLIS spans up; one day plus six
                // hours gives timeleftDays 1, so it shows as 30 hours instead.
                if (timeleftDays > 1) {
                    sb.append(mContext.getString(R.string.timeleft_days, timeleftDays) + ", ");
                } else {
                    final int timeleftHours = (int) (timeleft / Constants.ONE_HOUR_IN_MILLIS);
                    sb.append(mContext.getString(R.string.timeleft_hours, timeleftHours) + ", ");
                }
            }

            /* remove trailing comma */
            sb.delete(sb.length() - 2, sb.length());

        } else {
            // With no exams, the placeholder text replaces the list, and the comma removal above
            // is skipped.
            sb.append(mContext.getString(R.string.no_upcoming_exams));
        }

        remoteViews.setTextViewText(R.id.widget_upcoming_exams, sb.toString());

        // Tapping the exam line opens ExamActivity.
        final Intent intentPlus = new Intent(mContext, ExamActivity.class);
        final PendingIntent pendingExams = PendingIntent.getActivity(mContext, 0, intentPlus, 0);

        remoteViews.setOnClickPendingIntent(R.id.widget_upcoming_exams, pendingExams);
    }

    /**
     * Sets the headline and the upcoming-lesson line for the widget's timetable, then links the
     * lesson area to the widget intent.
     */
    private void displayUpcomingLessons(final Widget widgetSettings, final int maxLessons, boolean showCurrent) {

        Log.d(LOG_TAG, "getting upcoming lessons for the widget");

        // This Calendar is read for the headline first. After that, createUpcomingString may move
        // it one day ahead, so the headline must be built before that call.
        Calendar cal = Calendar.getInstance();

        // The widget's own timetable, or the active one when it stores none.
        long lid = widgetSettings.getTimetableID(settings, mContext);

        final Timetable timetable = timetableManager.fetch(lid);
        
        int weekday = cal.get(Calendar.DAY_OF_WEEK);

        // The current time of day, as DayTime encodes it, is the lower bound for today's remaining
        // lessons.
        int time = DayTime.getTime(cal);

        Week week = settings.getCurrentWeek(cal);

        String infoHeadline = mWidgetHelper.getWidgetTitle(timetable, weekday, week);
        
        remoteViews.setTextViewText(R.id.widget_headline, infoHeadline);

        String upcomingLessons = createUpcomingString(lid, cal, time, maxLessons, showCurrent);

        remoteViews.setTextViewText(R.id.widget_line1, upcomingLessons);
        
        remoteViews.setOnClickPendingIntent(R.id.widget_lessons, getOnClickIntent());
    }

    /**
     * Lists lessons after time on cal's day, one per line as "start | subject (location)", up to
     * maxLessons. With none left today, it moves cal forward one day and lists that day from its
     * start, under a tomorrow header.
     */
    @Deprecated
    private String createUpcomingString(long timetableID, Calendar cal, int time, int maxLessons, boolean showCurrent) {
        
        List<Lesson> upcomingLessons =  lessonManager.getNextLessonsForDay(timetableID, cal, time);

        StringBuilder sb = new StringBuilder();

        if (upcomingLessons.size() == 0) {

            // Changes the caller's Calendar; any later read of cal sees the next day.
            cal.add(Calendar.DAY_OF_WEEK, 1);

            // Time 0 takes the next day from its start, so all of its lessons qualify.
            upcomingLessons = lessonManager.getNextLessonsForDay(timetableID, cal, 0);

            final Format format = DateFormat.getDateInstance(DateFormat.MEDIUM);

            // The header opens the same way in both cases; it ends with the date when lessons
            // exist, else with the no-lessons text on a new line.
            sb.append(" -- " + mContext.getString(R.string.tomorrow) + " ");

            if (upcomingLessons.size() > 0) {
                sb.append(format.format(cal.getTime()) + " --\n");
            } else {
                sb.append("\n  " + mContext.getString(R.string.widget_tomorrow_no_lessons));
            }
        }

        // Caps the count without going past the list: with maxLessons 2, five lessons give two
        // lines and one lesson gives one.
        for (final Lesson l : upcomingLessons.subList(0, Math.min(maxLessons, upcomingLessons.size()))) {

            /* replace spaces with non breaking spaces */
            final String lessonName = l.getSubject().getName().replace(" ", "\u00A0"); 
            
            sb.append(l.getStartTimeString() + "\u00A0|\u00A0" + lessonName);

            // The location is added only when the setting is on and the name is not empty.
            if (settings.isWidgetLocationEnabled() && l.getLocation() != null) {

                String location = l.getLocation().getName();

                if (location.length() > 0) {
                    location = location.replace(" ", "\u00A0");
                    sb.append(" (" + location + ")");
                }
            }

            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Fills the two current-lesson views. With overlapping current lessons, each gets a line of
     * name and time left, and their details are joined by commas. With none, the views show the
     * no-lesson text and how soon the next lesson starts.
     */
    private void displayCurrentLesson(final Widget widgetSettings) {
        Log.d(LOG_TAG, "display current lessons");

        long id = widgetSettings.getTimetableID(settings, mContext);

        
        ArrayList<Lesson> lessonCurrent = lessonManager.getCurrentLessons(id);

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();

        if (lessonCurrent.size() > 0) {

            // Only the first current lesson sets the tap target, even when several run at once.
            Lesson currentLesson = lessonCurrent.get(0);
            
            for (int i = 0; i < lessonCurrent.size(); i++) {

                // Separators go before every lesson but the first, so no trailing separator needs
                // removing.
                if (i > 0) {
                    sb1.append("\n");
                    sb2.append(", ");
                }

                Lesson l = lessonCurrent.get(i);
                // Where this lesson's details begin, after the comma of an earlier one.
                int detailsStart = sb2.length();
                
                int timeleft = l.timeleft();
                String lessonTimeleftString = mContext.getString(R.string.widget_current_lesson_timeleft, timeleft);

                sb1.append(l.getSubject().getName() + lessonTimeleftString);
                
                if (l.getTeacher() != null) {
                    sb2.append(l.getTeacher());
                }

                if (l.getLocation() != null && l.getLocation().getName().length() > 0) {
                    // Adds " | " only when this lesson already wrote a teacher; e.g. teacher A and
                    // room 1 then room 2 alone give "A | 1, 2".
                    if (sb2.length() > detailsStart) {
                        sb2.append(" | ");
                    }
                    sb2.append(l.getLocation());
                }
            }
            
            /*
             * Attach SubjectSummary to current Subject 
             */
            Intent soIntent = new Intent(mContext, SubjectSummaryActivity.class);
            soIntent.putExtra("subject_id", currentLesson.getSubjectId());
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the tap
            // opens the subject of the current lesson.
            PendingIntent pendingExams = PendingIntent.getActivity(mContext, 0, soIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_current_lesson, pendingExams);
            
        } else {
            /* display next lesson today */
            sb1.append(mContext.getString(R.string.widget_currently_no_lesson));
            
            // Null when nothing else is scheduled, which leaves the details view empty.
            Lesson nextLesson = lessonManager.getNextLesson(id);
            if (nextLesson != null ) {
                Log.d(LOG_TAG, "next lesson will be: " + nextLesson.getSubject().getName());
                
                int timeleft = nextLesson.startsIn();
                
                // Above one hour, the minutes are split into hours and the remainder: with
                // 60-minute hours, 135 gives "2h 15m". Exactly one hour stays in the minutes text.
                if (timeleft > Constants.ONE_HOUR_IN_MINUTES) {
                    int timeleftMin = timeleft % Constants.ONE_HOUR_IN_MINUTES;
                    int timeleftHours = timeleft / Constants.ONE_HOUR_IN_MINUTES;
                    String timeHM = new StringBuilder().append(timeleftHours).append("h ").append(timeleftMin).append("m").toString();
                    sb2.append(mContext.getString(R.string.next_lesson_starts_in_XhXm, timeHM));
                } else {
                    sb2.append(mContext.getString(R.string.next_lesson_starts_in_X_minutes_, timeleft));
                }
                
            } else {
                Log.d(LOG_TAG, "next lesson is null");
            }
        }

        // Both views are always set, so text from an earlier refresh is replaced even when a
        // builder is empty.
        remoteViews.setTextViewText(R.id.widget_current_lesson, sb1);
        remoteViews.setTextViewText(R.id.widget_current_lesson_details, sb2);
    }
}

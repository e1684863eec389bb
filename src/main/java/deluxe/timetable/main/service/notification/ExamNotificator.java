/*
 * Posts a reminder for the next upcoming exam when the exam notification preference is on and
 * isPlusVersion holds. displayNotification measures the time left to that exam. needToShow turns
 * it into days and tests three day windows through checkOneCondition, which records in a
 * multi-process preference store that a window was already used for that exam. createNotification
 * builds the notification that opens ExamActivity. Posting always uses one fixed id, so a newer
 * reminder replaces an older one.
 */
package deluxe.timetable.main.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import deluxe.core.Constants;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.Exam;
import deluxe.timetable.main.entity.exam.ExamActivity;
import deluxe.timetable.main.service.ServiceConstants;
import deluxe.timetable.main.settings.TimetableConfiguration;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;
import java.util.Calendar;

import tobi.tools.timetable.R;

public class ExamNotificator implements INotificator {

  private static final String LOGTAG = "ExamNotificator";
  /**
   * These are static but set in every constructor call, so all instances share the preferences and
   * settings of the last one created.
   */
  private static SharedPreferences mGlobalPreferences;
  private static TimetableConfiguration mSettings;
  private Context mContext;


  public ExamNotificator(Context context) {
    this.mContext = context;
    this.mSettings = new TimetableConfiguration(context);
    this.mGlobalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  @Override
  public void displayNotification() {
    if (mSettings.isPlusVersion() && mGlobalPreferences.getBoolean("ser_notify_exams", false)) {
      Log.d(LOGTAG, "Displaying exam notification...");
      ExamManager mgr = new ExamManager(mContext);
      // Only the first returned exam is checked; an empty list posts nothing.
      ArrayList<Exam> uExams = mgr.getUpcomingExams(1, null);
      if (uExams.size() > 0) {
        long timeLeft = uExams.get(0).getTimeMillis() - Calendar.getInstance().getTimeInMillis();

        if (needToShow(mContext, timeLeft, uExams.get(0))) {
          Log.d(LOGTAG, "Time is alright...");
          NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
          Notification notification = createNotification(uExams.get(0));
          notificationManager.notify(Tools.NOTIFICATION_EXAM_APPROACHING_ID, notification);
        }
      }
    }

  }

  private boolean needToShow(Context context, long timeLeft_ms, Exam exam) {
    boolean result = false;
    SharedPreferences preferences = context.getSharedPreferences(ServiceConstants.PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    // Floating-point division keeps the fraction of a day, so the window bounds compare against
    // part days.
    double daysLeft = timeLeft_ms / (double) Constants.ONE_DAY_IN_MILLIS;
    // The else-if chain stops at the first window that matches, so only that window is marked as
    // shown on this call.
    if (checkOneCondition(ServiceConstants.EXAM_PREFERENCE_PREFIX_1, ServiceConstants.EXAM_NOTIFICATION_DAYS_1, daysLeft, preferences, exam)) {
      result = true;
    } else if (checkOneCondition(ServiceConstants.EXAM_PREFERENCE_PREFIX_2, ServiceConstants.EXAM_NOTIFICATION_DAYS_2, daysLeft, preferences, exam)){
      result = true;
    } else if (checkOneCondition(ServiceConstants.EXAM_PREFERENCE_PREFIX_3, ServiceConstants.EXAM_NOTIFICATION_DAYS_3, daysLeft, preferences, exam)){
      result = true;
    }

    Log.d(LOGTAG, "need to show: " + result);
    return result;
  }


  /**
   * Checks if the given preference (exam) with the given exam_preference_prefix is shown. If it is not shown and the calendar time left
   * in days,is<= exam_notification_days and >= exam_notification_days - 1, this method saves the id (exam) as already shown.
   *
   * @param exam_preference_prefix the prefix of the saved preference
   * @param daysLeft               the time left until the given exam is in days
   * @param preferences            the preferences used to store the ids
   * @return true if the notification has to be shown now
   */
  private boolean checkOneCondition(String exam_preference_prefix, int exam_notification_days, double daysLeft, SharedPreferences preferences, Exam exam) {
    boolean result = true;

    boolean shown = preferences.getBoolean(exam_preference_prefix + exam.getId(), false);

    // The window is inclusive on both ends: with exam_notification_days 3, a daysLeft of 2.5 marks
    // the exam and returns true; a later call at 2.4 finds the flag set and returns false, so each
    // window fires at most once per exam.
    if (!shown && daysLeft <= exam_notification_days && daysLeft >= exam_notification_days - 1) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(exam_preference_prefix + exam.getId(), true);
      // commit writes synchronously, so the flag is stored before the notification is posted.
      editor.commit();
    } else {
      result = false;
    }

    return result;
  }


  @Override
  public String getNotificationTitle() {
    return mContext.getString(R.string.notification_exam_approaching);
  }

  @Override
  public String getNotificationText(IScheduleEntity object) {
    return mContext.getString(R.string.notification_exam_approaching_details, object.getName());
  }

  @Override
  public Notification createNotification(IScheduleEntity object) {
    Notification notification = Tools.createAppNotification(mContext.getString(R.string.notification_exam_approaching));
    Intent notificationIntent = new Intent(mContext, ExamActivity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
    // Auto-cancel removes the notification once the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.setLatestEventInfo(mContext, getNotificationTitle(), getNotificationText(object), contentIntent);
    return notification;
  }
}

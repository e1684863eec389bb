/*
 * Posts a notification naming the first upcoming task when the task notification preference is
 * set. displayNotification reads that flag from the default shared preferences and asks
 * TaskManager for tasks with a look-ahead of 2. It passes the first task to createNotification,
 * which fills the content from getNotificationTitle and getNotificationText.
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

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.TaskManager;
import deluxe.timetable.database.Task;
import deluxe.timetable.main.entity.task.TaskActivity;
import deluxe.timetable.main.service.ServiceConstants;
import deluxe.timetable.main.tool.Tools;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class TaskNotificator implements INotificator {

    private String TAG = "Task Notificator";
    private Context mContext;
    private SharedPreferences mGlobalPreferences;

    public TaskNotificator(Context context) {
        mContext = context;
        mGlobalPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public void displayNotification() {
        // The flag defaults to false, so nothing is posted until the user turns it on.
        if (mGlobalPreferences.getBoolean(ServiceConstants.KEY_NOTIFY_TASKS, false)) {
            TaskManager taskManager = new TaskManager(mContext);
            int daysInAdvance = 2;
            ArrayList<Task> tasks = taskManager.getUpcomingTasks(daysInAdvance);
            if (tasks.size() > 0) {
                Log.d(TAG, "There are " + tasks.size() + " upcoming tasks.");

                NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = createNotification(tasks.get(0));
                // No shown flag is kept, so every call posts again; the fixed id makes each post
                // replace the previous one rather than stack.
                nm.notify(Tools.NOTIFICATION_TASK_APPROACHING_ID, notification);
            }
        } else {
            Log.d(TAG,"Task notofications disabled.");
        }
    }

    @Override
    public Notification createNotification(IScheduleEntity object) {
        Notification notification = Tools.createAppNotification(getNotificationTitle());
        Intent notificationIntent = new Intent(mContext, TaskActivity.class);
        // Tapping opens TaskActivity, and auto-cancel removes the notification afterwards.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(mContext, getNotificationTitle(), getNotificationText(object), contentIntent);
        return notification;
    }

    @Override
    public String getNotificationTitle() {
        return mContext.getString(R.string.notification_task_title);
    }

    @Override
    public String getNotificationText(IScheduleEntity object) {
        return object.getName();
    }
}

package deluxe.timetable.main.service.notification;

import android.app.Notification;

import deluxe.core.dbmanager.IScheduleEntity;

/**
 * A reminder that MainReceiver asks on every cycle to show its notification when one is due.
 */
public interface INotificator {

	void displayNotification();

	String getNotificationTitle();

	String getNotificationText(IScheduleEntity object);

	Notification createNotification(IScheduleEntity object);
}

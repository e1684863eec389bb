/*
 * Static helpers shared across the app: toasts, a title-case converter, a centered placeholder
 * text view, date-string parsing that falls back to the current time, an installed-package check,
 * a weekday-name lookup and a notification builder. The notification ids are kept here as
 * constants, and the class is abstract, so it cannot be instantiated.
 */
package deluxe.timetable.main.tool;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import deluxe.core.entity.Week;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tobi.tools.timetable.R;

public abstract class Tools {
	
	// IDs von Notifications
	public static final int NOTIFICATION_SOUND_MUTED_ID = 1;
	public static final int NOTIFICATION_EXAM_APPROACHING_ID = 2;
	public static final int NOTIFICATION_TASK_APPROACHING_ID = 3;
	
	/**
	 * Logs the text at info level as well as showing it, unlike shortToast, which only shows it.
	 */
	public static void longToast(final String string, final Context context) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
		Log.i("Toast:",string);
	}
	
	public static void longToast(final int string, final Context context) {
		longToast(context.getString(string), context);
	}

	public static void shortToast(final String string, final Context context) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uppercases the first character of the text and the first after each space character, leaving
	 * all others unchanged. Example: "math  class" becomes "Math  Class", while "mATH" becomes
	 * "MATH".
	 */
	public static String toTitleCase(final CharSequence items) {
		final StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;

		for (int i = 0; i < items.length(); i++) {
			char c = items.charAt(i);

			if (Character.isSpaceChar(c)) {
				nextTitleCase = true;
			} else if (nextTitleCase) {
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}

			titleCase.append(c);
		}

		return titleCase.toString();
	}

	/**
	 * Builds a view that fills its parent and centers the text at size 20, which setTextSize reads
	 * as scaled pixels.
	 */
	public static TextView getTextView(final String text, final Context c) {
		TextView emptyView = new TextView(c);
		emptyView.setText(text);
		emptyView.setTextSize(20);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		return emptyView;
	}
	
	public static void toastActiveWeek(final Context context, final Week week) {
		longToast(context.getString(R.string.week)+" "+week, context);
	}
	
	/**
	 * Converts a string representing a date to a date-object.
	 * Returns the current date if the string is null or invalid.
	 */
	public static final Date convertDatestringToDate(final String datestring){
	    Log.d("convertDatestringToDate","convertDatestringToDate");
	    // The pattern needs date and time; a string with only the date part throws ParseException
	    // and so yields the current time, as null does.
	    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    Date dateObj;
		try {
			if(datestring != null)
				dateObj = curFormater.parse(datestring);
			else
				dateObj = new Date();
		} catch (ParseException e) {
			Log.w("convertDatestringToDate", "invalid datestring");
			dateObj = new Date();
		}
	    return dateObj;
	}
	
	public static boolean isBadAppinstalled(final Context context){
		boolean badapp = false;
		PackageManager pkManager = context.getPackageManager();
		List<ApplicationInfo> applications = pkManager.getInstalledApplications(0);
		// Checks every installed package against two package names, ignoring case; the loop keeps
		// going after a match, and the result is true if either is found.
		for (int n=0; n<applications.size(); n++) {
			if(applications.get(n).packageName.equalsIgnoreCase("org.blackmart.market")){
				badapp = true;
				Log.w("check","success");
			}
			if(applications.get(n).packageName.equalsIgnoreCase("com.snappz.market")){
				badapp = true;
				Log.w("check","success");
			}
		}
		return badapp;
	}
	
	@Deprecated
	public static String getWeekdayName(final Context context, int weekday){
		String string;
		switch(weekday){
			case 1:
				string = context.getString(R.string.sunday);
				break;
			case 2: 
				string = context.getString(R.string.monday);
				break;
			case 3: 
				string = context.getString(R.string.tuesday);
				break;
			case 4:
				string = context.getString(R.string.wednesday);
				break;
			case 5:
				string = context.getString(R.string.thursday);
				break;
			case 6:
				string = context.getString(R.string.friday);
				break;
			case 7:
				string = context.getString(R.string.saturday);
				break;
			default:
				string = "unkown day";
		}
		return string;
	}
	
	public static Notification createAppNotification(CharSequence tickerText) {
		int icon = R.drawable.ic_menu_schedule_deluxe;
		long when = System.currentTimeMillis();
		
		// The notification carries the app's schedule icon and is stamped with the current time.
		return new Notification(icon, tickerText, when);
	}
}

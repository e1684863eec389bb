/*
 * This activity opens from the persistent mute notification and asks whether to lift the mute for
 * the running lesson. On each resume it looks up the first current lesson of the active timetable.
 * With none, it restores the ringer through Audioman and closes; otherwise it shows a yes/no
 * dialog. Yes stores today's timestamp under the lesson's cancel key, which Audioman checks to
 * skip muting that lesson for the rest of the day, and then restores the ringer.
 */
package deluxe.timetable.main.service.muting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import deluxe.core.DayTime;
import deluxe.core.dbmanager.LessonManager;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.service.ServiceConstants;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

import tobi.tools.timetable.R;

public class AudioDialog extends Activity
{

	private static final String LOGTAG = "AUDIO_DIALOG";
	private Audioman audio;
	private TimetableConfiguration settings;
	private Dialog dialog;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		audio = new Audioman(getApplicationContext());
		settings = new TimetableConfiguration(getApplicationContext());
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		LessonManager lessonManager = new LessonManager(getApplicationContext());
		ArrayList<Lesson> currLessons = lessonManager.getCurrentLessons(settings.getActiveTimetableID());
		Log.d(LOGTAG, "Start muting dialog...");
		Lesson currentLesson = null;
		if (currLessons.size() > 0)
		{
			currentLesson = currLessons.get(0);
		}

		if (currentLesson != null)
		{
			// The dialog of an earlier resume is replaced.
			if (dialog != null) dialog.dismiss();
			dialog = createCancelMutedDialog(currentLesson);
			dialog.show();
		}
		else
		{
			// no lesson running any more: restore the ringer and close
			audio.setNoLessonCurrentlyActive();
			finish();
		}

	}


	private Dialog createCancelMutedDialog(final Lesson lesson)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot dismiss it and the user must answer yes or no.
		builder.setMessage(getString(R.string.disable_muted, lesson.getSubject().getName()))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						setCanceled(lesson);
						audio.setNoLessonCurrentlyActive();
						AudioDialog.this.finish();
					}

				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// No leaves the ringer silent and the cancel key untouched, so the mute
						// stays in place.
						dialog.cancel();
						AudioDialog.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setOwnerActivity(this);
		return alert;
	}

	private void setCanceled(final Lesson lesson)
	{
		SharedPreferences.Editor editor = settings.getPreferences().edit();

		Calendar cal = DayTime.getToday();
		Log.d(LOGTAG, "Muting cancelled at " + cal);
		// The key is the prefix plus the lesson id. Audioman compares only the year and day of
		// year of this value with today, so the cancel holds until the date changes and applies to
		// this lesson alone.
		editor.putLong(ServiceConstants.LESSON_MUTE_CANCELED_DATE + lesson.getId(), cal.getTimeInMillis());
		editor.commit();
	}
}

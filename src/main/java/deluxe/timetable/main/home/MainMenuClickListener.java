/*
 * Turns a tap on a sliding-menu row into navigation. It maps the row's item id to an Intent,
 * closes the menu, then starts the Intent if one was built. Create entries open the matching edit
 * screen with no extras, and manage entries all open TraManListFraAct, with KEY_LISTTYPE choosing
 * which list it hosts. Preference entries open their settings screens, and miscellaneous entries
 * open view intents on external URIs. Ids with no case, such as header rows, leave the Intent
 * null, so the menu only closes.
 */
package deluxe.timetable.main.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.exam.ExamEditActivity;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;
import deluxe.timetable.main.entity.task.TaskEditActivity;
import deluxe.timetable.main.serialization.ImportExportActvity;
import deluxe.timetable.main.service.muting.MutingActivity;
import deluxe.timetable.main.settings.PreferencesGeneral;
import deluxe.timetable.main.settings.ScheduleSettings;
import deluxe.timetable.user.UserDetailsActivity;

import java.util.Locale;

public class MainMenuClickListener implements AdapterView.OnItemClickListener {
	private Activity context;
	private SlidingMenu menu;

	public MainMenuClickListener(Activity activity, SlidingMenu menu) {
		this.context = activity;
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent activity = null;
		// Switches on the adapter's item id, not the position, so the cases match
		// MainMenuAdapter's constants whatever the row order.
		switch ((int) id) {
		case MainMenuAdapter.CREATE_LESSON:

			activity = new Intent(context, LessonEditActivity.class);

			break;
		case MainMenuAdapter.CREATE_TASK:

			activity = new Intent(context, TaskEditActivity.class);

			break;
		case MainMenuAdapter.CREATE_EXAM:

			activity = new Intent(context, ExamEditActivity.class);

			break;

		case MainMenuAdapter.MANAGE_LESSONS:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_LESSON_LIST);

			break;
		case MainMenuAdapter.MANAGE_TIMETABLES:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_TIMETABLE_LIST);

			break;
		case MainMenuAdapter.MANAGE_SUBJECTS:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_SUBJECT_LIST);

			break;
		case MainMenuAdapter.MANAGE_TEACHERS:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_TEACHER_LIST);

			break;
		case MainMenuAdapter.MANAGE_LOCATIONS:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_LOCATION_LIST);

			break;
		case MainMenuAdapter.MANAGE_HOLIDAYS:

			activity = new Intent(context, TraManListFraAct.class);
			activity.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_HOLIDAY_LIST);

			break;

		case MainMenuAdapter.PREFERENCES_USER:

			activity = new Intent(context, UserDetailsActivity.class);

			break;
		case MainMenuAdapter.PREFERENCES_GENERAL:

			activity = new Intent(context, PreferencesGeneral.class);

			break;
		case MainMenuAdapter.PREFERENCES_TIMETABLE:

			activity = new Intent(context, ScheduleSettings.class);

			break;
		case MainMenuAdapter.PREFERENCES_EXPORT_IMPORT:

			activity = new Intent(context, ImportExportActvity.class);

			break;
		case MainMenuAdapter.PREFERENCES_MUTING:

			activity = new Intent(context, MutingActivity.class);

			break;
		case MainMenuAdapter.RATE_APP:

			// Builds a market search URI from this app's own package name, so the search targets
			// this app.
			String rateURL = "market://search?q=pname:" + context.getPackageName();
			activity = new Intent(Intent.ACTION_VIEW, Uri.parse(rateURL));

			break;
		case MainMenuAdapter.OPEN_PLUS:

			String plusURL = "market://search?q=pname:com.example.plannerplus";
			activity = new Intent(Intent.ACTION_VIEW, Uri.parse(plusURL));

			break;
		case MainMenuAdapter.OPEN_FEEDBACK:

			String feedbackURL = "http://feedback.planner-app.example";
			activity = new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackURL));

			break;
		case MainMenuAdapter.OPEN_TRANSLATE:

			String translationURL = "http://translate.planner-app.example";
			activity = new Intent(Intent.ACTION_VIEW, Uri.parse(translationURL));

			break;
		case MainMenuAdapter.OPEN_FACEBOOK:

			String fbURL;
			// Compares only the default locale's language code, so any German locale, regional
			// variants included, picks the German page and every other language picks the English
			// one.
			String s = Locale.getDefault().getLanguage();
			Log.d("language", s + " " + Locale.GERMAN);
			if (s.equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
				fbURL = "https://www.facebook.com/PlannerAppDe";
			} else {
				fbURL = "https://www.facebook.com/PlannerAppEn";
			}
			activity = new Intent(Intent.ACTION_VIEW, Uri.parse(fbURL));

			break;
		default:
			break;
		}

		// Closes the menu without animation before any new screen starts, and also when nothing is
		// started.
		menu.toggle(false);

		// Null for header rows and for ids with no case.
		if (activity != null) {
			context.startActivity(activity);
		}
	}
}

/*
 * Lists the lessons of the active timetable for the shared list screen in BaseListFragment and
 * maps its create, edit, delete and click callbacks to lesson operations. The adapter is rebuilt
 * from the active timetable each time createListAdapter runs. Create and edit both open
 * LessonEditActivity, and edit passes the lesson id as an extra.
 */
package deluxe.timetable.main.entity.lesson;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.TimetableManager;
import deluxe.core.entity.Week;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.tool.Tools;

import java.util.Collections;
import java.util.List;

public class LessonListFragment extends BaseListFragment {

	private LessonManager lm;
	private TimetableManager tm;
	private static final int KEY_CREATE_LESSON = 2;
	private static final int KEY_EDIT_SUBJECT = 3;

	@Override
	protected ListAdapter createListAdapter() {
		lm = new LessonManager(getActivity());
		tm = new TimetableManager(getSherlockActivity());
		// get all lessons of the active timetable to a sorted list, create an
		// adapter for the listview from it and return it
		Timetable t = tm.getActiveTimeTable(getSherlockActivity());
		// Clears the timetable's lesson list before it is read. The returned list is then sorted
		// in place by Lesson's natural order, and that same list backs the adapter.
		t.resetLessonList();
		List<Lesson> lessons = t.getLessonList();
		Collections.sort(lessons);
		getSherlockActivity().getSupportActionBar().setTitle(t.getName());

		// Fills the platform two-line layout: the subject name on top, then weekday, start time
		// and week.
		ArrayAdapter<Lesson> adapter = new ArrayAdapter<Lesson>(getSherlockActivity(), android.R.layout.simple_list_item_2, lessons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View entry = null;
				// Reuses the recycled row when the ListView supplies one and inflates a new row
				// only otherwise.
				if (convertView == null) { // inflate if no view is available
					entry = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				} else {
					entry = convertView;
				}
				// get the lesson of the current index
				Lesson l = getItem(position);
				// view for the subject's name
				TextView tv1 = (TextView) entry.findViewById(android.R.id.text1);
				tv1.setText(l.getSubject().getName());
				// view for the lesson's weekday, start time and week
				Week week = l.getWeek(getSettings().getNumWeeks());
				TextView tv2 = (TextView) entry.findViewById(android.R.id.text2);
				// The three parts are joined with " - ". The week part uses Week's string form.
				tv2.setText(Tools.getWeekdayName(getSherlockActivity(), l.getDayId()) + " - " + l.getStartTimeString() + " - " + week);
				return entry;
			}

			// Returns the lesson's database id instead of the position, so item ids match the ids
			// that deleteEntity and editEntity work with.
			public long getItemId(int position) {
				return getItem(position).getId();
			}
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		Intent createLesson = new Intent(getActivity(), LessonEditActivity.class);
		startActivityForResult(createLesson, KEY_CREATE_LESSON);
	}

	@Override
	protected void deleteEntity(long id) {
		// Deletes the row, clears the session held by the timetable manager, and then rebuilds the
		// list, in that order.
		lm.delete(id);
		tm.getSession().clear();
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		Intent editLessons = new Intent(getActivity(), LessonEditActivity.class);
		// Uses the same "lesson_id" extra key as TimetableActivity when opening the editor.
		editLessons.putExtra("lesson_id", id);
		startActivityForResult(editLessons, KEY_EDIT_SUBJECT);
	}

	@Override
	protected void onItemClicked(long id) {
		editEntity(id);
	}
}

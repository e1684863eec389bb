/*
 * Fills the pager with four task lists that share one fragment class and differ only in the filter
 * flag their arguments turn on.
 */
package deluxe.timetable.main.entity.task;

import android.os.Bundle;

import deluxe.timetable.main.activities.PagerActivity;
import deluxe.timetable.main.activities.TraManListFraAct;

import tobi.tools.timetable.R;

/**
 * The task lists: open, important, all open and done tasks, each sortable.
 */
public class TaskActivity extends PagerActivity {

	@Override
	protected void addPages() {
		addPage(R.string.tasks_open, TaskListFragment.class, arguments(null));
		addPage(R.string.tasks_important, TaskListFragment.class, arguments(TaskListFragment.KEY_SHOW_IMPORTANT));
		addPage(R.string.tasks_all, TaskListFragment.class, arguments(TaskListFragment.KEY_SHOW_ALL));
		addPage(R.string.tasks_done, TaskListFragment.class, arguments(TaskListFragment.KEY_SHOW_CLOSED));
	}

	/**
	 * Every page gets the sortable flag; a null filter adds no other key, which is how the first
	 * page differs from the other three.
	 */
	private static Bundle arguments(String filter) {
		Bundle args = new Bundle();
		args.putBoolean(TraManListFraAct.KEY_SORTABLE, true);
		if (filter != null) {
			args.putBoolean(filter, true);
		}
		return args;
	}
}

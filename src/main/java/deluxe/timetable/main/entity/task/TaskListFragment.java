/*
 * Shows the user's tasks in a list filtered by the fragment arguments and ordered by the inherited
 * sortBy, and sends create, edit, delete, toggle and sort actions back to the database.
 * createListAdapter builds the TaskManager and runs the query, so it must run before any other
 * method here uses taskManager. Create and edit open TaskEditActivity for a result, and
 * onActivityResult reloads the list afterwards. Delete and the sort dialog call refreshList
 * directly.
 */
package deluxe.timetable.main.entity.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.ActionBar;

import de.greenrobot.dao.query.QueryBuilder;

import deluxe.core.dbmanager.TaskManager;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.TaskDao;
import deluxe.timetable.main.datastructure.Sortable;
import deluxe.timetable.main.entity.BaseListFragment;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class TaskListFragment extends BaseListFragment {

	/** Key to create a new task. */
	private static final int KEY_CREATE = 0;
	/** Key for editing a task. */
	private static final int KEY_EDIT = 1;
	/** Key to indicate important tasks. */
	public static final String KEY_SHOW_IMPORTANT = "show_important_tasks";
	/** Key to indicate to show all tasks. */
	public static final String KEY_SHOW_ALL = "show_all_tasks";
	/** Key to indicate to show closed tasks. */
	public static final String KEY_SHOW_CLOSED = "show_closed_tasks";

	/** Used to access the database. */
	private TaskManager taskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setTitle(getString(R.string.menu_tasks));
		ab.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.ab_unselected_green));
	}

	@Override
	protected ListAdapter createListAdapter() {
		taskManager = new TaskManager(getSherlockActivity());
		ArrayList<Task> tasks = checkForExtrasAndGetList();
		ListAdapter adapter = new TaskAdapter(getSherlockActivity(),
				R.layout.task_list_item_checked, tasks);
		return adapter;
	}

	/**
	 * Checks the arguments and creates the desired tasks-list.
	 * 
	 * @return The desired Tasks
	 */
	private ArrayList<Task> checkForExtrasAndGetList() {
		Bundle bundle = this.getArguments();
		// Without arguments all three flags stay false, which selects the default filter below.
		boolean important = false, closed = false, all = false;

		if (bundle != null) {
			important = bundle.getBoolean(KEY_SHOW_IMPORTANT, false);
			all = bundle.getBoolean(KEY_SHOW_ALL, false);
			closed = bundle.getBoolean(KEY_SHOW_CLOSED, false);
		}

		QueryBuilder<Task> query = taskManager.getDao().queryBuilder();

		// Flags are checked in the order closed, all, important, so closed wins when several are
		// set; conditions passed to one where call are ANDed. Example: an open task with priority
		// 1 appears under the default filter (priority greater than 0) but not under important
		// (greater than 1), and an open task with priority 0 appears only under all.
		if (closed) {
			query.where(TaskDao.Properties.IsDone.eq(true));
		} else if (all) {
			query.where(TaskDao.Properties.IsDone.eq(false));
		} else if (important) {
			query.where(TaskDao.Properties.Priority.gt(1),
					TaskDao.Properties.IsDone.eq(false));
		} else {
			query.where(TaskDao.Properties.Priority.gt(0),
					TaskDao.Properties.IsDone.eq(false));
		}

		// A null sortBy, before the user picks anything, sorts by due date; any value other than
		// DATE or NAME sorts by priority, lowest first.
		if (sortBy == null || sortBy == Sortable.DATE) {
			query.orderAsc(TaskDao.Properties.DueUntil);
		} else if (sortBy == Sortable.NAME) {
			query.orderAsc(TaskDao.Properties.Name);
		} else {
			query.orderAsc(TaskDao.Properties.Priority);
		}

		// Copies the query result into an ArrayList, the type TaskAdapter is given.
		return new ArrayList<Task>(query.list());
	}

	@Override
	protected void createNewEntity() {
		Intent i = new Intent(getSherlockActivity(), TaskEditActivity.class);
		startActivityForResult(i, KEY_CREATE);
	}

	@Override
	protected void deleteEntity(long id) {
		taskManager.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		Intent i = new Intent(getSherlockActivity(), TaskEditActivity.class);
		// The Id column name is the extra key that carries the task id to the edit screen.
		i.putExtra(TaskDao.Properties.Id.columnName, id);
		startActivityForResult(i, KEY_EDIT);
	}

	@Override
	protected void onItemClicked(long id) {
		// Tapping a row flips the stored task's done flag and saves it at once.
		Task t = taskManager.fetch(id);
		t.setIsDone(!t.getIsDone());
		taskManager.save(t);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for every request and result code, so a cancelled create or edit still
		// refreshes.
		refreshList();
	}

	@Override
	public void openSortDialog() {
		String[] items = { getString(R.string.sort_by_date),
				getString(R.string.sort_by_name),
				getString(R.string.sort_by_priority) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sorting).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items, so the cases must follow the array order:
						// 0 date, 1 name, 2 priority.
						switch (which) {
						case 0:
							sortBy = Sortable.DATE;
							break;
						case 1:
							sortBy = Sortable.NAME;
							break;
						case 2:
							sortBy = Sortable.PRIORITY;
							break;
						default:
							break;
						}
						refreshList();
					}
				});
		builder.create().show();
	}

}

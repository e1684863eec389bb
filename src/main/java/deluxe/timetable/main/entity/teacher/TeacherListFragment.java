/*
 * Lists teachers sorted by name and creates or renames them through one text-input dialog. When
 * the host marks the list selectable, tapping a teacher instead hands its id to lesson editing and
 * closes the screen. newTeacher holds the teacher the dialog is editing; createNewEntity or
 * editEntity sets it just before the dialog opens.
 */
package deluxe.timetable.main.entity.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import deluxe.core.dbmanager.TeacherManager;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.TeacherDao;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;

import java.util.List;

import tobi.tools.timetable.R;

public class TeacherListFragment extends BaseListFragment {

	public static final String KEY_TEACHER_ID = "teacher_id";

	private TeacherManager tm;
	private Teacher newTeacher;

	@Override
	protected ListAdapter createListAdapter() {
		tm = new TeacherManager(getActivity());

		List<Teacher> teachers = tm.getDao().queryBuilder()
				.orderAsc(TeacherDao.Properties.Name).list();

		// getItemId is overridden so the base list passes database ids, not row positions, to
		// deleteEntity, editEntity and onItemClicked.
		ArrayAdapter<Teacher> adapter = new ArrayAdapter<Teacher>(
				getActivity(), android.R.layout.simple_list_item_1, teachers) {
			@Override
			public long getItemId(int position) {
				return getItem(position).getId();
			}
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		newTeacher = new Teacher();
		showEditTextDialog();
	}

	/**
	 * Shows an EditText in a AlertDialog to change/enter the name of a new
	 * Teacher.
	 */
	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());
		// Fills in the field only when the teacher already has a name, as when editing.
		if (newTeacher.getName() != null) {
			input.setText(newTeacher.getName());
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.create_new_teacher_title)
				.setMessage(R.string.create_new_teacher_message)
				.setView(input)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The trimmed name is saved through the same call for new and
								// existing teachers.
								newTeacher.setName(input.getText().toString()
										.trim());
								tm.save(newTeacher);
								refreshList();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Nothing.
							}
						}).show();
	}

	@Override
	protected void deleteEntity(long id) {
		tm.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		newTeacher = tm.getSession().getTeacherDao().load(id);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			// Writes the chosen id to preferences under the lesson editor's key, then finishes the
			// activity so the caller can read it.
			getSettings().getPreferences().edit()
					.putLong(LessonEditActivity.KEY_NEW_LESSON_TEACHER_ID, id)
					.commit();
			getActivity().finish();
		}
	}

}

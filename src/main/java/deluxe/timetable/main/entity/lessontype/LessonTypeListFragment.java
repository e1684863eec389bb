/*
 * Lists every lesson type sorted by name and lets the user add, rename, delete or pick one. Adding
 * and editing share one text-input dialog. That dialog writes the trimmed name into
 * activeLessonType, saves it through LessonTypeManager and reloads the list. The manager is
 * created in createListAdapter, so the delete and edit callbacks depend on that having run first.
 * When the fragment is selectable, a click stores the chosen id in shared preferences for
 * LessonEditActivity and closes the hosting activity.
 */
package deluxe.timetable.main.entity.lessontype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.LessonTypeDao;
import deluxe.timetable.main.entity.BaseListFragment;
import deluxe.timetable.main.entity.lesson.LessonEditActivity;

import java.util.List;

import tobi.tools.timetable.R;

public class LessonTypeListFragment extends BaseListFragment {

	public final static String KEY_LESSONTYPE_ID = "location_id";

	private LessonType activeLessonType;
	private LessonTypeManager lm;

	@Override
	protected ListAdapter createListAdapter() {
		lm = new LessonTypeManager(getActivity());
		// sorted list of all lesson types ordered by name
		List<LessonType> teachers = lm.getDao().queryBuilder()
				.orderAsc(LessonTypeDao.Properties.Name).list();

		ArrayAdapter<LessonType> adapter = new ArrayAdapter<LessonType>(
				getActivity(), android.R.layout.simple_list_item_1, teachers) {
			// Returns the database key as the row id, so the ids handed to deleteEntity,
			// editEntity and onItemClicked can be loaded or deleted directly.
			public long getItemId(int position) {
				return getItem(position).getId();
			};
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		// A fresh entity has no id yet, so the save in the dialog stores it as a new row.
		activeLessonType = new LessonType();
		showEditTextDialog();
	}

	/**
	 * Show edit or add text dialog
	 */
	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());

		if (activeLessonType.getName() != null) {
			input.setText(activeLessonType.getName());
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.create_new_lesson_type_title)
				.setMessage(R.string.create_lessontype_message)
				.setView(input)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Whitespace-only input is stored as an empty name.
								activeLessonType.setName(input.getText()
										.toString().trim());
								lm.save(activeLessonType);
								refreshList();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Do nothing.
							}
						}).show();
	}

	@Override
	protected void deleteEntity(long id) {
		lm.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		activeLessonType = lm.getSession().getLessonTypeDao().load(id);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			// returnds the selection of this fragment and finishes the calling
			// parent activity
			getSettings().getPreferences().edit()
					.putLong(LessonEditActivity.KEY_NEW_LESSON_TYPE_ID, id)
					.commit();
			getActivity().finish();
		}

	}

}

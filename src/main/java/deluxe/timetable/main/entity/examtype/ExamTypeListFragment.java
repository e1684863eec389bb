/*
 * Lists exam types sorted by name and lets the user add or rename them in a one-field text dialog.
 * Adding and editing both set activeExamType and open the same dialog, whose OK button trims the
 * name, saves it through ExamTypeManager and reloads the list. When the fragment is selectable,
 * tapping a row returns that type's id to the calling activity and closes it.
 */
package deluxe.timetable.main.entity.examtype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import deluxe.timetable.database.ExamType;
import deluxe.timetable.database.ExamTypeDao;
import deluxe.timetable.main.entity.BaseListFragment;

import java.util.List;

import tobi.tools.timetable.R;

public class ExamTypeListFragment extends BaseListFragment {
	public static final String KEY_ExamType_ID = "exam_type_id";
	private ExamTypeManager em;
	private ExamType activeExamType;

	@Override
	protected ListAdapter createListAdapter() {
		// The manager is created here, so deleteEntity and editEntity rely on the adapter having
		// been built first.
		em = new ExamTypeManager(getActivity());
		List<ExamType> examTypes = em.getDao().queryBuilder().orderAsc(
				ExamTypeDao.Properties.Name).list();
		final ArrayAdapter<ExamType> adapter = new ArrayAdapter<ExamType>(
				getActivity(), android.R.layout.simple_list_item_1, examTypes) {
			// Row ids are the exam types' database keys, which is why deleteEntity, editEntity and
			// onItemClicked can pass them straight to the DAO or return them.
			public long getItemId(int position) {
				return getItem(position).getId();
			};
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		// A new ExamType has a null name, so the dialog opens empty; editEntity loads an existing
		// one so its name is pre-filled.
		activeExamType = new ExamType();
		showEditTextDialog();
	}

	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());
		if (activeExamType.getName() != null) {
			input.setText(activeExamType.getName());
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.create_new_exam_type_title)
		.setView(input)
		.setPositiveButton(getString(R.string.okay),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activeExamType.setName(input.getText().toString()
								.trim());
						em.save(activeExamType);
						refreshList();
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				})
		.show();
	}

	@Override
	protected void deleteEntity(long id) {
		em.delete(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		activeExamType = em.getSession().getExamTypeDao().load(id);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		if (isSelectable()) {
			Intent returnIntent = new Intent();
			// The caller reads the chosen id under KEY_ExamType_ID.
			returnIntent.putExtra(KEY_ExamType_ID, id);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		}
	}
}

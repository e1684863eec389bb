/*
 * Lists exam groups from ExamManager and lets the user create, rename, delete and, in selectable
 * mode, pick one. Creating and editing share one name dialog that works on selectedExamGroup.
 * createNewEntity replaces that field with an empty group, and editEntity with the loaded one. A
 * picked group's id goes back to the calling activity under KEY_EXAMGROUP_ID, where the exam
 * editor reads it.
 */
package deluxe.timetable.main.entity.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import deluxe.core.dbmanager.ExamManager;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.main.entity.BaseListFragment;

import java.util.List;

import tobi.tools.timetable.R;

public class ExamGroupListFragment extends BaseListFragment {
	public static final String KEY_EXAMGROUP_ID = "exam_group_id";
	private ExamGroup selectedExamGroup = new ExamGroup();
	private ExamManager em;

	@Override
	protected ListAdapter createListAdapter() {
		// em is assigned only here, so the dialog, delete and edit paths rely on the adapter
		// having been created first.
		em = new ExamManager(getActivity());
		List<ExamGroup> examGroups = em.getExamGroups();

		ArrayAdapter<ExamGroup> adapter = new ArrayAdapter<ExamGroup>(
				getActivity(), android.R.layout.simple_list_item_1, examGroups) {
			@Override
			public long getItemId(int position) {
				return getItem(position).getId();
			}
		};
		return adapter;
	}

	@Override
	protected void createNewEntity() {
		selectedExamGroup = new ExamGroup();
		showEditTextDialog();

	}

	private void showEditTextDialog() {
		final EditText input = new EditText(getActivity());
		if (selectedExamGroup.getName() != null) {
			input.setText(selectedExamGroup.getName());
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.exam_group_name_))
				.setMessage(getString(R.string.exam_group_dialog_message))
				.setView(input)
				.setPositiveButton(getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The trimmed text becomes the name of whichever group the dialog
								// was opened for; then the group is saved and the list reloaded.
								// Cancel leaves the group untouched.
								Editable value = input.getText();
								selectedExamGroup.setName(value.toString()
										.trim());
								em.saveExamGroup(selectedExamGroup);
								refreshList();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	protected void deleteEntity(long id) {
		em.deleteExamGroup(id);
		refreshList();
	}

	@Override
	protected void editEntity(long id) {
		selectedExamGroup = em.getSession().getExamGroupDao().load(id);
		Log.d("tag", "Loading id " + id + " is " + selectedExamGroup);
		showEditTextDialog();
	}

	@Override
	protected void onItemClicked(long id) {
		// Return the selected group id and quit
		if (isSelectable()) {
			// Outside selectable mode a click does nothing here.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(KEY_EXAMGROUP_ID, id);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		}
	}
}

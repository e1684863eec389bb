/*
 * Subject list built on BaseListFragment, filling its hooks for the adapter, create, edit, delete
 * and item click. Each row shows the name beside a box colored with the subject's color and
 * carrying its first letter. Create and edit open SubjectEditActivity for result, and any result
 * refreshes the list; delete first asks for confirmation. In selectable mode a tapped row returns
 * its id under KEY_SUBJECT_ID with RESULT_OK and finishes the host activity.
 */
package deluxe.timetable.main.entity.subject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;
import deluxe.timetable.main.entity.BaseListFragment;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class SubjectListFragment extends BaseListFragment {

    private SubjectManager subjectManager;

    /**
     * This key differs from SubjectEditActivity.KEY_SUBJECT_ID, so a caller reading a result must
     * use the key of the screen that set it.
     */
    public static final String KEY_SUBJECT_ID = "key_subject_id";
    /**
     * Request codes 13 and 0 are not told apart; onActivityResult refreshes for both.
     */
    private int KEY_CREATE_SUBJECT = 13;
    private static final int KEY_EDIT_SUBJECT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.manage_subjects));
        // Assigned before super.onCreate runs, so the manager already exists for whatever the base
        // class does there.
        subjectManager = new SubjectManager(getSherlockActivity());
        super.onCreate(savedInstanceState);

    }

    @Override
    protected ListAdapter createListAdapter() {
        // A snapshot of fetchAll that the rows below read by position.
        final ArrayList<Subject> subjectList = new ArrayList<Subject>(
                subjectManager.fetchAll());
        ArrayAdapter<Subject> adapter = new ArrayAdapter<Subject>(getActivity(),
                R.layout.list_item_with_color, subjectList) {

            @Override
            public View getView(final int position,
                                final View convertView, final ViewGroup parent) {
                View row;
                // Inflates only when there is no recycled row to reuse.
                if (convertView == null) {
                    row = getActivity().getLayoutInflater().inflate(
                            R.layout.list_item_with_color, parent, false);
                } else {
                    row = convertView;
                }

                TextView tv = (TextView) row
                        .findViewById(android.R.id.text1);
                tv.setText(subjectList.get(position).getName());

                TextView iconView = (TextView) row.findViewById(R.id.sqare);
                iconView.setBackgroundColor(subjectList
                        .get(position).getColor().getInt());
                // Only a non-empty name gets a letter: subSequence(0,1) gives its first character,
                // e.g. "M" for "Math", drawn in the color's foreground color.
                if(subjectList.get(position).getName().length() > 0) {
                    iconView.setText(subjectList.get(position).getName().subSequence(0,1));
                    iconView.setTextColor(subjectList.get(position).getColor().getForegroundColor());
                }

                return row;
            }

            @Override
            public long getItemId(int position) {
                Log.d("Subject list","getting item at position: " + position);
                // Returns the subject's database id rather than the position.
                return subjectList.get(position).getId();
            }

        };
        return adapter;
    }

    @Override
    protected void createNewEntity() {
        Intent createSubject = new Intent(getActivity(), SubjectEditActivity.class);
        startActivityForResult(createSubject, KEY_CREATE_SUBJECT);
    }

    @Override
    protected void deleteEntity(long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(R.string.delete)
                .setMessage(getString(R.string.alert_delete_message))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // id is the database id handed to deleteEntity; the list is
                                // reloaded right after the delete.
                                Log.d("Subject list","user confirmed deletion of " + id);
                                subjectManager.delete(id);
                                refreshList();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void editEntity(long id) {
        Intent editSubject = new Intent(getActivity(), SubjectEditActivity.class);
        editSubject.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, id);
        startActivityForResult(editSubject, KEY_EDIT_SUBJECT);
    }

    @Override
    protected void onItemClicked(long id) {
        // When the list is not selectable, a click here does nothing.
        if(isSelectable()) {
            Log.d("Subject List", "returning subject id " + id);
            Intent returnIntent = new Intent();
            returnIntent.putExtra(KEY_SUBJECT_ID, id);
            // RESULT_OK with the id lets the caller that started this screen read the chosen
            // subject.
            getSherlockActivity().setResult(Activity.RESULT_OK, returnIntent);
            getSherlockActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any request and result code, a cancelled edit included.
        refreshList();
    }
}

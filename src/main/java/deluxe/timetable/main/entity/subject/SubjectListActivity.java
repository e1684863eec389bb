/*
 * Shows every subject with its name and a color icon, rebuilding the list and a subtitle count on
 * each resume and after any activity it started for result returns. A long press opens a context
 * menu to edit a subject, delete it after a yes/no dialog, or create a new one; the options menu
 * also opens creation. When no subjects exist, an empty adapter is set and a create button in the
 * layout opens the editor.
 */
package deluxe.timetable.main.entity.subject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;

import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;

import java.util.ArrayList;

import tobi.tools.timetable.R;

@Deprecated
public class SubjectListActivity extends SherlockListActivity {
	private static final String TAG = "Subjectlist";
	
	/**
	 * Request codes are not told apart; onActivityResult refreshes for any of them.
	 */
	public static final int REQUEST_SUBJECT_EDIT = 1;
	private static final int REQUEST_SUBJECT_CEATE = 2;
	
    private SubjectManager subjectManager;

	private static final int M_ADD_SUBJECT = Menu.FIRST;


	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectlist);
		setTitle(getString(R.string.manage_subjects));

        subjectManager = new SubjectManager(getApplicationContext());

		// Long presses on list rows then reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(getListView());
	}
	
	
	
	
	@Override
	public final void onResume() {
		super.onResume();

		setListAdapter();
		
		// The count comes from whichever adapter setListAdapter installed, 0 for the empty one.
		getSupportActionBar().setSubtitle(getString(R.string.a_total_of_d_subjects_, getListAdapter().getCount()));
		
	}


	private void setListAdapter() {
		Log.d(TAG, "setting list adapter");
		// A copy of fetchAll; the adapter below reads this list by position for names, colors and
		// ids.
		final ArrayList<Subject> subjectList = new ArrayList<Subject>(
				subjectManager.fetchAll());
		if (subjectList.size() > 0) {
			Log.d(TAG, "creating Adapter for the subjects.");
			ArrayAdapter<Subject> adapter = new ArrayAdapter<Subject>(this,
					R.layout.list_item_with_color, subjectList) {

				@Override
				public View getView(final int position,
						final View convertView, final ViewGroup parent) {
					View row;
					// Rows are inflated only when the list has none to recycle.
					if (convertView == null) {
						row = getLayoutInflater().inflate(
								R.layout.list_item_with_color, parent, false);
					} else {
						row = convertView;
					}

					TextView tv = (TextView) row
							.findViewById(android.R.id.text1);
					tv.setText(subjectList.get(position).getName());

					ImageView iconView = (ImageView) row
							.findViewById(android.R.id.icon1);

					iconView.setImageDrawable(new ColorDrawable(subjectList
							.get(position).getColor().getInt()));

					return row;
				}

				// Returns the database id, which is what info.id carries into
				// onContextItemSelected.
				@Override
				public long getItemId(int position) {
					return subjectList.get(position).getId();
				}

			};

			setListAdapter(adapter);
		} else {
			// An adapter with no items, built on the platform's list_content layout, so its count
			// is 0.
			setListAdapter(new ArrayAdapter(getApplicationContext(),
					android.R.layout.list_content));
			
			Log.d(TAG, "no subjects - setting add button");
			
			// The editor is started without a result; the list refreshes in onResume when the user
			// comes back.
			Button mBtnCreateNewSubject = (Button) findViewById(R.id.button_create_new_subject);
			mBtnCreateNewSubject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent createSubject = new Intent(
							getApplicationContext(),
							SubjectEditActivity.class);
					startActivity(createSubject);
				}
			});
		}
		Log.d(TAG, "list adapter is set.");
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle(R.string.context_change_subject);
		getMenuInflater().inflate(R.menu.contextmenu_edit_subject, menu);

		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // Fetched before the switch, so every menu action works on the long-pressed subject,
        // loaded by its database id.
        final Subject subject = subjectManager.fetch(info.id);

        switch (item.getItemId()) {
        case R.id.subjectEdit:
            Intent editSubject = new Intent(this, SubjectEditActivity.class);
            editSubject.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, subject.getId());

            // Started for result, so onActivityResult reloads the list when the editor closes.
            startActivityForResult(editSubject, REQUEST_SUBJECT_EDIT);
            break;
        case R.id.subjectDelete:
            Log.d(TAG, "onListItemClicked(): id: " + info.id);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is titled with the subject's name; only the yes button deletes, and no
            // just cancels the dialog.
            builder.setTitle(subject.getName())
                    .setMessage(getString(R.string.alert_delete_message))
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog,
                                        final int id) {
                                    subjectManager.delete(subject.getId());
                                    // Called directly to rebuild the list and subtitle after the
                                    // deletion.
                                    onResume();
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
            break;
        case R.id.subjectNew:
            Intent createSubject = new Intent(this, SubjectEditActivity.class);
            startActivity(createSubject);

            break;
        default:
            break;
        }
        // Every context item is reported as handled.
        return true;

	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, cancel included, reloads the list.
		onResume();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Added as a submenu with the add icon; its id M_ADD_SUBJECT is matched in
		// onOptionsItemSelected.
		menu.addSubMenu(Menu.NONE,
				M_ADD_SUBJECT,
				Menu.NONE,
				getString(R.string.subjectliste_create_new_subject)).setIcon(
				android.R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case M_ADD_SUBJECT:
			Log.d(TAG, "creating new subject");
			Intent createSubject = new Intent(this, SubjectEditActivity.class);
			startActivityForResult(createSubject, REQUEST_SUBJECT_CEATE);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}

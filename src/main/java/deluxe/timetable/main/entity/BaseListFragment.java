/*
 * Abstract list fragment that subclasses fill by supplying an adapter and handlers for create,
 * edit, delete and row clicks. Fragment arguments decide whether a sort entry appears in the
 * options menu and what isSelectable reports. Each resume rebuilds the adapter and rewires the
 * click listener and context menu, so data changed elsewhere shows up on return. Options and
 * context menu selections become calls to the abstract hooks, carrying the id of the clicked or
 * long-pressed row.
 */
package deluxe.timetable.main.entity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.activities.TrackedSherlockListFragment;
import deluxe.timetable.main.datastructure.Sortable;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

/**
 * base class for all fragments that are supposed to visualize a list
 * and allow to select elements
 * 
 * has settings to define if those list elements shall be selectable
 * and if the list offers a sort option
 *
 */
public abstract class BaseListFragment extends TrackedSherlockListFragment{
	
	/* USER MENU DEFINITIONS */
	private final static int MENU_ID_CREATE_NEW = Menu.NONE;
	/**
	 * The edit and delete ids belong to the long-press context menu, while the create and sort ids
	 * belong to the options menu; each menu is handled by its own callback.
	 */
	private final static int MENU_EDIT = Menu.NONE+1;
	private final static int MENU_DELETE = Menu.NONE+2;
	private final static int MENU_ID_SORTNAME = Menu.NONE+1;
	
	private boolean selectable = false;
	private boolean sortable = false;
	protected Sortable sortBy = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without arguments both flags stay false, so the list is neither selectable nor offers
		// sorting.
		if (getArguments() != null){
			selectable = getArguments().getBoolean(TraManListFraAct.KEY_SELECTABLE, selectable);
			sortable = getArguments().getBoolean(TraManListFraAct.KEY_SORTABLE, sortable);
		}
	}
	
	@Override
	public void onResume() {
		// A fresh adapter on every resume reloads the entries, for example after returning from an
		// edit screen.
		setListAdapter(createListAdapter());		
		setEmptyText(getEmptyText());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
					long id) {
				// Only the adapter's row id reaches subclasses, so adapters must return meaningful
				// ids.
				onItemClicked(id);
			}
		});

		getListView().setBackgroundColor(Color.WHITE);
		
		registerForContextMenu(getListView());
		super.onResume();

	}
		
	protected abstract ListAdapter createListAdapter();
	
	/**
	 * message that is displayed when there are no entries in this list
	 */
	protected CharSequence getEmptyText(){
		return null;
	}
	
	public boolean isSelectable(){
		return this.selectable;
	}
	
	/**
	 * reloads all entries
	 */
	public void refreshList(){
		Log.d("ListFragment", "refreshing view");
		// Hiding the list while the adapter is rebuilt shows the progress indicator instead of
		// stale rows.
		setListShown(false);
		setListAdapter(createListAdapter());
		setListShown(true);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){		

		menu.add(Menu.NONE, MENU_ID_CREATE_NEW, Menu.NONE, R.string.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (sortable) menu.add(1, MENU_ID_SORTNAME, Menu.NONE, "Sort");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case MENU_ID_CREATE_NEW:
			// Creating entries is blocked once the settings report expiry; the user only sees a
			// toast.
			if (getSettings().isExpired()) Tools.longToast(this.getSherlockActivity().getString(R.string.please_update_first), this.getSherlockActivity());
			else createNewEntity();
			break;
		case MENU_ID_SORTNAME:
			openSortDialog();
			break;
		}
		// Both handled cases still fall through to the superclass, which decides the return value.
		return super.onOptionsItemSelected(item);
	}
	
	public void openSortDialog(){
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, getString(R.string.edit));		
	    menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getString(R.string.delete));
	    
	    super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	protected abstract void createNewEntity();
	
	protected abstract void editEntity(long id);
	
	protected abstract void deleteEntity(long id);
		
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
			// Context item selections reach every attached fragment, so only the one currently
			// visible to the user acts on them.
			if (this.getUserVisibleHint()){
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				IScheduleEntity se ;
				try {
					// Rows must hold IScheduleEntity items; a position outside the list or a null
					// item stops handling and returns false.
					se = (IScheduleEntity) getListView().getItemAtPosition(info.position);
					if (se == null) return false;
				}
				catch (IndexOutOfBoundsException e){
					return false;
				}
				switch(item.getItemId())
				{
				case MENU_EDIT:
					editEntity(se.getId());
					return true;
				case MENU_DELETE:
					
					deleteEntity(se.getId());
					return true;
				default:
					return super.onContextItemSelected(item);
				}	    
			}
		return false;
	}

	
	protected abstract void onItemClicked(long id);
}

package deluxe.timetable.main.entity;

import android.os.Bundle;

import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.main.tool.Tools;

import tobi.tools.timetable.R;

/**
 * base class for all Activities that can edit some data input parameters.
 * 
 *
 */
public abstract class EditActivity extends TrackedSherlockActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expired settings close the editor right after creation, with a toast asking to update
		// first.
		if (getSettings().isExpired()){
			Tools.longToast(this.getString(R.string.please_update_first), this);
			this.finish();
		}
	}

}

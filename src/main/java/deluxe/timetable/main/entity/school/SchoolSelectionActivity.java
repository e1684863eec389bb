/*
 * Hosts SchoolSelectionFragment and, as its OnSchoolSelectedListener, passes whichever school the
 * fragment reports back to the caller as a RESULT_OK extra, then finishes.
 */
package deluxe.timetable.main.entity.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import deluxe.core.entity.School;
import deluxe.timetable.main.activities.TrackedSherlockFragmentActivity;

import tobi.tools.timetable.R;

public class SchoolSelectionActivity extends TrackedSherlockFragmentActivity implements OnSchoolSelectedListener {

	public static final int REQUEST_SELECT_SCHOOL = 2;
	public static final String KEY_SCHOOL = "selected.school";
	private String LOGTAG = "School Selection";

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// setup object
		setContentView(R.layout.base_fragment);
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		final Fragment fragment = new SchoolSelectionFragment();
		// replace keeps a single fragment in the container, even if onCreate runs again.
		ft.replace(R.id.fragment_content, fragment);
		ft.commit();
	}

	@Override
	public void onSchoolSelected(School school) {
		Log.d(LOGTAG, "School selected: " + school.getName());
		final Intent result = new Intent();
		// The key here is "selected.school", unlike the "school" key in SchoolSelectionFragment.
		result.putExtra(KEY_SCHOOL, school);
		setResult(RESULT_OK, result);
		finish();
	}
}

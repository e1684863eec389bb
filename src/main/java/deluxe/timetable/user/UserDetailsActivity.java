/*
 * Hosts UserStatusFragment in the base fragment layout under the profile title.
 */
package deluxe.timetable.user;

import android.os.Bundle;

import deluxe.timetable.main.activities.TrackedSherlockFragmentActivity;
import deluxe.timetable.user.profile.UserStatusFragment;

import tobi.tools.timetable.R;

/**
 * The profile screen: who uses the app, their school and their sign-in.
 */
public class UserDetailsActivity extends TrackedSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment);
		setTitle(R.string.profile);
		// The fragment is added only on a first start; after a recreation the fragment manager
		// restores it with its state, which a new replace would discard.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new UserStatusFragment()).commit();
		}
	}
}

package deluxe.timetable.main.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import tobi.tools.timetable.R;

/**
 * Pages through the fragments that a subclass adds, each under its title. The pager marks the
 * page in front as the visible one, so only its options and context menus act.
 */
public abstract class PagerActivity extends TrackedSherlockFragmentActivity {

	private final ArrayList<Integer> titles = new ArrayList<Integer>();
	private final ArrayList<Class<? extends Fragment>> pages = new ArrayList<Class<? extends Fragment>>();
	private final ArrayList<Bundle> arguments = new ArrayList<Bundle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekdays);
		addPages();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(PagerActivity.this, pages.get(position).getName(), arguments.get(position));
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles.get(position));
			}
		});
	}

	/**
	 * Called once from onCreate; adds the pages in their order.
	 */
	protected abstract void addPages();

	protected final void addPage(int title, Class<? extends Fragment> page, Bundle args) {
		titles.add(title);
		pages.add(page);
		arguments.add(args);
	}
}

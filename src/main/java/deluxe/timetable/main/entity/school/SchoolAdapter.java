/*
 * Shows schools sorted by postal code, plus one trailing row that opens SchoolEditActivity to add
 * a missing school. getCount reports one more row than the school list holds, and getItem returns
 * null for that extra position. getView uses that null to choose between a two-line school row and
 * the add-school block. SchoolFilter matches the query against each school's toString in lower
 * case and rewrites the adapter's contents with the matches.
 */
package deluxe.timetable.main.entity.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import deluxe.core.entity.School;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tobi.tools.timetable.R;

public class SchoolAdapter extends ArrayAdapter<School> {

	private Activity mActivity;
	private List<School> mSchools;
	private Filter filter;

	public SchoolAdapter(Activity activity, List<School> schools) {
		super(activity, 0, schools);
		mActivity = activity;
		mSchools = schools;

		// sort by postal code
		Collections.sort(mSchools, new Comparator<School>() {

			@Override
			public int compare(School lhs, School rhs) {
				return lhs.getPostalCode().compareTo(rhs.getPostalCode());
			}
		});
	}

	/**
	 * schools plus one add school action
	 */
	public final int getCount() {
		// For example, 3 schools give a count of 4, and the fourth row is the add-school action.
		return mSchools.size() + 1;
	}

	@Override
	public final School getItem(int position) {
		// reserve last item for "add a school" action view
		return (position >= mSchools.size()) ? null : mSchools.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		School school = getItem(position);

		LinearLayout ll = new LinearLayout(mActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(25, 25, 15, 20);

		if (school != null) {
			tv = new TextView(mActivity);
			// Schools with public holidays get a blue title that includes the count, for example
			// "Name (2)"; the others use the base dark color.
			int holidayCount = school.getPublicHolidays().size();
			if (holidayCount > 0) {
				tv.setText(school.getName() + " (" + holidayCount + ")");
				tv.setTextColor(Color.BLUE);
			} else {
				tv.setText(school.getName());
				tv.setTextColor(mActivity.getResources().getColor(
						R.color.basedark));
			}

			tv.setTextSize(20);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(0, 0, 0, 4);
			ll.addView(tv);

			tv = new TextView(mActivity);
			tv.setText(school.getPostalCode() + " " + school.getCity());
			tv.setGravity(Gravity.LEFT);
			tv.setTextColor(mActivity.getResources().getColor(
					R.color.basecolor_background2));
			ll.addView(tv);

		} else {
			ll.setPadding(50, 50, 50, 30);
			tv = new TextView(mActivity);
			tv.setText("Your school is still missing?");
			tv.setTextSize(18);
			tv.setTextColor(Color.BLUE);
			ll.addView(tv);

			TextView tv2 = new TextView(mActivity);
			tv2.setText("To avoid duplicates, please carefully check twice if your school hasn't been created yet!");
			tv2.setTextColor(Color.MAGENTA);

			tv = new TextView(mActivity);
			tv.setText("Add school");
			tv.setTextSize(24);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setPadding(0, 30, 0, 30);
			tv.setTextColor(mActivity.getResources().getColor(
					R.color.basecolor_background2));
			ll.addView(tv);
			// The warning text is added after the Add school label, so it appears below it.
			ll.addView(tv2);
			// Tapping anywhere in the block opens the school editor and finishes the current
			// activity.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent selectSchool = new Intent(mActivity,
							SchoolEditActivity.class);
					mActivity.startActivity(selectSchool);
					mActivity.finish();
				}
			});
		}

		return ll;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public Filter getFilter() {
		// The filter is created once and copies mSchools as it stands at that moment.
		if (filter == null) {
			filter = new SchoolFilter(mSchools);
		}
		return filter;
	}

	public class SchoolFilter extends Filter {

		/**
		 * Keeps its own copy of the schools because publishResults clears and refills the adapter,
		 * which also empties the list the adapter was built on; filtering needs a source that
		 * stays unchanged.
		 */
		private ArrayList<School> sourceSchools;

		public SchoolFilter(List<School> schools) {
			synchronized (this) {
				sourceSchools = new ArrayList<School>();
				sourceSchools.addAll(schools);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence chars) {
			String filterSeq = chars.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			// An empty query returns the whole source list, which restores all schools.
			if (filterSeq != null && filterSeq.length() > 0) {
				ArrayList<School> filter = new ArrayList<School>();

				for (School school : sourceSchools) {
					// the filtering itself:
					if (school.toString()
							.toLowerCase(Locale.getDefault())
							.contains(filterSeq))
						filter.add(school);
				}
				result.count = filter.size();
				result.values = filter;
			} else {
				synchronized (this) {
					// add all objects
					result.values = sourceSchools;
					result.count = sourceSchools.size();
				}
			}
			return result;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<School> filtered = (ArrayList) results.values;
			notifyDataSetChanged();
			// Replaces the adapter contents with the results, one add per school; the add-school
			// row stays last because getCount adds one to the new size.
			clear();
			for (int i = 0, l = filtered.size(); i < l; i++) {
				SchoolAdapter.this.add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}

	}

}

/*
 * Adapter that shows countries as centred text rows, optionally followed by one extra row inviting
 * the user to load more countries.
 */
package deluxe.timetable.main.entity.country;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import deluxe.core.entity.Country;

import java.util.List;

public class CountryAdapter extends BaseAdapter{

	private Activity mActivity;
	private List<Country> mCountries;
	private boolean expandable;

	public CountryAdapter(Activity activity,
			List<Country> countries, boolean onlyUsed) {
		this.mActivity = activity;
		this.mCountries = countries;
		this.expandable = onlyUsed;
		
	}
	
	@Override
	public final int getCount() {
		// With expandable set, 5 countries give a count of 6; the sixth row has no country behind
		// it.
		return this.expandable ? this.mCountries.size()+1 : this.mCountries.size();
	}
	
	@Override
	public final Country getItem(int position) {
		// Any position at or past the list size returns null, which getView renders as the extra
		// row.
		return position >= this.mCountries.size() ? null : this.mCountries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so clicks are resolved by position rather than by id.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Country country = getItem(position);
		
		TextView tv = new TextView(mActivity);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		if (country != null){
			tv.setText(country.toString());
			tv.setPadding(15, 10, 15, 10);
		}
		else {
			// extra entry to load the full country list
			tv.setText("- show more countries -");
			tv.setTextColor(Color.MAGENTA);
			tv.setPadding(15, 25, 15, 10);
		}
		
		return tv;
	}
	
	
}

/*
 * Presents a list of State objects as list view rows, each row a newly built centered TextView
 * showing the state's name at text size 20 with fixed padding.
 */
package deluxe.timetable.main.entity.state;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import deluxe.core.entity.State;

import java.util.List;

public class StateAdapter extends BaseAdapter {
		
		private Activity mActivity;
		private List<State> mStates;
		
		public StateAdapter(Activity activity, List<State> states) {
			mActivity = activity;
			mStates = states;
		}
		
		@Override
		public final int getCount() {
			return mStates.size();
		}

		@Override
		public final State getItem(int position) {
			// Positions at or past the end of the list yield null instead of throwing.
			return (position < mStates.size()) ? mStates.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call builds a fresh view.
			TextView tv = new TextView(mActivity);
			
			tv.setText(mStates.get(position).getName());
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(15,10,15,10);
			
			return tv;
		}
		
	}

/*
 * Binds each Task of a list to a recycled row showing title, description, due date, a priority
 * color and a done checkbox, and lets a tap on the row toggle and store the done state. getView
 * inflates a row only when none is recycled, caching its child views in a ViewHolder kept in the
 * view's tag. The tap handler later finds the task again through the row's view id, which getView
 * sets from the task id.
 */
package deluxe.timetable.main.entity.task;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import deluxe.core.dbmanager.TaskManager;
import deluxe.timetable.database.Task;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class TaskAdapter extends ArrayAdapter<Task> {

	private static final String TAG = null;
	private ArrayList<Task> items;
	private Context context;
	
	public TaskAdapter(Context context, int textViewResourceId, ArrayList<Task> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
	}

    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if(v==null){
			Log.d(TAG, "convertView was NULL, inflating new one");
			v = LayoutInflater.from(context).inflate(R.layout.task_list_item_checked, parent, false);
			
			holder = new ViewHolder();
			
			holder.title = (TextView) v.findViewById(R.id.note_title);
			holder.description = (TextView) v.findViewById(R.id.note_details);
			holder.priority = (TextView) v.findViewById(R.id.note_color);
			holder.checkbox = (CheckBox) v.findViewById(R.id.checkBoxDone);
			holder.dueToDate = (TextView) v.findViewById(R.id.note_until);
			
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}

        Task item = items.get(position);

        if (item != null) {
            // The id is cut to an int here and read back with getId in the click handler, so
            // toggling works only for task ids within int range.
            v.setId(item.getId().intValue());
            if (holder.title != null)
                holder.title.setText(item.getName());
            if (holder.description != null)
            	holder.description.setText(item.getDescription());
            if (holder.dueToDate != null)
            	holder.dueToDate.setText(context.getString(R.string.due_to)+": "+item.getDueToDateString());
			// Priorities outside 0 to 2 fall to the default branch and show white.
			if (holder.priority != null){
				// 0 = low, 1 = normal, 2 = high
				switch (item.getPriority()) {
				case 0:
					holder.priority.setBackgroundColor(Color.GREEN);
					break;
				case 1:
					holder.priority.setBackgroundColor(Color.YELLOW);
					break;
				case 2:
					holder.priority.setBackgroundColor(Color.RED);
					break;
				default:
					holder.priority.setBackgroundColor(Color.WHITE);
				}
			}
			holder.checkbox.setChecked(item.getIsDone());
		    // The checkbox ignores taps itself, so every tap reaches the row listener below, which
		    // sets the stored value and the box to the same state.
		    holder.checkbox.setClickable(false);	
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkBoxDone);
				// The new state is the inverse of what the box currently shows, and the task is
				// reloaded from the manager rather than taken from the list.
				boolean done = !checkbox.isChecked();
				TaskManager tm = new TaskManager(context);
				Task task = tm.fetch(view.getId());
				if(task != null){
					task.setIsDone(done);
					tm.getSession().update(task);
				}
				checkbox.setChecked(done);
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed for other handlers.
                return false;
            }
        });

      return v;
	}

    static class ViewHolder {
        TextView title;
        TextView description;
        TextView priority;
        TextView dueToDate;
        CheckBox checkbox;
    }
}

/*
 * Shows every subject as a coloured text button, followed by one trailing add button. The subject
 * list is loaded once in the constructor; when it is empty, the subject editor opens immediately.
 * The position equal to the subject count is the add button, for which getItem returns null and
 * getItemId returns -1. getView builds a new view on each call instead of reusing convertView.
 */
package deluxe.timetable.main.datastructure;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import deluxe.core.dbmanager.SubjectManager;
import deluxe.timetable.database.Subject;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;

import java.util.ArrayList;

import tobi.tools.timetable.R;

public class SubjectAdapter extends BaseAdapter {
    private Activity mActivity;

    /**
     * Copied once at construction; this adapter has no method that reloads it.
     */
    private ArrayList<Subject> subjects;


    public SubjectAdapter(final Activity activity) {
        this.mActivity = activity;

        SubjectManager lm = new SubjectManager(mActivity);
        subjects = new ArrayList<Subject>(lm.fetchAll());

        // open the subject editor if database is empty
        if (subjects.size() < 1) {
            Intent createSubject = new Intent(activity, SubjectEditActivity.class);
            mActivity.startActivity(createSubject);
        }

    }

    public final int getCount() {
        // One extra slot for the add button, so an empty list still has one row.
        return subjects.size() + 1;
    }

    public final Object getItem(int position) {
        return position >= subjects.size() ? null : subjects.get(position);
    }

    public final long getItemId(int position) {
        return position >= subjects.size() ? -1 : ((Subject) getItem(position)).getId();
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        View v;

        if (position >= subjects.size()) {
            // an image button for creating a new subject
            ImageButton button = new ImageButton(mActivity);
            button.setBackgroundResource(R.drawable.ic_menu_add);

            // Opens the editor without a subject id, for creating a new subject.
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent createSubject = new Intent(mActivity, SubjectEditActivity.class);
                    mActivity.startActivity(createSubject);
                }
            });
            v = button;
        } else {
            // the subject button itself
            TextView tv = new TextView(mActivity);
            Subject subject = subjects.get(position);
            tv.setText(subject.getName());
            // The background takes the subject colour and the text its foreground colour. The
            // layout params are Gallery params, for a Gallery parent.
            tv.setBackgroundColor(subject.getColor().getInt());
            tv.setTextColor(subject.getColor().getForegroundColor());
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(15, 20, 15, 20);
            tv.setSingleLine();
            tv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            v = tv;
        }
        return v;

    }

}

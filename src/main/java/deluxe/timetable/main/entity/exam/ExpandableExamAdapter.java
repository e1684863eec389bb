/*
 * Feeds an ExpandableListView from an ExamScoreCalculator. A group position indexes the
 * calculator's list of group entities, and that entity's id keys the ExamScore whose exams are the
 * group's children. Group rows show the name and average grade, coloured by subject when grouping
 * by subject. Child rows show type and date, or name and type, along with the grade, the weight
 * and its share of the group weight. Every call inflates a new row.
 */
package deluxe.timetable.main.entity.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import deluxe.core.ColorDeluxe;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.Subject;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tobi.tools.timetable.R;

public class ExpandableExamAdapter   extends BaseExpandableListAdapter {
	private Context context;
	private ExamScoreCalculator calculator;

	public ExpandableExamAdapter (Context context, ExamScoreCalculator esc) {

		this.context =context;
		calculator = esc;
	}
	@Override
	public Exam getChild (int groupPosition, int childPosition) {
		// Maps the group position to the entity id, then the id to the group's ExamScore, then the
		// child index to an exam.
		ExamScore exams = calculator.getExamsOfGroup(getGroupId(groupPosition));			
		return exams.get(childPosition);
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Exam exam = getChild(groupPosition, childPosition);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View examView = inflater.inflate(R.layout.examscore_list_item, null);

		//prepare the views for the different input data
		TextView type = (TextView)examView.findViewById(R.id.exam_type);
		TextView grade = (TextView)examView.findViewById(R.id.exam_grade);
		TextView add = (TextView)examView.findViewById(R.id.exam_add);				

		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Date d = new Date(exam.getTimeMillis());
		String dateString = format.format(d);		

		
		if (exam.getExamType() != null) {
			// Subject grouping shows the exam type with the date; exam-group grouping shows the
			// exam name with its type.
			if (calculator.isGroupingBySubject()) 
				type.setText(exam.getExamType().getName() + "\n" + dateString);
			else type.setText(exam.getName()+": "+exam.getExamType().getName());
		}
		else type.setText(context.getString(R.string.without_a_type) + "\n" + dateString);
		if (exam.getGrade() > 0) {
			grade.setText( exam.getGrade().toString());
			String weight = String.format(Locale.getDefault(), "%.1f", exam.getWeight());
			// The share of the group's weight: weight 2 in a group summing to 4 gives 100/4*2 =
			// 50.0%.
			float per = 100.f/calculator.getWeightOfGroup(getGroupId(groupPosition))*exam.getWeight();
			String percentage = String.format(Locale.getDefault(), "%.1f", per);
			add.setText("[" + weight + "x]\n"+percentage+"%");
		} else {
			grade.setText("-");
			add.setText("");
		}

		return examView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ExamScore exams = calculator.getExamsOfGroup(getGroupId(groupPosition));
		// An id with no ExamScore yields zero children.
		return (exams == null)? 0 : exams.size();

	}

	@Override
	public IScheduleEntity getGroup(int groupPosition) {
		return calculator.getGroups().get(groupPosition);	
	}

	@Override
	public int getGroupCount() {
		return calculator.getGroups().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		IScheduleEntity group = getGroup(groupPosition);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View listGroup = inflater.inflate(R.layout.examlist_group_item, null);

		TextView tv = (TextView)listGroup.findViewById(R.id.group);
		TextView tvGrade = (TextView)listGroup.findViewById(R.id.grade);
		
		if (calculator.isGroupingBySubject()) {
			// The cast holds only under subject grouping, where the calculator stores subjects as
			// group entities.
			ColorDeluxe color = ((Subject)group).getColor();
			listGroup.setBackgroundColor(color.getInt());
			tv.setTextColor(color.getForegroundColor());
			tvGrade.setTextColor(color.getForegroundColor());			
		}

		// A null group or name leaves the text at the layout's default.
		if (group != null && group.getName() != null) tv.setText(group.getName());
		String grade;
		
		// A null group entity or missing ExamScore throws NullPointerException here; the grade
		// then shows "?" and the exception is reported with the group position through
		// BugSenseHandler.
		try { 
			grade= String.format(Locale.getDefault(), " %.2f",  calculator.getAverageGrade(getGroupId(groupPosition)));
		} catch (NullPointerException nex) {
			grade = "?";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("getGroupId", "group position: " + groupPosition);
			BugSenseHandler.sendExceptionMap(map, nex);
		} 
		
		tvGrade.setText(grade);
		return listGroup;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}

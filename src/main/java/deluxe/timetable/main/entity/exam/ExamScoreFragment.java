/*
 * Shows grade statistics. It loads exams, groups them with ExamScoreCalculator by the grouping
 * type given in the arguments and prints the arithmetic and weighted means. Student profiles also
 * get a credit point total, and the groups fill an expandable list through ExpandableExamAdapter.
 */
package deluxe.timetable.main.entity.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import deluxe.core.dbmanager.ExamManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamDao;
import deluxe.timetable.main.activities.TrackedSherlockFragment;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.UserStatus;

import java.util.List;
import java.util.Locale;

import tobi.tools.timetable.R;

public class ExamScoreFragment extends TrackedSherlockFragment {

	public static final String GROUP_TYPE = "group.type";
	private View masterView;
	private ExamManager examManager;
	private TextView mMean;
	private TextView mInfo;


	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int groupType = ExamScoreCalculator.EXAMS_AS_GROUP;
		Bundle bundle = getArguments();
		if (bundle != null) {
			groupType = bundle.getInt(GROUP_TYPE, ExamScoreCalculator.EXAMS_AS_GROUP);
		}
		
		UserManager pm = new UserManager(getSherlockActivity());

		masterView = inflater.inflate(R.layout.exam_score, null);
		
		examManager = new ExamManager(getSherlockActivity());
		
		List<Exam> exams;
		// Exam-group grouping passes -1 in place of a timetable id; subject grouping passes the
		// active timetable id.
		if (groupType == ExamScoreCalculator.EXAMGROUPS_AS_GROUP)
			exams = examManager.fetchAll(true, ExamDao.Properties.TimeMillis, -1);
		else 
			exams = examManager.fetchAll(true, ExamDao.Properties.TimeMillis, getSettings().getActiveTimetableID());
		
		
		ExamScoreCalculator esc = new ExamScoreCalculator(exams,groupType);
		
		mMean = (TextView)masterView.findViewById(R.id.mean);
		// Locale.US forces a decimal point, so a mean of 2.5 prints as " 2.50"; with no graded
		// group the mean is NaN and prints as such.
		String arithmeticMean = String.format(Locale.US, " %.2f", esc.getArithmeticMean());
		String weightedMean = String.format(Locale.US, " %.2f", esc.getWeightedMean());
		mMean.setText(getString(R.string.arithmetic_x, arithmeticMean)+"\n"+getString(R.string.weighted_x, weightedMean));
		
		
		mInfo = (TextView)masterView.findViewById(R.id.info);
		// Only student profiles see the total weight, printed with one decimal in the default
		// locale, e.g. 30 gives "30.0".
		if (pm.getProfile().getStatus() == UserStatus.student) {
			String weight = String.format(Locale.getDefault(), "%.1f", esc.getOverallWeight());
			mInfo.setText("("+getString(R.string.credit_points_, weight)+")");
		} else {
			mInfo.setVisibility(View.GONE);
		}

		ExpandableListView grades = (ExpandableListView)masterView.findViewById(R.id.expandableGradeView);

		grades.setAdapter(new ExpandableExamAdapter(getSherlockActivity(), esc)); 
		
		return masterView;

	}
	
}

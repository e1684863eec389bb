package deluxe.timetable.main.entity.exam;

import android.util.Log;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.Exam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamScoreCalculator {
	
	private static final String TAG = "exam score calculator";
	
	//The HashMap gets filled with ExamScore objects which represent the exams of one subject or exam group. 
	//The key is the subject id or exam group id of the ExamScore. 
	private HashMap<Long, ExamScore> examMap;
	/**
	 * Index i here is group position i in ExpandableExamAdapter.
	 */
	ArrayList<IScheduleEntity> groupEntities; //contains the subject or exam group entity of each group, in order of first appearance
	
	private float weightsum = 0.f;

	public static final int EXAMS_AS_GROUP =1;
	public static final int EXAMGROUPS_AS_GROUP =2;
	
	/**
	 * Decides whether group ids come from the subject or the exam group, and which entity is
	 * stored in groupEntities.
	 */
	private int grouping = EXAMS_AS_GROUP;
		
	/**
	 * 
	 * The ExamScoreCalculator calculates the average grade of a list of exams.
	 * 
	 * @param list
	 * The list of exams to calculate the grade of
	 * 
	 * @param grouping
	 * Determines if the grouping of the exams is done by subject (ExamScoreCalculator.EXAMS_AS_GROUP)
	 * or by exam group (ExamScoreCalculator.EXAMGROUPS_AS_GROUP). Exams without a subject or exam group
	 * respectively are skipped.
	 * 
	 */
	public ExamScoreCalculator(List<Exam> list, int grouping) {
		Log.d(TAG, "calculating scores for " + list.size() + " exams.");
		this.grouping = grouping;
		examMap = new HashMap<Long, ExamScore>();
		groupEntities = new ArrayList<IScheduleEntity>();
		weightsum = 0;
				
		//LEFT JOIN for grouping the subjects is realized here manually.
		for (Exam e: list ) {
			long groupID;
			if (grouping == EXAMGROUPS_AS_GROUP) groupID = e.getGroupId(); else groupID = e.getSubjectId();
			// Ids of 0 or below mean no group; such exams are in no ExamScore and add nothing to
			// weightsum.
			if (groupID <= 0) { //skip exams without subject or exam group
				Log.d(TAG, "skipping "+e.getName()+" because having no group");
				continue;
			}
						
			// Only the first exam of a group adds the group's entity, so groupEntities has no
			// duplicates and keeps first-seen order.
			if (examMap.containsKey(groupID)) {
				ExamScore es = examMap.get(groupID);				
				es.add(e);
			} else {
				if (grouping == EXAMGROUPS_AS_GROUP) groupEntities.add(e.getExamGroup());
				else groupEntities.add(e.getSubject());
				ExamScore es = new ExamScore(e);
				examMap.put(groupID, es);				
			}
			
			// The overall weight counts only grouped exams with a valid grade, e.g. weights 1 and
			// 2 sum to 3.0.
			if (e.hasValidGrade()) this.weightsum +=e.getWeight();
		}		
	}
	
	/**
	 * Averages the average grades of all groups. All groups are 
	 * treated equally, no matter how many exams each group consists of.
	 * @return the arithmetic mean of the group averages.
	 */
	float getArithmeticMean() {
		float average = 0.f;
		int count = 0;
		for (ExamScore es : examMap.values()) {
			// A group without valid grades has no average and is left out.
			if (es.getWeightSum() == 0) continue;
			average += es.getAverage();
			count++;
		}
		// Groups averaging 2.0 and 3.0 give 2.5 whatever their sizes. With no graded group this is
		// 0/0, which is NaN.
		return average / count;
	}

	/**
	 * 
	 * Weights the average grade of every group by its sum of weights.
	 * 
	 * @return the weighted average grade.
	 */
	float getWeightedMean() {
		float average = 0.f;
		float weight = 0.f;
		for (ExamScore es : examMap.values()) {
			// A group without valid grades weighs nothing and is left out.
			if (es.getWeightSum() == 0) continue;
			average += es.getAverage() * es.getWeightSum();
			weight += es.getWeightSum();
		}
		// Group A at 2.0 with weight 1 and group B at 3.0 with weight 3 give (2+9)/4 = 2.75.
		return average / weight;
	}
	
	/**
	 * @return the total sum of the weight of all exams with a valid grade.
	 */
	float getOverallWeight() {
		return this.weightsum;
	}

	/**
	 * @return A list of groups (either subjects or exam groups)
	 */
	ArrayList<IScheduleEntity> getGroups() { return this.groupEntities; }
	
	/**
	 * @param groupID specifies which group (subject or exam group) should be returned (depending on the grouping of this calculator)
	 * @return The exam score object which contains the exams of the specified group
	 */
	ExamScore getExamsOfGroup(long groupID) {
		// Returns null for an id that is not a group key, including skipped ids of 0 or below.
		return examMap.get(groupID);
	}

	/**
	 * Throws NullPointerException for an id that is not a group key.
	 */
	float getWeightOfGroup(long groupID) {
		ExamScore es = getExamsOfGroup(groupID);		
		return es.getWeightSum();
	}
	
	/**
	 * Throws NullPointerException for an unknown group id; ExpandableExamAdapter.getGroupView
	 * catches it.
	 */
	public float getAverageGrade(long groupId) {
		ExamScore examScore = getExamsOfGroup(groupId);
		return examScore.getAverage();
	}
	
	public boolean isGroupingBySubject () {
		return grouping == EXAMS_AS_GROUP;
	}
}

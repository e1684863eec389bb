/*
 * Holds the exams of one group and caches their weighted average grade. add marks the cache stale,
 * and the next call to getAverage or getWeightSum recomputes it.
 */
package deluxe.timetable.main.entity.exam;

import deluxe.timetable.database.Exam;

import java.util.ArrayList;

/**
 * Represents all exams of one subject or exam group
 *
 */
public class ExamScore {
	
	private boolean hasChanges = true;
	private float average = 0.f, weightSum = 0.f;
	ArrayList<Exam> exams;		
	
	
	public ExamScore(Exam e) {
		exams = new ArrayList<Exam>();
		exams.add(e);
	}
	
	public void add (Exam e) {
		exams.add(e);
		hasChanges = true;
	}
	
	public int size () {
		return exams.size();
	}
	
	public Exam get (int index) {
		return exams.get(index);
	}
	
	public ArrayList<Exam> getExams () {
		return exams;
	}
	
	public float getAverage () {
		if (hasChanges) {
			float sum = 0;
			weightSum = 0;
			for (Exam e : exams) {
				if (e.hasValidGrade()) {
					sum += e.getGrade()*e.getWeight();
					this.weightSum += e.getWeight();
				}
			}
			// Only exams with a valid grade count: grade 2 at weight 1 and grade 4 at weight 3
			// give (2+12)/4 = 3.5; with none it is 0/0, which is NaN.
			average = sum/weightSum;
			hasChanges = false;
		}
		return average;
	}	
	
	public float getWeightSum() {
		if (hasChanges) getAverage();
		return this.weightSum;
	}
	
}

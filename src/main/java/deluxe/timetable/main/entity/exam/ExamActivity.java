/*
 * Fills the exam pager with four pages in this order: two ExamListFragment pages that differ only
 * in KEY_SHOW_CLOSED, false and then true, and two ExamScoreFragment pages whose GROUP_TYPE
 * chooses grouping by subject or by exam group.
 */
package deluxe.timetable.main.entity.exam;

import android.os.Bundle;

import deluxe.timetable.main.activities.PagerActivity;

import tobi.tools.timetable.R;

/**
 * The exams still ahead, the written ones, and the grade averages by subject and by exam group.
 */
public class ExamActivity extends PagerActivity {

	/**
	 * Each page gets its own Bundle, because PagerActivity keeps one Bundle per position and hands
	 * it to the fragment made at that position.
	 */
	@Override
	protected void addPages() {
		Bundle upcoming = new Bundle();
		upcoming.putBoolean(ExamListFragment.KEY_SHOW_CLOSED, false);
		addPage(R.string.exams_upcoming, ExamListFragment.class, upcoming);
		Bundle written = new Bundle();
		written.putBoolean(ExamListFragment.KEY_SHOW_CLOSED, true);
		addPage(R.string.exams_written, ExamListFragment.class, written);
		Bundle bySubject = new Bundle();
		bySubject.putInt(ExamScoreFragment.GROUP_TYPE, ExamScoreCalculator.EXAMS_AS_GROUP);
		addPage(R.string.grades_by_subject, ExamScoreFragment.class, bySubject);
		Bundle byGroup = new Bundle();
		byGroup.putInt(ExamScoreFragment.GROUP_TYPE, ExamScoreCalculator.EXAMGROUPS_AS_GROUP);
		addPage(R.string.grades_by_group, ExamScoreFragment.class, byGroup);
	}
}

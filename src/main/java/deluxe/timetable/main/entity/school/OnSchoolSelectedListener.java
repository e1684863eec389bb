/*
 * Single-method callback through which a selected School is passed on.
 */
package deluxe.timetable.main.entity.school;

import deluxe.core.entity.School;

public interface OnSchoolSelectedListener {
	public void onSchoolSelected(School school);
}

/*
 * Shows and stores the optional details of a lesson being edited: lesson type, teacher, location
 * and a free-text note. The fragment keeps no selection state of its own; every value lives in the
 * default SharedPreferences under keys defined by LessonEditActivity. The note is written there on
 * each text change, and onResume reads all four values back each time the fragment returns to the
 * foreground, showing entity names in black or a light-gray prompt. The three buttons open
 * TraManListFraAct as a selectable list of lesson types, teachers or locations.
 */
package deluxe.timetable.main.entity.lesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import deluxe.core.dbmanager.LocationManager;
import deluxe.core.dbmanager.TeacherManager;
import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.main.activities.TraManListFraAct;
import deluxe.timetable.main.entity.lessontype.LessonTypeManager;

import tobi.tools.timetable.R;

public class LessonEditFragmentDetails extends SherlockFragment {

	private Button mTeacherSelect, mLocationSelect, mLessonTypeSelect;
	private EditText mLessonNote;
	private SharedPreferences preferences;

	/**
	 * Request codes handed to startActivityForResult by the teacher and location buttons.
	 */
	public static final int SELECT_TEACHER = 2002, SELECT_LOCATION = 2003, SELECT_LESSONTYPE = 2004;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lesson_edit_details, container, false);
		// Must be set before the TextWatcher below can fire and before onResume reads the stored
		// ids.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mTeacherSelect = (Button) rootView.findViewById(R.id.Teacher);
		mLocationSelect = (Button) rootView.findViewById(R.id.Room);
		mLessonTypeSelect = (Button) rootView.findViewById(R.id.SubjectType);
		mLessonNote = (EditText) rootView.findViewById(R.id.Note);
		mLessonNote.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Commits synchronously on every keystroke, storing the trimmed text, so "  Lab  "
				// is saved as "Lab". It also fires when onResume calls setText, so loading the
				// note writes it back, and a missing note is stored as "".
				preferences.edit().putString(LessonEditActivity.KEY_NEW_LESSON_NOTE, mLessonNote.getText().toString().trim()).commit();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Runs after the button fields are assigned, because the listeners use them.
		setUpButtons();
		return rootView;
	}

	@Override
	public void onResume() {
		// A missing key yields -1, a positive id means a selection, and 0 marks a selection
		// cleared below.
		long lesssontypeId = preferences.getLong(LessonEditActivity.KEY_NEW_LESSON_TYPE_ID, -1);
		long teacherId = preferences.getLong(LessonEditActivity.KEY_NEW_LESSON_TEACHER_ID, -1);
		long locationId = preferences.getLong(LessonEditActivity.KEY_NEW_LESSON_LOCATION_ID, -1);
		String note = preferences.getString(LessonEditActivity.KEY_NEW_LESSON_NOTE, null);
		// The id may point to a row that no longer exists. If fetch returns null, the stored id
		// and the local copy are reset to 0 so the next block shows the prompt. Example: teacher
		// id 7 is stored but deleted, fetch returns null, 0 is committed, and the button shows the
		// choose-teacher prompt in light gray.
		if (lesssontypeId > 0) {
			LessonTypeManager ltm = new LessonTypeManager(getActivity());
			LessonType lt = ltm.fetch(lesssontypeId);
			if (lt != null) {
				mLessonTypeSelect.setText(lt.getName());
				mLessonTypeSelect.setTextColor(Color.BLACK);
			} else {
				setTempLessonType(0);
				lesssontypeId = 0;
			}
		}
		// Covers the -1 default, a stored 0 and the reset from the block above.
		if (lesssontypeId <= 0) {
			mLessonTypeSelect.setText(R.string.choose_lesson_type);
			mLessonTypeSelect.setTextColor(Color.LTGRAY);
		}
		if (teacherId > 0) {
			TeacherManager tm = new TeacherManager(getActivity());
			Teacher t = tm.fetch(teacherId);
			if (t != null) {
				mTeacherSelect.setText(t.getName());
				mTeacherSelect.setTextColor(Color.BLACK);
			} else {
				setTempTeacher(0);
				teacherId = 0;
			}
		}
		if (teacherId <= 0) {
			mTeacherSelect.setText(R.string.choose_teacher);
			mTeacherSelect.setTextColor(Color.LTGRAY);
		}
		if (locationId > 0) {
			LocationManager lm = new LocationManager(getActivity());
			Location l = lm.fetch(locationId);
			if (l != null) {
				mLocationSelect.setText(l.getName());
				mLocationSelect.setTextColor(Color.BLACK);
			} else {
				setTempLocation(0);
				locationId = 0;
			}
		}
		if (locationId <= 0) {
			mLocationSelect.setText(R.string.choose_location);
			mLocationSelect.setTextColor(Color.LTGRAY);
		}
		// Null and empty both clear the field, so text left in the view from an earlier resume
		// does not remain.
		if (note != null && note.length() > 0) {
			mLessonNote.setText(note);
		} else {
			mLessonNote.setText("");
		}
		super.onResume();
	}

	/**
	 * The int argument is widened to long for putLong. Within this code the three setters are
	 * called only with 0.
	 */
	private void setTempLessonType(int id) {
		preferences.edit().putLong(LessonEditActivity.KEY_NEW_LESSON_TYPE_ID, id).commit();
	}

	private void setTempTeacher(int id) {
		preferences.edit().putLong(LessonEditActivity.KEY_NEW_LESSON_TEACHER_ID, id).commit();
	}

	private void setTempLocation(int id) {
		preferences.edit().putLong(LessonEditActivity.KEY_NEW_LESSON_LOCATION_ID, id).commit();
	}

	private void setUpButtons() {
		mLessonTypeSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started with startActivity, not startActivityForResult, so no result for the
				// lesson type comes back to this fragment. What the button shows depends only on
				// the preference value reread in onResume.
				Intent selectLessonType = new Intent(getActivity(), TraManListFraAct.class);
				selectLessonType.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_LESSONTYPE_LIST);
				selectLessonType.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivity(selectLessonType);
			}
		});
		mTeacherSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent selectTeacher = new Intent(getActivity(), TraManListFraAct.class);
				selectTeacher.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_TEACHER_LIST);
				selectTeacher.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				// Carries SELECT_TEACHER so the result is tied to this request; the location
				// button does the same with SELECT_LOCATION.
				startActivityForResult(selectTeacher, SELECT_TEACHER);
			}
		});
		mLocationSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent selectLocation = new Intent(getActivity(), TraManListFraAct.class);
				selectLocation.putExtra(TraManListFraAct.KEY_LISTTYPE, TraManListFraAct.KEY_LOCATION_LIST);
				selectLocation.putExtra(TraManListFraAct.KEY_SELECTABLE, true);
				startActivityForResult(selectLocation, SELECT_LOCATION);
			}
		});
	}
}

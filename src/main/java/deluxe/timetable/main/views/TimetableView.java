/*
 * Builds a weekly timetable grid: the constructor splits lesson days into lessons and distinct
 * holidays, derives the visible time range and day count, then adds a background grid view
 * followed by one clickable LessonView per lesson. onLayout places each lesson in its day column
 * using the background view's start time, column offsets and top offset, splitting the column
 * width among lessons on the same day that overlap. The background view is added first, and layout
 * reads its values. A lesson running right now blinks, and tapping a lesson opens the subject
 * summary.
 */
package deluxe.timetable.main.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import deluxe.core.Constants;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.entity.lesson.LessonDay;
import deluxe.timetable.main.entity.subject.SubjectEditActivity;
import deluxe.timetable.main.entity.subject.SubjectSummaryActivity;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimetableView extends RelativeLayout {
	
	private static final String LOG_TAG = "TimetableView";
	
	private TimetableBackgroundView backgroundView;
	
	private TimetableConfiguration settings;
	
	private Activity mActivity;

	public TimetableView(Activity activity, List<LessonDay> lessonDays) {
		super(activity);
		mActivity = activity;
		settings = new TimetableConfiguration(getContext());
		
		ArrayList<Lesson> lessons = new ArrayList<Lesson>();
		ArrayList<Holiday> holidays = new ArrayList<Holiday>();
		for (LessonDay ld : lessonDays) {
			if (ld.isHoliday()) {
				// A holiday shared by several lesson days is passed to the background view only
				// once.
				if (!holidays.contains(ld.getHoliday()))
					holidays.add(ld.getHoliday());	
			} else {
				lessons.addAll(ld.getLessons());
			}
		}
		
		// The range starts inverted (20:00 start, 06:00 end), so lessons widen it: a lesson
		// starting before 20:00 moves the start earlier, and one ending after 06:00 moves the end
		// later.
		int startTime = 20 * Constants.ONE_HOUR_IN_MINUTES;
		int endTime = 6 * Constants.ONE_HOUR_IN_MINUTES;
		for (Lesson l : lessons) {
			Log.d(LOG_TAG, "name" +l.getSubject().getName());
			startTime = Math.min(startTime, l.getStartTime());
			endTime = Math.max(endTime, l.getEndTime());
		}
		
		// Five weekday columns plus one for each enabled weekend day, giving 5 to 7.
		int days = 5;
		if (settings.isSaturdayEnabled())
			days++;
		if (settings.isSundayEnabled())
			days++;
		
		backgroundView = new TimetableBackgroundView(getContext(), startTime, endTime, days);
		backgroundView.setHolidays(holidays);
		
		addView(backgroundView);
		addLessonsToTimetable(lessons);
	}

	private void addLessonsToTimetable(List<Lesson> lessons) {
		Calendar cal = Calendar.getInstance();
		// Current time in minutes since midnight, the same unit as lesson start and end times.
		int time = cal.get(Calendar.HOUR_OF_DAY) * Constants.ONE_HOUR_IN_MINUTES
				+ cal.get(Calendar.MINUTE);
		
		for (final Lesson l : lessons) {
			LessonView lv = new LessonView(getContext(), l);
			
			// Matches Calendar's DAY_OF_WEEK against the lesson's day id. The strict comparisons
			// leave a lesson still at its exact start or end minute.
			if (cal.get(Calendar.DAY_OF_WEEK) == l.getDayId()
					&& l.getStartTime() < time && l.getEndTime() > time) {
				lv.setAnimation(getBlinkAnimation());
			}
			
			lv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent subjectOverview = new Intent(getContext(), SubjectSummaryActivity.class);
					subjectOverview.putExtra(SubjectEditActivity.KEY_SUBJECT_ID, l.getSubjectId());
					mActivity.startActivityForResult(subjectOverview, -1);
				}
			});
			
			// Long presses on a lesson reach the activity's context-menu handling.
			mActivity.registerForContextMenu(lv);
			addView(lv);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		Log.i(LOG_TAG, "onLayout");
		
		int timeOffset = backgroundView.getStartTime();
		
		int count = getChildCount();		        
        for(int i=0; i<count; i++)
        {
            View v = getChildAt(i);
            if (v instanceof LessonView) {
            	LessonView lv = (LessonView) v;
            	int day = backgroundView.getColumn(lv.getDay());
            	// The one-pixel inset on each side keeps lessons off the column borders.
            	int left = backgroundView.getLeftOffset(day) + 1;
            	int right = backgroundView.getLeftOffset(day+1) - 1;
            	
            	ArrayList<LessonView> overlapsWith = new ArrayList<LessonView>();
            	// Each lesson is compared only with children before it, so later lessons reshape
            	// earlier ones.
            	for (int j=0; j<i; j++) {
            		View otherView = getChildAt(j);
            		if (otherView instanceof LessonView) {
            			LessonView otherLessonView = (LessonView)otherView;
            			if (otherLessonView.getLesson().getDayId() != lv.getLesson().getDayId()) {
            				Log.d(LOG_TAG, "lesson 1: "+lv.getLesson().getDayId());
            				Log.d(LOG_TAG, "lesson 2: "+otherLessonView.getLesson().getDayId());
            				continue;
            			}
            			if (lv.overlaps(otherLessonView)) {
            				overlapsWith.add(otherLessonView);
            			}
            		}
            	}
            	
            	if (0 < overlapsWith.size()) {
            		// Example: left 1 and right 101 with two earlier overlaps gives width 100/3 =
            		// 33. The earlier lessons go to 1–34 and 34–67, and this lesson takes 68–101.
            		int width = (right - left) / (overlapsWith.size() + 1);
            		
            		int iw = 0;
            		for (LessonView view : overlapsWith) {
            			int viewLeft = left + iw * width;
            			// Earlier views keep their vertical position; only their horizontal span
            			// changes.
            			view.layout(viewLeft, view.getTop(), viewLeft+width, view.getBottom());
            			iw++;
            		}
            		
            		// The current lesson keeps the right edge and takes the last slice.
            		left = right - width;
            	}
            	
            	// Minutes after the grid's start time, scaled by the stretching factor into dip.
            	float yOffset = (lv.getLesson().getStartTime() - timeOffset) * settings.getStretchingFactor();
            	
            	int top = dipToPixel(yOffset) + backgroundView.getTopOffset();
            	// Reuses the view's current height and moves only its top.
            	int bottom = top + lv.getHeight();

            	lv.layout(left, top, right, bottom);
            }
        }
	}
	
	public int dipToPixel(float dip) {
		final Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales the dip value by the display density, rounded to whole pixels.
		float heightInDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
		return Math.round(heightInDip);
	}
	
	private Animation getBlinkAnimation() {
		// Fades from 40% to full opacity over 500 ms, reversing endlessly.
		Animation blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
		blinkAnimation.setDuration(500);
		blinkAnimation.setStartOffset(50);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		return blinkAnimation;
	}

}

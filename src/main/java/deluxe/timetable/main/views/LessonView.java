package deluxe.timetable.main.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.TextView;

import deluxe.core.ColorDeluxe;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.main.settings.TimetableConfiguration;

/**
 * One lesson of the week view: a block in the subject's colour, as high as the lesson lasts
 * (minutes times the stretching factor, in dp), showing the subject and the fields the show.*
 * settings turn on. It uses only the relations the lesson has cached or can load, never its
 * timetable, so the detached sample lesson of the display setup shows too.
 */
public class LessonView extends TextView {

	private final Lesson lesson;
	private final TimetableConfiguration settings;

	public LessonView(Context context, Lesson lesson) {
		super(context);
		this.lesson = lesson;
		settings = new TimetableConfiguration(context);

		ColorDeluxe color = lesson.getSubject() != null ? lesson.getSubject().getColor() : new ColorDeluxe(0xFFCCCCCC);
		setBackgroundColor(color.getInt());
		setTextColor(color.getForegroundColor());
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setText(buildText());
	}

	private String buildText() {
		StringBuilder text = new StringBuilder();
		if (lesson.getSubject() != null) {
			text.append(lesson.getSubject().getShortName());
		}
		if (settings.isFromEnabled()) {
			text.append('\n').append(lesson.getStartTimeString());
		}
		if (settings.isTypeEnabled() && lesson.getLessonType() != null) {
			text.append('\n').append(lesson.getLessonType().getName());
		}
		if (settings.isLocationEnabled() && lesson.getLocation() != null) {
			text.append('\n').append(lesson.getLocation().getName());
		}
		if (settings.isTeacherEnabled() && lesson.getTeacher() != null) {
			text.append('\n').append(lesson.getTeacher().getName());
		}
		if (settings.isToEnabled()) {
			text.append('\n').append(lesson.getEndTimeString());
		}
		return text.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float heightInDip = (lesson.getEndTime() - lesson.getStartTime()) * settings.getStretchingFactor();
		int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDip,
				getResources().getDisplayMetrics()));
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public Lesson getLesson() {
		return lesson;
	}

	/**
	 * @return the lesson's weekday in Calendar numbering (Sunday is 1)
	 */
	public int getDay() {
		return lesson.getDayId();
	}

	/**
	 * True when both lessons are on the same day and their times intersect.
	 */
	public boolean overlaps(LessonView other) {
		Lesson o = other.getLesson();
		return lesson.getDayId() == o.getDayId() && lesson.getStartTime() < o.getEndTime()
				&& o.getStartTime() < lesson.getEndTime();
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		LessonViewContextInfo info = new LessonViewContextInfo();
		info.lesson = lesson;
		return info;
	}

	/**
	 * Hands the lesson of a long-pressed view to the context menu.
	 */
	public static class LessonViewContextInfo implements ContextMenu.ContextMenuInfo {
		public Lesson lesson;
	}
}

/*
 * Rebuilds an exported schedule from JSON. parseMSO reads the settings object first, then the
 * timetables, tasks and holidays arrays, and puts each result into a MainSerializationObject.
 * Every JSON key is looked up through the shared tags field, so parseSettings, which may replace
 * it, has to run before the other sections. Timetables break down into lessons and exams, and
 * those into subjects, teachers, locations, types and groups. Each of these starts with parseSuper
 * for the common globalId, id and name. A failed required field drops only that item or section,
 * while a missing optional field is skipped or given a default.
 */
package deluxe.core.jsonparser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ArrayAdapter;

import deluxe.core.Constants;
import deluxe.core.Useful;
import deluxe.core.dbmanager.ExamManager;
import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.core.dbmanager.LessonManager;
import deluxe.core.dbmanager.SubjectManager;
import deluxe.core.dbmanager.TaskManager;
import deluxe.timetable.database.Exam;
import deluxe.timetable.database.ExamGroup;
import deluxe.timetable.database.ExamType;
import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Lesson;
import deluxe.timetable.database.LessonType;
import deluxe.timetable.database.Location;
import deluxe.timetable.database.Subject;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Teacher;
import deluxe.timetable.database.Timetable;
import deluxe.timetable.main.settings.TimetableConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a JSONObject as input and converts it into timetables, tasks, holidays and settings.
 */
@SuppressWarnings("unused")
public class JSONParser {

    /**
     * Supplies the default lesson length when a timetable carries no defaultLength.
     */
    private TimetableConfiguration mSettings;
    protected static final String TAG = "JSON Parser";
    /**
     * Maps each ParseTags constant to the JSON key string; every field lookup in this class goes
     * through it.
     */
    protected Tags tags;
    protected Context mActivity;

    public JSONParser(final Context activity, final ArrayAdapter<String> adapter) {
        this.mActivity = activity;
        // Tags exist before any parsing, so lookups work even when the settings object is absent
        // and parseSettings never runs.
        tags = new Tags202();
        mSettings = new TimetableConfiguration(activity);
    }


    /**
     * Sections are parsed independently. When one fails, a warning is logged and that field of the
     * result stays unset, while the remaining sections are still read.
     */
    public MainSerializationObject parseMSO(JSONObject jMso) {

        MainSerializationObject mso = new MainSerializationObject();

        try {
            // Settings come first because parseSettings reassigns tags, which every later section
            // reads.
            String tag = tags.get(Tags.ParseTags.settings);
            JSONObject jSettings = jMso.getJSONObject(tag);
            SettingsStore ss = parseSettings(jSettings);
            mso.setSettings(ss);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'settigs' !");
        }

        parseTimetables(jMso,mso);

        parseTasks(jMso,mso);

        parseHolidays(jMso,mso);

        return mso;


    }

    /**
     * Items for which parseHoliday returns null are skipped. An array element that is not an
     * object makes getJSONObject throw, which abandons the whole section, so setHolidays is never
     * called.
     */
    public void parseHolidays(JSONObject jMso, MainSerializationObject mso) {
        try {
            String tag = tags.get(Tags.ParseTags.holidays);
            JSONArray jHolidays = jMso.getJSONArray(tag);
            Collection<Holiday> holidays = new ArrayList<Holiday>(jHolidays.length());
            for (int i = 0;i < jHolidays.length();i++) {
                Holiday h = parseHoliday(jHolidays.getJSONObject(i));
                if (h != null) {
                    holidays.add(h);
                }
            }
            mso.setHolidays(holidays);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'holidays' !");
        }
    }

    /**
     * Returns null unless globalId, microTimeFrom and microTimeTo can all be read. The times are
     * stored exactly as given, with no unit conversion.
     */
    protected Holiday parseHoliday(JSONObject jHoliday) {
        Holiday h = new Holiday();

        try {
            parseSuper(jHoliday,h);

            h.setMicroTimeFrom(jHoliday.getLong(tags.get(Tags.ParseTags.microTimeFrom)));
            h.setMicroTimeTo(jHoliday.getLong(tags.get(Tags.ParseTags.microTimeTo)));

        } catch (JSONException e) {
            h = null;
        }
        return h;
    }

    /**
     * Follows the same pattern as parseHolidays: null items are skipped, and a non-object element
     * aborts the section without calling setTasks.
     */
    private void parseTasks(JSONObject jMso, MainSerializationObject mso) {
        try {
            String tag = tags.get(Tags.ParseTags.tasks);
            JSONArray jTasks = jMso.getJSONArray(tag);
            Collection<Task> tasks = new ArrayList<Task>(jTasks.length());
            for (int i = 0;i < jTasks.length();i++) {
                Task t = parseTask(jTasks.getJSONObject(i));
                if (t != null) {
                    tasks.add(t);
                }
            }
            mso.setTasks(tasks);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'tasks' !");
        }
    }

    /**
     * The task is created for the active timetable from the configuration, not from any id in the
     * JSON. Only a readable globalId and isDone are required; everything after the first catch is
     * optional.
     */
    private Task parseTask(JSONObject jTask) {
        TaskManager tm = new TaskManager(mActivity);

        TimetableConfiguration settings = new TimetableConfiguration(mActivity);
        Task t = tm.createNewTask(settings.getActiveTimetableID());
        try {
            parseSuper(jTask,t);

            t.setIsDone(jTask.getBoolean(tags.get(Tags.ParseTags.isDone)));

        } catch (JSONException e) {
            return null;
        }

        // A missing description leaves whatever createNewTask gave the task.
        try {
            t.setDescription(jTask.getString(tags.get(Tags.ParseTags.description)));
        } catch (JSONException e) {
        }

        // A missing or non-numeric priority becomes 0.
        try {
            t.setPriority(jTask.getInt(tags.get(Tags.ParseTags.priority)));
        } catch (JSONException e) {
            t.setPriority(0);
        }

        // Without dueUntil, the task becomes due at the moment of parsing.
        try {
            t.setDueUntil(jTask.getLong(tags.get(Tags.ParseTags.dueUntil)));
        } catch (JSONException e) {
            t.setDueUntil(new GregorianCalendar().getTimeInMillis());
        }

        // parseSubject throws when the subject has no readable globalId. Here that only leaves the
        // subject unattached, whereas lessons and exams are rejected in the same case.
        try {

            Subject s = parseSubject(jTask.getJSONObject(tags.get(Tags.ParseTags.subject)));
            t.setSubject(s);
        } catch (JSONException e) {
        }

        return t;
    }

    /**
     * Follows the same skip-null, abort-on-non-object pattern as the other list sections.
     */
    private void parseTimetables(JSONObject jMso,MainSerializationObject mso) {
        try {

            String tag = tags.get(Tags.ParseTags.timetables);
            JSONArray jTimetables = jMso.getJSONArray(tag);
            Collection<Timetable> timetables = new ArrayList<Timetable>(jTimetables.length());
            for (int i = 0;i < jTimetables.length();i++) {
                Timetable t = parseTimetable(jTimetables.getJSONObject(i));
                if (t != null) {
                    timetables.add(t);
                }
            }
            mso.setTimetables(timetables);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'timetables' !");
        }
    }

    /**
     * Only the globalId is required. Length, validity, lessons and exams each fall back or are
     * skipped on their own.
     */
    protected Timetable parseTimetable(JSONObject jTimetable) {
        Timetable t = new Timetable();

        try {

            parseSuper(jTimetable,t);
        } catch (JSONException e) {
            return null;
        }

        // A missing defaultLength falls back to the configured default lesson length.
        try {

            t.setDefaultLength(jTimetable.getInt(tags.get(Tags.ParseTags.defaultLength)));
        } catch (JSONException e) {

            t.setDefaultLength(mSettings.getDefaultLessonLength());

        }

        // Both bounds are read before either is set, so if one is missing neither is applied.
        // Values up to Integer.MAX_VALUE are treated as seconds and multiplied by
        // Constants.ONE_SECOND_IN_MILLIS, and larger values as milliseconds. For example,
        // 1400000000 is multiplied, while 1400000000000 is kept as is.
        try {

            long from = jTimetable.getLong(tags.get(Tags.ParseTags.validFrom));
            long to = jTimetable.getLong(tags.get(Tags.ParseTags.validUntil));
            if (from > Integer.MAX_VALUE) {
                t.setValidFrom(from);
            } else {
                t.setValidFrom(from * Constants.ONE_SECOND_IN_MILLIS);
            }
            if (to > Integer.MAX_VALUE) {
                t.setValidUntil(to);
            } else {
                t.setValidUntil(to * Constants.ONE_SECOND_IN_MILLIS);
            }


        } catch (JSONException e) {
        }

        // Lessons and exams fill separate lists, so a failure in one leaves the other unaffected.
        parseLessons(jTimetable,t);

        parseExams(jTimetable,t);

        return t;
    }

    /**
     * initExamList runs only after every element has been read. A non-object element therefore
     * aborts before it, and the timetable's exam list is left untouched.
     */
    private void parseExams(JSONObject jTimetable, Timetable t) {
        try {
            String tag = tags.get(Tags.ParseTags.examList);
            JSONArray jExams = jTimetable.getJSONArray(tag);
            Collection<Exam> exams = new ArrayList<Exam>(jExams.length());
            for (int i = 0;i < jExams.length();i++) {
                Exam e = parseExam(jExams.getJSONObject(i));
                if (e != null) {
                    exams.add(e);
                }
            }
            t.initExamList();
            t.getExamList().addAll(exams);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'examList' !");
        }
    }

    /**
     * Returns null when globalId, timetableId, subjectId or a subject with a readable globalId is
     * missing. The exam starts out tied to the active timetable, and then the JSON timetableId
     * overwrites that.
     */
    protected Exam parseExam(JSONObject jExam) {
        ExamManager em = new ExamManager(mActivity);
        TimetableConfiguration settings = new TimetableConfiguration(mActivity);
        Exam ex = em.createNewExam(settings.getActiveTimetableID());

        try {
            parseSuper(jExam,ex);

            ex.setTimetableId(jExam.getLong(tags.get(Tags.ParseTags.timetableId)));
            ex.setSubjectId(jExam.getLong(tags.get(Tags.ParseTags.subjectId)));
            ex.setSubject(parseSubject(jExam.getJSONObject(tags.get(Tags.ParseTags.subject))));
        } catch (JSONException e) {
            return null;
        }

        try {
            ex.setTimeMillis(jExam.getLong(tags.get(Tags.ParseTags.timeMilis)));
        } catch (JSONException e) {
        }

        // typeId is set before the nested examType is read. If only the examType object is
        // missing, the id stays set but no type is attached.
        try {
            ex.setTypeId(jExam.getLong(tags.get(Tags.ParseTags.typeId)));
            ex.setExamType(parseExamType(jExam.getJSONObject(tags.get(Tags.ParseTags.examType))));
        } catch (JSONException e) {

        }

        try {
            ExamGroup eg = parseExamGroup(jExam.getJSONObject(tags.get(Tags.ParseTags.examGroup)));
            ex.setExamGroup(eg);
        } catch (JSONException e) {
        }


        try {
            ex.setGrade((float)jExam.getDouble(tags.get(Tags.ParseTags.grade)));
        } catch (JSONException e) {
        }

        try {
            ex.setNote(jExam.getString(tags.get(Tags.ParseTags.note)));
        } catch (JSONException e) {
        }

        // A missing weight counts as 1.0.
        try {
            ex.setWeight((float) jExam.getDouble(tags.get(Tags.ParseTags.weight)));
        } catch (JSONException e) {
            ex.setWeight(1.0f);
        }

        // Without an explicit passed flag, any grade above zero counts as passed. A grade of 2.5
        // gives true; 0 gives false.
        try {
            ex.setPassed(jExam.getBoolean(tags.get(Tags.ParseTags.passed)));
        } catch (JSONException e) {
            if (ex.getGrade() > 0.0f) {ex.setPassed(true);} else {ex.setPassed(false);}
        }

        return ex;
    }

    /**
     * Returns null only when parseSuper throws, which happens only when the globalId cannot be
     * read.
     */
    protected ExamGroup parseExamGroup(JSONObject jExamGroup) {
        ExamGroup eg = new ExamGroup();
        try {
            parseSuper(jExamGroup,eg);

        } catch (JSONException e) {
            e.printStackTrace();
            eg = null;
        }
        return eg;
    }

    protected ExamType parseExamType(JSONObject jExamType) {
        ExamType et = new ExamType();
        // Preset to -1, the same value parseSuper assigns when an entity's id is still null after
        // reading.
        et.setId(-1L);
        try {
            parseSuper(jExamType,et);

        } catch (JSONException e) {
            e.printStackTrace();
            et = null;
        }
        return et;
    }

    /**
     * Same order as parseExams: lessons are collected first, and initLessonList plus addAll run
     * only if the whole array was read.
     */
    private void parseLessons(JSONObject jTimetable,Timetable t) {
        try {
            String tag = tags.get(Tags.ParseTags.lessonList);
            JSONArray jLessons = jTimetable.getJSONArray(tag);
            Collection<Lesson> lessons = new ArrayList<Lesson>(jLessons.length());
            for (int i = 0;i < jLessons.length();i++) {
                Lesson l = parseLesson(jLessons.getJSONObject(i));
                if (l != null) {

                    lessons.add(l);
                }
            }
            t.initLessonList();
            t.getLessonList().addAll(lessons);
        } catch (JSONException e) {
            Log.w(TAG, "Fault on parsing 'lessonList' !");
        }
    }

    /**
     * Required and optional fields split the same way as in parseExam. The lesson comes from
     * createNewLesson, without any timetable id until the JSON supplies one.
     */
    private Lesson parseLesson(JSONObject jLesson) {

        LessonManager lm = new LessonManager(mActivity);
        Lesson l = lm.createNewLesson();
        try {
            parseSuper(jLesson,l);

            l.setTimetableId(jLesson.getLong(tags.get(Tags.ParseTags.timetableId)));
            l.setSubjectId(jLesson.getLong(tags.get(Tags.ParseTags.subjectId)));
            l.setSubject(parseSubject(jLesson.getJSONObject(tags.get(Tags.ParseTags.subject))));
        } catch (JSONException e) {
            return null;
        }

        // Day, start, end, validity, week and note are each optional. A missing one leaves the
        // value createNewLesson set.
        try {
            l.setDayId(jLesson.getInt(tags.get(Tags.ParseTags.dayId)));
        } catch (JSONException e) {
        }
        try {
            l.setStartTime(jLesson.getInt(tags.get(Tags.ParseTags.startTime)));
        } catch (JSONException e) {
        }

        try {
            l.setEndTime(jLesson.getInt(tags.get(Tags.ParseTags.endTime)));
        } catch (JSONException e) {
        }

        try {
            l.setValidFrom(jLesson.getLong(tags.get(Tags.ParseTags.validFrom)));
        } catch (JSONException e) {
        }

        try {
            l.setValidTo(jLesson.getLong(tags.get(Tags.ParseTags.validTo)));
        } catch (JSONException e) {
        }


        try {
            l.setWeekId(jLesson.getInt(tags.get(Tags.ParseTags.weekId)));
        } catch (JSONException e) {
        }


        try {
            l.setNote(jLesson.getString(tags.get(Tags.ParseTags.note)));
        } catch (JSONException e) {
        }

        // Each id is assigned before its nested object is read. When only the object is missing,
        // the id stays but no teacher, location or type is attached.
        try {
            l.setTeacherId(jLesson.getLong(tags.get(Tags.ParseTags.teacherId)));
            l.setTeacher(parseTeacher(jLesson.getJSONObject(tags.get(Tags.ParseTags.teacher))));
        } catch (JSONException e) {
        }

        try {
            l.setLocationId(jLesson.getLong(tags.get(Tags.ParseTags.locationId)));
            l.setLocation(parseLocation(jLesson.getJSONObject(tags.get(Tags.ParseTags.location))));
        } catch (JSONException e) {
        }

        try {
            l.setTypeId(jLesson.getLong(tags.get(Tags.ParseTags.typeId)));
            l.setLessonType(parseLessonType(jLesson.getJSONObject(tags.get(Tags.ParseTags.lessonType))));
        } catch (JSONException e) {
        }


        return l;

    }

    protected LessonType parseLessonType(JSONObject jLessonType) {
        LessonType l = new LessonType();
        try {
            parseSuper(jLessonType,l);

        } catch (JSONException e) {
            e.printStackTrace();
            l = null;
        }
        return l;
    }

    protected Location parseLocation(JSONObject jLocation) {
        Location l = new Location();
        try {
            parseSuper(jLocation,l);

        } catch (JSONException e) {
            e.printStackTrace();
            l = null;
        }
        return l;
    }

    protected Teacher parseTeacher(JSONObject jTeacher) {
        Teacher t = new Teacher();
        try {
            parseSuper(jTeacher,t);

        } catch (JSONException e) {
            e.printStackTrace();
            t = null;
        }


        // The mail is read only for a teacher that parseSuper accepted, so a rejected teacher
        // stays null.
        if (t != null) {
            try {
                t.setMail(jTeacher.getString(tags.get(Tags.ParseTags.mail)));


            } catch (JSONException e) {
            }
        }
        return t;
    }

    /**
     * Every setting is read in its own try block, so one missing or mistyped value skips just that
     * setting.
     */
    private SettingsStore parseSettings(JSONObject jSettings) {
        SettingsStore ss = new SettingsStore(new TimetableConfiguration(mActivity));

        // The version comes from the JSON or, failing that, from the installed package's
        // versionCode. If the package cannot be found, no version is set. Every branch ends with
        // tags set to a new Tags202, which all later lookups use.
        try {
            ss.setVersionNr(jSettings.getInt(tags.get(Tags.ParseTags.versionnr)));
            tags = new Tags202();
        } catch (JSONException e) {

            try {
                PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                int versionNumber = pinfo.versionCode;

                ss.setVersionNr(versionNumber);
                tags = new Tags202();
            } catch (PackageManager.NameNotFoundException e1) {
                tags = new Tags202();
            }
        }

        try {
            ss.setAbEnabled(jSettings.getBoolean(tags.get(Tags.ParseTags.ab_enabled)));
        } catch (JSONException e) {
        }
        try {
            ss.setaIsEven(jSettings.getBoolean(tags.get(Tags.ParseTags.a_is_even)));
        } catch (JSONException e) {
        }
        try {
            ss.setAutoMuteEnabled(jSettings.getBoolean(tags.get(Tags.ParseTags.auto_mute_enabled)));
        } catch (JSONException e) {
        }
        try {
            ss.setCreationDate(jSettings.getLong(tags.get(Tags.ParseTags.creation_date)));
        } catch (JSONException e) {
        }

        // Lesson length, screenshot format, widget exam limit, time factor and refresh time are
        // read as strings, not numbers.
        try {
            ss.setDuration(jSettings.getString(tags.get(Tags.ParseTags.settings_lesson_length)));
        } catch (JSONException e) {
        }

        try {
            ss.setFitTimetableToScreen(jSettings.getBoolean(tags.get(Tags.ParseTags.fit_timetable_to_screen)));
        } catch (JSONException e) {
        }

        try {
            ss.setFormat(jSettings.getString(tags.get(Tags.ParseTags.screenshot_format)));
        } catch (JSONException e) {
        }

        try {
            ss.setMaxExams(jSettings.getString(tags.get(Tags.ParseTags.widget_max_exams)));
        } catch (JSONException e) {
        }

        try {
            ss.setSaturday(jSettings.getBoolean(tags.get(Tags.ParseTags.saturday)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowBreaks(jSettings.getBoolean(tags.get(Tags.ParseTags.show_breaks)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowEnd(jSettings.getBoolean(tags.get(Tags.ParseTags.show_end)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowFirstColumn(jSettings.getBoolean(tags.get(Tags.ParseTags.showfirstcolumn)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowLocation(jSettings.getBoolean(tags.get(Tags.ParseTags.widget_show_location)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowRoom(jSettings.getBoolean(tags.get(Tags.ParseTags.show_room)));
        } catch (JSONException e) {
        }

        try {
            ss.setShowStart(jSettings.getBoolean(tags.get(Tags.ParseTags.show_start)));
        } catch (JSONException e) {
        }

        try {
            ss.setStatus(jSettings.getInt(tags.get(Tags.ParseTags.userstatus)));
        } catch (JSONException e) {
        }

        try {
            ss.setSunday(jSettings.getBoolean(tags.get(Tags.ParseTags.sunday)));
        } catch (JSONException e) {
        }

        try {
            ss.setTimefactor(jSettings.getString(tags.get(Tags.ParseTags.timefactor)));
        } catch (JSONException e) {
        }

        try {
            ss.setUseShortNames(jSettings.getBoolean(tags.get(Tags.ParseTags.use_short_names)));
        } catch (JSONException e) {
        }

        try {
            ss.setVibrate(jSettings.getBoolean(tags.get(Tags.ParseTags.enable_vibrate)));
        } catch (JSONException e) {
        }

        try {
            ss.setWidgetRefresh(jSettings.getString(tags.get(Tags.ParseTags.widget_refresh_time)));
        } catch (JSONException e) {
        }
        return ss;
    }

    /**
     * Throws only when parseSuper cannot read the globalId, leaving the caller to decide whether
     * that rejects its own item. Each call creates a fresh subject through createNewSubject.
     */
    protected Subject parseSubject(JSONObject jSubject) throws JSONException {
        SubjectManager sm = new SubjectManager(mActivity);
        Subject s = sm.createNewSubject();
        parseSuper(jSubject,s);
        try {
            // A missing color gets a random color without alpha, so importing the same data twice
            // can colour the subject differently.
            s.setColor(jSubject.getInt(tags.get(Tags.ParseTags.color)));
        } catch (JSONException e) {
            s.setColor(Useful.getRandomColorWithoutAlpha());
        }
        try {
            s.setShortName(jSubject.getString(tags.get(Tags.ParseTags.shortName)));
        } catch (JSONException e) {
        }
        try {
            s.setTeacherID(jSubject.getLong(tags.get(Tags.ParseTags.teacherID)));
        } catch (JSONException e) {
        }
        try {
            s.setNote(jSubject.getString(tags.get(Tags.ParseTags.note)));
        } catch (JSONException e) {
        }

        try {

            s.setUrl(jSubject.getString(tags.get(Tags.ParseTags.url)));
        } catch (JSONException e) {
        }
        return s;
    }


    /**
     * Throws only when the globalId cannot be read; the id and name are handled inside.
     */
    protected void parseSuper(JSONObject jEntity, IScheduleEntity entity) throws JSONException {

        entity.setGlobalId(jEntity.getString(tags.get(Tags.ParseTags.globalId)));
        // The numeric id is read only when the id and globalId keys differ, ignoring case. If a
        // tag set maps both to one key, the id is never parsed as a number from it.
        if (!tags.get(Tags.ParseTags.globalId).equalsIgnoreCase(tags.get(Tags.ParseTags.id))) {
            try {
                entity.setId(jEntity.getLong(tags.get(Tags.ParseTags.id)));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        // An id that is still null becomes -1, which SerializationStore.saveToDatabase treats as a
        // subject not to save.
        if (entity.getId() == null) { entity.setId(-1L); }

        try {
            entity.setName(jEntity.getString(tags.get(Tags.ParseTags.name)));
        } catch (JSONException e) {
            entity.setName("unknown");
        }
    }
}

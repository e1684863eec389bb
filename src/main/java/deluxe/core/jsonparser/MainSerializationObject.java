/*
 * Holds the result of one parse: the settings plus collections of timetables, holidays and tasks,
 * with Gson key names given by the annotations. Each field is null until its setter runs, and
 * JSONParser.parseMSO skips the setter for any section it fails to read.
 */
package deluxe.core.jsonparser;

import com.google.gson.annotations.SerializedName;

import deluxe.timetable.database.Holiday;
import deluxe.timetable.database.Task;
import deluxe.timetable.database.Timetable;

import java.util.Collection;

public class MainSerializationObject {

    @SerializedName("settings")
    private SettingsStore settings = null;

    @SerializedName("timetables")
    private Collection<Timetable> timetables = null;

    @SerializedName("holidays")
    private Collection<Holiday> holidays = null;

    /**
     * Named task in the field but serialized under the key tasks.
     */
    @SerializedName("tasks")
    private Collection<Task> task = null;

    public SettingsStore getSettings() {
        return settings;
    }

    public void setSettings(SettingsStore settings) {
        this.settings = settings;
    }

    public Collection<Timetable> getTimetables() {
        return timetables;
    }

    public void setTimetables(Collection<Timetable> timetables) {
        this.timetables = timetables;
    }

    public Collection<Holiday> getHolidays() {
        return holidays;
    }

    public void setHolidays(Collection<Holiday> holidays) {
        this.holidays = holidays;
    }

    public Collection<Task> getTasks() {
        return task;
    }

    public void setTasks(Collection<Task> task) {
        this.task = task;
    }


    /**
     * Sums the three collection sizes. All three must have been set, since a null collection
     * throws NullPointerException here.
     */
    public int size() {
        return getTimetables().size() + getHolidays().size() + getTasks().size();
    }

}

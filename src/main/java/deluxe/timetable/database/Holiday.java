/*
 * Holds a named holiday period that Gson maps from JSON fields and Android can pass between
 * components as a Parcelable. Its from and to times are stored as longs and turned into Calendars
 * set to midnight, which isHoliday and getLength use to test dates and count days.
 */
package deluxe.timetable.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import deluxe.core.dbmanager.IScheduleEntity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Holiday implements IScheduleEntity, Parcelable 
{
	@SerializedName("local_id")
	private Long id;
	
	@Expose
    @SerializedName("id")
    private String GlobalId;
	
	@Expose
	@SerializedName("school_id")
    private String schoolID;
    
	@Expose
	@SerializedName("name")
    private String Name;
    
	@Expose
	@SerializedName("valid_from")
    private long MicroTimeFrom;
    
	@Expose
	@SerializedName("valid_to")
    private long MicroTimeTo;
    
	@Expose
	@SerializedName("public")
    private boolean isPublic = false;

    /**
     * Private caches replaced on each getFrom or getTo call; nothing else in the class reads them.
     */
    private Calendar from;
    private Calendar to;
    
    public Holiday() { }

    public Holiday(Parcel source)
    {
    	// Reads in the order writeToParcel writes: id, GlobalId, Name, from, to. schoolID and
    	// isPublic are not parcelled and come back as null and false.
    	id = source.readLong();
    	GlobalId = source.readString();
    	Name = source.readString();
    	MicroTimeFrom = source.readLong();
    	MicroTimeTo = source.readLong();
    }
    
    public Holiday(Long id) {
        this.id = id;
    }

    public Holiday(Long id, String GlobalId, String Name, long MicroTimeFrom, long MicroTimeTo) {
        this.id = id;
        this.GlobalId = GlobalId;
        this.Name = Name;
        this.MicroTimeFrom = MicroTimeFrom;
        this.MicroTimeTo = MicroTimeTo;
    }

    @Override
	public Long getId() {
        return id;
    }

    @Override
	public void setId(Long id) {
        this.id = id;
    }

    @Override
	public String getGlobalId() {
        return GlobalId;
    }

    @Override
	public void setGlobalId(String GlobalId) {
        this.GlobalId = GlobalId;
    }

    @Override
	public String getName() {
        return Name;
    }

    @Override
	public void setName(String Name) {
        this.Name = Name;
    }

    public long getMicroTimeFrom() {
        return MicroTimeFrom;
    }

    public void setMicroTimeFrom(long MicroTimeFrom) {
        this.MicroTimeFrom = MicroTimeFrom;
    }

    public long getMicroTimeTo() {
        return MicroTimeTo;
    }

    public void setMicroTimeTo(long MicroTimeTo) {
        this.MicroTimeTo = MicroTimeTo;
    }

    public Calendar getFrom()
    {
    	from = Calendar.getInstance();
    	// The stored value is taken as milliseconds, and the time of day is cleared so that only
    	// whole dates compare.
    	from.setTimeInMillis(getMicroTimeFrom());
    	setMidnight(from);
    	return from;
    }
    
    public Calendar getTo()
    {
    	to = Calendar.getInstance();
    	to.setTimeInMillis(getMicroTimeTo());
    	setMidnight(to);
    	return to;
    }
    
    /**
     * Get the number of holiday days, counting both the first and the last day.
     */
    public long getLength()
    {
    	// Starting at 1 counts both ends: the 1st to the 3rd steps twice and gives 3; equal dates,
    	// or a to date before from, give 1.
    	long daysBetween = 1;
    	Calendar countDate = getFrom();
    	Calendar toDate = getTo();
    	
    	while(countDate.before(toDate))
    	{
    		countDate.add(Calendar.DAY_OF_MONTH, 1);
    		daysBetween++;
    	}
    	
    	return daysBetween;
    }
    
    @Override
    public String toString() {
    	return getName();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id is written as -1 and also stored in this object's field, so both this holiday
		// and the one read back have id -1 instead of null.
		if(id == null)
			id = -1l;
		dest.writeLong(id);
		dest.writeString(GlobalId);
		dest.writeString(Name);
		dest.writeLong(MicroTimeFrom);
		dest.writeLong(MicroTimeTo);
	}
	
	/**
	 * Check if a calendar date is inside a holiday
	 */
	public boolean isHoliday(Calendar date)
	{
		// Both ends are inclusive, but the given date keeps its time of day, so midnight on the
		// last day counts while noon on that day does not.
		return date.compareTo(getFrom()) >= 0 && date.compareTo(getTo()) <= 0;
	}
	
	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Creator<Holiday> CREATOR = new Creator<Holiday>() 
	{
		@Override
		public Holiday[] newArray(int size) {
			return new Holiday[size];
		}
		
		@Override
		public Holiday createFromParcel(Parcel source) {
			return new Holiday(source);
		}
	};

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	/**
	 * A helper to remove time information from a calendar.
	 */
	public static void setMidnight(Calendar cal)
	{
		// Changes the given calendar in place; its date is kept.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Always throws.
		throw new JSONException("not imlpemented");
	}
	
	
}

/*
 * School entity whose fields carry Gson `@SerializedName` keys, such as "postal_code" and
 * "public_holidays", so it can be filled from JSON. It is also `Parcelable`, so it can be passed
 * between Android components. `writeToParcel` and the `Parcel` constructor must read and write the
 * fields in the same order: city, postal code, global id, url, country, state, name, holidays.
 * `getPostalCode` and `getPublicHolidays` replace null fields on first access, so `toString` and
 * callers get an empty value instead of null.
 */
package deluxe.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import deluxe.core.dbmanager.IScheduleEntity;
import deluxe.timetable.database.Holiday;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class School implements IScheduleEntity, Parcelable {
    @SerializedName("city")
    private String city;
    @SerializedName("postal_code")
    private String postalCode;
    @SerializedName("url")
    private URI url;
    @SerializedName("country")
    private String country;
    @SerializedName("state")
    private String state;
    @SerializedName("name")
    private String name;
    @SerializedName("public_holidays")
    private ArrayList<Holiday> publicHolidays;
    private String globalId;

    public School() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        // Stores the replacement, so the field stays non-null from then on.
        if (postalCode == null) {
            postalCode = "";
        }
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public URI getWebsite() {
        return url;
    }

    public void setWebsite(URI website) {
        this.url = website;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<Holiday> getPublicHolidays() {
        if (publicHolidays == null) {
            // Created lazily and returned as the live list, so callers can add holidays through
            // it.
            publicHolidays = new ArrayList<Holiday>();
        }
        return publicHolidays;
    }

    public void setPublicHolidays(ArrayList<Holiday> holidays) {
        this.publicHolidays = holidays;
    }

    public void addPublicHoliday(Holiday publicHoliday) {
        if (publicHolidays == null) {
            publicHolidays = new ArrayList<Holiday>();
        }
        publicHolidays.add(publicHoliday);
    }

    @Override
    public String getGlobalId() {
        return globalId;
    }

    @Override
    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public Long getId() {
        // A school never has a local id: this always returns -1, and `setId` ignores its argument.
        return Long.valueOf(-1);
    }

    @Override
    public void setId(Long id) {
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors, so the result is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        // Writes the raw field, not `getPostalCode`, so a null postal code stays null across the
        // parcel.
        dest.writeString(postalCode);
        dest.writeString(globalId);
        // A null url is written as an empty string, which is read back as null.
        if (url != null) {
            dest.writeString(url.toString());
        } else {
            dest.writeString("");
        }
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(name);
        dest.writeTypedList(publicHolidays);
    }

    /**
     * `Parcelable` requires a static `CREATOR` field so that Android can rebuild schools and
     * arrays of schools from a parcel.
     */
    public static final Parcelable.Creator<School> CREATOR =
            new Parcelable.Creator<School>() {
                public School[] newArray(int size) {
                    return new School[size];
                }

                public School createFromParcel(Parcel in) {
                    return new School(in);
                }
            };

    public School(Parcel in) {
        city = in.readString();
        postalCode = in.readString();
        globalId = in.readString();
        // On a malformed URI the stack trace is printed and `url` stays null. The string has
        // already been read, so the later reads remain aligned.
        try {
            String website = in.readString();
            url = website.length() > 0 ? new URI(website) : null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        country = in.readString();
        state = in.readString();
        name = in.readString();
        // Always starts with a fresh list, so a school read from a parcel has non-null holidays.
        publicHolidays = new ArrayList<Holiday>();
        in.readTypedList(publicHolidays, Holiday.CREATOR);
    }

    @Override
    public String toString() {
        // With name "X", no postal code and city "Y", this gives "X  Y", with two spaces around
        // the empty postal code.
        return getName() + " " + getPostalCode()+" "+getCity();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        throw new JSONException("not imlpemented");
    }
}

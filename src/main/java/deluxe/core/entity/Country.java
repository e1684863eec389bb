/*
 * Holds a country's display name, a FIPS code, two further codes and a list of alternate names,
 * set and read through plain accessors; `toString` falls back to the first alternate name when the
 * name is empty.
 */
package deluxe.core.entity;

import java.util.ArrayList;
import java.util.List;

public class Country {


    private String fipsCode;
    private String name;
    private String ch2Code ;
    private String ch3Code;

    private ArrayList<String> alternateNames;


    public String getCH2Code() {
        return ch2Code;
    }


    public void setCH2Code(String chCode) {
        this.ch2Code = chCode;
    }

    public String getCH3Code() {
        return ch3Code;
    }


    public void setCH3Code(String chCode) {
        this.ch3Code = chCode;
    }


    public Country(String string) {
        super();
        name = string;
    }

    public Country() {
        super();
        // Objects built without a name start as "unknown" rather than null.
        name = "unknown";
    }

    public String getFipsCode() {
        return fipsCode;
    }

    public void setFipsCode(String code) {
        fipsCode = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the stored list itself, so changes made through it change this country; it is null
     * until `setAlternateNames` is called.
     */
    public ArrayList<String> getAlternateNames() {
        return alternateNames;
    }

    @Override
    public String toString() {
        // The fallback assigns to `name`, so once `toString` runs, `getName` also returns the
        // first alternate instead of the empty string.
        if (name.length() == 0 && alternateNames != null && alternateNames.size() > 0)
            name = alternateNames.get(0);
        return name;
    }


    public void setAlternateNames(List<String> names) {
        // Copies the given list, so later changes to the caller's list do not reach this object.
        this.alternateNames = new ArrayList<String>(names);
    }

}

/*
 * A plain bean for one state: its code, its display name and the code of its country, each set
 * through a setter after the no-argument constructor. toString gives only the name, so lists of
 * states show their names.
 */
package deluxe.core.entity;

/**
 * A state (region) of a country; countryCode is the country's char3 code.
 */
public class State {

    private String code;
    private String name;
    private String countryCode;

    public State() {
        super();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return name;
    }

}

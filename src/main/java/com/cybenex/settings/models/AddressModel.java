/*
 * Carries an address through a Parcel field by field: writeToParcel writes the eight values in a
 * fixed order and the Parcel constructor, called by CREATOR, reads them back in that same order.
 * The strings and the two Integer ids may be null on both sides.
 */
package com.cybenex.settings.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A postal address as the address attribute holds it: street, suite, city, zip, state and country (id and name). */
public class AddressModel implements Parcelable {

    private String street;
    private String suite;
    private String city;
    private String zip;
    private Integer stateId;
    private String stateName;
    private Integer countryId;
    private String countryName;

    /**
     * Leaves every field null, for code that fills the address through its setters.
     */
    public AddressModel() {
    }

    protected AddressModel(Parcel in) {
        street = in.readString();
        suite = in.readString();
        city = in.readString();
        zip = in.readString();
        // readValue returns what writeValue wrote, null included, so a missing state id comes back
        // as null rather than 0.
        stateId = (Integer) in.readValue(Integer.class.getClassLoader());
        stateName = in.readString();
        countryId = (Integer) in.readValue(Integer.class.getClassLoader());
        countryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor's reads exactly; swapping two writeString calls
        // would put, say, the city into street on the other side without any error.
        dest.writeString(street);
        dest.writeString(suite);
        dest.writeString(city);
        dest.writeString(zip);
        // writeValue rather than writeInt lets a null Integer pass; writeInt would throw when
        // unboxing null.
        dest.writeValue(stateId);
        dest.writeString(stateName);
        dest.writeValue(countryId);
        dest.writeString(countryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getSuite() { return suite; }

    public void setSuite(String suite) { this.suite = suite; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getZip() { return zip; }

    public void setZip(String zip) { this.zip = zip; }

    public Integer getStateId() { return stateId; }

    public void setStateId(Integer stateId) { this.stateId = stateId; }

    public String getStateName() { return stateName; }

    public void setStateName(String stateName) { this.stateName = stateName; }

    public Integer getCountryId() { return countryId; }

    public void setCountryId(Integer countryId) { this.countryId = countryId; }

    public String getCountryName() { return countryName; }

    public void setCountryName(String countryName) { this.countryName = countryName; }
}

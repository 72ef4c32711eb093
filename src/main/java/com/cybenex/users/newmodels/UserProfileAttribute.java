/*
 * Holds one profile field for the profile and edit screens: its labels, flags, choice options and
 * an untyped value, plus a display string built from that value. The value is a plain Object. It
 * is read back through the generic getValue cast or through getJsonValue, and setAddress stores an
 * address in it as JSON text. The object crosses between screens as a single Gson JSON string, so
 * the transient display value and processed flag are dropped and must be rebuilt, for example by
 * refresh. clone gives a shallow copy whose value can be replaced on its own.
 */
package com.cybenex.users.newmodels;

import com.cybenex.base.model.UserData;
import java.util.ArrayList;

public class UserProfileAttribute implements android.os.Parcelable, Cloneable {
    private String attributeType;
    private boolean checked;
    private boolean editable;
    private String fieldType;
    private String hint;
    private int id;
    /**
     * Gson names JSON keys after fields, so this flag and the other is-prefixed ones travel as
     * "isDefault", "isMandatory" and "isVisibleToEveryone", not by their accessor names.
     */
    private boolean isDefault;
    private boolean isMandatory;
    private boolean isVisibleToEveryone;
    private String key;
    private String label;
    /**
     * Boxed so the server can leave it out; null reads as false through isNotApplicable but as
     * null through getNotApplicable.
     */
    private Boolean notApplicable;
    /**
     * Choices of a picker field, each itself an attribute; setUserGroups also fills this list, and
     * a clone shares the same list.
     */
    private ArrayList<UserProfileAttribute> options;
    private boolean required;
    private boolean selected;
    private Object selectedValue;
    private boolean supervisor;
    private String title;
    private String type;
    private UserData user;
    private boolean valid;
    /**
     * Untyped: after a Gson round trip a JSON number comes back as Double, an object as a map and
     * an array as a list, whatever type was set before.
     */
    private Object value;
    private int valueId;

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }



    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }









    public boolean isVisibleToEveryone() {
        return isVisibleToEveryone;
    }

    public void setVisibleToEveryone(boolean isVisibleToEveryone) {
        this.isVisibleToEveryone = isVisibleToEveryone;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getNotApplicable() {
        return notApplicable;
    }

    public void setNotApplicable(Boolean notApplicable) {
        this.notApplicable = notApplicable;
    }

    public ArrayList<UserProfileAttribute> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<UserProfileAttribute> options) {
        this.options = options;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(Object selectedValue) {
        this.selectedValue = selectedValue;
    }

    public boolean isSupervisor() {
        return supervisor;
    }

    public void setSupervisor(boolean supervisor) {
        this.supervisor = supervisor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    /** The group picker's picks become this choice's options, each valued by its group's id, as the form reads a choice. */
    public void setUserGroups(ArrayList<UserProfileAttribute> userGroups) {
        // Each group's valueId is overwritten in place with its id, e.g. a group with id 7 gets
        // valueId 7; a null list leaves options null.
        if (userGroups != null) for (UserProfileAttribute group : userGroups) group.setValueId(group.getId());
        this.options = userGroups;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** The value as its caller takes it (text, a number, a list of ids, an object), cast to that type. */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        // The cast is unchecked, so a wrong type fails only at the caller's assignment, e.g.
        // reading a Double value into an Integer throws ClassCastException there.
        return (T) value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    /**
     * Not transient, so unlike displayValue it is written into the parcel JSON.
     */
    private int viewId;

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /** The value as the profile shows it. */
    private transient String displayValue;

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /** Shows the plain value where nothing else was made of it. */
    public void refresh() {
        // Only fills an empty display value, so text made elsewhere is kept; a value of 12.0
        // becomes "12.0" and a null value leaves it null.
        if (displayValue == null) {
            displayValue = value == null ? null : String.valueOf(value);
        }
    }

    private String name;

    public String getName() {
        return name;
    }

    /** Parcelled as its JSON, so every field the server sent crosses to the next screen. */
    private String cloudName;

    public String getCloudName() {
        return cloudName;
    }

    /** Keeps the address as the attribute's value (its JSON). */
    public void setAddress(com.cybenex.settings.models.AddressModel address) {
        // Replaces any earlier value with a JSON string; a null address is stored as the text
        // "null", which getJsonValue reads as a JSON null.
        this.value = new com.google.gson.Gson().toJson(address);
    }

    /** Parcelled as its JSON. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The flags are ignored, and createFromParcel must read back exactly this one string;
        // transient fields are left out of the JSON.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfileAttribute> CREATOR = new Creator<UserProfileAttribute>() {
        @Override
        public UserProfileAttribute createFromParcel(android.os.Parcel in) {
            // Fields missing from the JSON keep their Java defaults, so displayValue comes back
            // null and processed false.
            return new com.google.gson.Gson().fromJson(in.readString(), UserProfileAttribute.class);
        }

        @Override
        public UserProfileAttribute[] newArray(int size) {
            return new UserProfileAttribute[size];
        }
    };

    /** The value read as JSON (an address or a linked item is sent as an object), or null. */
    public Object getJsonValue() {
        try {
            // A String is parsed as JSON, so address text from setAddress becomes a JsonObject;
            // any other non-null value is turned into a tree directly.
            return value == null ? null : value instanceof String ? com.google.gson.JsonParser.parseString((String) value)
                    : new com.google.gson.Gson().toJsonTree(value);
        } catch (com.google.gson.JsonParseException e) {
            // Text that does not parse comes back unchanged as the original String.
            return value;
        }
    }

    /** The supervisor flag as the edit form reads it. */
    public Boolean getSupervisor() {
        // Boxes the primitive flag, so unlike getNotApplicable this never returns null.
        return supervisor;
    }

    public boolean isNotApplicable() {
        return notApplicable != null && notApplicable;
    }

    /** Set once the profile load has made the display value. */
    private transient boolean processed;

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    /** A copy that the reward claim can give an address without changing the profile's own. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so options, user and a non-string value are shared
        // with the original; only replacing a field, as setAddress does, leaves the original
        // untouched.
        return super.clone();
    }
}

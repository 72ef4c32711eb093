/*
 * Holds display settings that Gson maps to and from the JSON keys named in the SerializedName
 * annotations; the class defines setters but no getters.
 */
package app.obmetix;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ObmeTix {
    @SerializedName("hubDisplaySettingId")
    private int hubDisplaySettingId;
    @SerializedName("locationId")
    private int locationId;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("hubDisplayGroupIds")
    private ArrayList<Integer> hubDisplayGroupIds;
    /**
     * A boxed Boolean, so it stays null when the key is absent from parsed JSON, whereas the int
     * fields default to 0.
     */
    @SerializedName("isEnabled")
    private Boolean isEnabled;
    @SerializedName("timeZone")
    private String timeZone;

    public void setHubDisplaySettingId(int hubDisplaySettingId) {
        this.hubDisplaySettingId = hubDisplaySettingId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHubDisplayGroupIds(ArrayList<Integer> hubDisplayGroupIds) {
        this.hubDisplayGroupIds = hubDisplayGroupIds;
    }

    /**
     * Named setEnabled rather than setIsEnabled; it writes the isEnabled field.
     */
    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}

package app.obmetix;

import java.util.ArrayList;

import td.c_2;

public class ObmeTix {
    @c_2("hubDisplaySettingId")
    private int hubDisplaySettingId;
    @c_2("locationId")
    private int locationId;
    @c_2("displayName")
    private String displayName;
    @c_2("hubDisplayGroupIds")
    private ArrayList<Integer> hubDisplayGroupIds;
    @c_2("isEnabled")
    private Boolean isEnabled;
    @c_2("timeZone")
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

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}

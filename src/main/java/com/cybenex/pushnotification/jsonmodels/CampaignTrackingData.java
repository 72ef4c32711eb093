package com.cybenex.pushnotification.jsonmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The campaign part of a push: what was sent (info) and the action it carries. Travels between
 * screens as "extra_campaign_data", parcelled as its JSON.
 */
public class CampaignTrackingData implements Parcelable {
    private CampaignTrackingInfo info;
    private Action action;

    /** The action a campaign push carries, e.g. "m-upcoming" or "k-submit". */
    public static class Action {
        private String actionType;

        public String getActionType() {
            return actionType;
        }

        /** The action's own id and group id (a milestone campaign opens that group). */
        private int id;
        private int groupId;

        public int getId() {
            return id;
        }

        public int getGroupId() {
            return groupId;
        }
    }

    public CampaignTrackingInfo getInfo() {
        return info;
    }

    public void setInfo(CampaignTrackingInfo info) {
        this.info = info;
    }

    /** The screens read the info as the tracking info. */
    public CampaignTrackingInfo getTrackingInfo() {
        return info;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public static final Creator<CampaignTrackingData> CREATOR = new Creator<CampaignTrackingData>() {
        @Override
        public CampaignTrackingData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CampaignTrackingData.class);
        }

        @Override
        public CampaignTrackingData[] newArray(int size) {
            return new CampaignTrackingData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Pairs a success flag with its campaign data and sends the whole object through a Parcel as a
 * single JSON string. writeToParcel serializes it with Gson and CREATOR parses that string back
 * into a new object, so both sides must keep writing and reading exactly one string.
 */
package com.cybenex.pushnotification.jsonmodels;

public class CampaignTrackingResult implements android.os.Parcelable {
    private boolean success;
    private CampaignTrackingData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public CampaignTrackingData getData() {
        return data;
    }

    public void setData(CampaignTrackingData data) {
        this.data = data;
    }

    /** The dashboard and the push router read the data as the campaign data. */
    public CampaignTrackingData getCampaignData() {
        return data;
    }

    /** Travels in intents as "CAMPAIGN_TRACKING_RESULT", parcelled as its JSON. */
    public static final Creator<CampaignTrackingResult> CREATOR = new Creator<CampaignTrackingResult>() {
        @Override
        public CampaignTrackingResult createFromParcel(android.os.Parcel in) {
            // Builds a fresh object from the JSON, nested data included, rather than reusing the
            // sender's instance.
            return new com.google.gson.Gson().fromJson(in.readString(), CampaignTrackingResult.class);
        }

        @Override
        public CampaignTrackingResult[] newArray(int size) {
            return new CampaignTrackingResult[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries polling state as a Parcelable: an id, a token, an interval, an update flag and a nested
 * pool response. writeToParcel and the Parcel constructor must keep the same field order, because
 * a Parcel stores no field names.
 */
package com.cybenex.dashboard.newmodels.unifiedfeed;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedFeedPollingData implements Parcelable {
    public Integer pollId;
    public String pollToken;
    public int pollInterval;
    public boolean hasUpdates;
    public UnifiedFeedPoolResponse poolResponse;



    public static final Creator<UnifiedFeedPollingData> CREATOR = new Creator<UnifiedFeedPollingData>() {
        @Override
        public UnifiedFeedPollingData createFromParcel(Parcel in) {
            return new UnifiedFeedPollingData(in);
        }

        @Override
        public UnifiedFeedPollingData[] newArray(int size) {
            return new UnifiedFeedPollingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pollId is an Integer that may be null, so a presence byte goes first. A 0 means null and
        // no int follows; a 1 means the int follows.
        if (pollId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(pollId);
        }
        dest.writeString(pollToken);
        dest.writeInt(pollInterval);
        dest.writeByte((byte) (hasUpdates ? 1 : 0));
        dest.writeParcelable(poolResponse, flags);
    }

    public UnifiedFeedPollingData() {
    }

    public UnifiedFeedPollingData(Parcel in) {
        if (in.readByte() == 0) {
            pollId = null;
        } else {
            pollId = in.readInt();
        }
        pollToken = in.readString();
        pollInterval = in.readInt();
        hasUpdates = in.readByte() != 0;
        // The nested response is read with its own class's loader, so the Parcel can rebuild that
        // Parcelable type.
        poolResponse = in.readParcelable(UnifiedFeedPoolResponse.class.getClassLoader());
    }
}

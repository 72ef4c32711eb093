/*
 * Holds the new-item summary of a feed poll, mapped from JSON by Gson. It is written to a Parcel
 * as numNewItems, then sort, then hasNewItems as a byte, and the Parcel constructor reads them
 * back in that same order.
 */
package com.cybenex.dashboard.newmodels.unifiedfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UnifiedFeedPoolResponse implements  Parcelable {
    @SerializedName("numNewItems")
    private int numNewItems;

    @SerializedName("sort")
    private int sort;

    @SerializedName("hasNewItems")
    private boolean hasNewItems;

    public static final Creator<UnifiedFeedPoolResponse> CREATOR = new Creator<UnifiedFeedPoolResponse>() {
        @Override
        public UnifiedFeedPoolResponse createFromParcel(Parcel in) {
            return new UnifiedFeedPoolResponse(in);
        }

        @Override
        public UnifiedFeedPoolResponse[] newArray(int size) {
            return new UnifiedFeedPoolResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numNewItems);
        dest.writeInt(sort);
        dest.writeByte((byte) (hasNewItems ? 1 : 0));
    }

    /**
     * The empty constructor leaves the fields at 0, 0 and false until Gson or the caller fills
     * them.
     */
    public UnifiedFeedPoolResponse() {
    }

    public UnifiedFeedPoolResponse(Parcel in) {
        numNewItems = in.readInt();
        sort = in.readInt();
        hasNewItems = in.readByte() != 0;
    }
}

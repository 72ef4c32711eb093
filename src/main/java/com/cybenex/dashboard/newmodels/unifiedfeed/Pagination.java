/*
 * Holds paging data from a feed response, with fields filled by Gson through their serialized
 * names, and lets that data travel in a Parcel. Only next, totalRecords and currentPage go into
 * the parcel. Offset and limit are set by Gson alone.
 */
package com.cybenex.dashboard.newmodels.unifiedfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.network.processapi.Pageable;

import com.google.gson.annotations.SerializedName;

public class Pagination implements Parcelable,Pageable {
    @SerializedName("totalRecords")
    int totalRecords;


    @SerializedName("currentPage")
    int currentPage;


    /**
     * Reads in the same order writeToParcel writes: a byte for next (non-zero means true), then
     * totalRecords, then currentPage. Changing one side alone shifts every later value.
     */
    public Pagination(Parcel in) {
        next = in.readByte() != 0;
        totalRecords = in.readInt();
        currentPage = in.readInt();

    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };

    public int getOffset() {
        return offset;
    }

    @SerializedName("offset")
     private int offset;


    @SerializedName("limit")
    private int limit;

    public boolean getNext() {
        return next;
    }

    @Override
    public void reset() {
    }

    /**
     * true if there are more records available.
     */
    @SerializedName("next")
     boolean next;



    public int getTotalRecords() {
        return totalRecords;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes in as one byte, 1 or 0, which the Parcel constructor turns back with !=
        // 0.
        dest.writeByte((byte) (next ? 1 : 0));
        dest.writeInt(totalRecords);
        dest.writeInt(currentPage);

    }
}

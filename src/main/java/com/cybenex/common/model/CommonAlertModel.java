/*
 * Holds the text for an alert: a title, a description, a positive and a negative button label, and
 * an optional string to bold. It can be rebuilt from a Parcel: writeToParcel writes the five
 * strings in a fixed order, and the Parcel constructor reads them back in that same order. The
 * SerializedName keys let Gson map JSON fields onto these members.
 */
package com.cybenex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the text of a two-button alert. It can travel as a Parcelable or a Serializable, and
 * each field is bound by a SerializedName annotation to the key named in it.
 */
public class CommonAlertModel implements Parcelable, Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("desc")
    private String description;

    @SerializedName("btnPositive")
    private String positiveButtonText;

    @SerializedName("btnNegative")
    private String negativeButtonText;

    /**
     * Only the five-argument constructor sets this. After the four-argument constructor it stays
     * null.
     */
    @SerializedName("stringToBold")
    private String stringToBold;

    /**
     * Leaves stringToBold null, and that null is written to and read from a Parcel like any other
     * value.
     */
    public CommonAlertModel(String title, String description, String positiveButtonText, String negativeButtonText){
        this.title = title;
        this.description = description;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    public CommonAlertModel(String title, String description, String positiveButtonText, String negativeButtonText, String stringToBold){
        this.title = title;
        this.description = description;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.stringToBold = stringToBold;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getDescription() {
        return description;
    }

    public String getStringToBold() {
        return stringToBold;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly. Swapping two
        // lines on one side would put, for example, the description into the title on the other
        // side.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeString(stringToBold);
    }

    /**
     * Android uses this static CREATOR to rebuild instances. Single objects go through the Parcel
     * constructor, and arrays are sized by newArray.
     */
    public static final Parcelable.Creator<CommonAlertModel> CREATOR = new Parcelable.Creator<CommonAlertModel>() {
        @Override
        public CommonAlertModel createFromParcel(Parcel in) {
            return new CommonAlertModel(in);
        }

        @Override
        public CommonAlertModel[] newArray(int size) {
            return new CommonAlertModel[size];
        }
    };
    /**
     * Reads the strings in exactly the order writeToParcel wrote them.
     */
    public CommonAlertModel(Parcel in){
        this.title = in.readString();
        this.description = in.readString();
        this.positiveButtonText = in.readString();
        this.negativeButtonText = in.readString();
        this.stringToBold = in.readString();
    }
}

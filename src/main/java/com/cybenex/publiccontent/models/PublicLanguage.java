/*
 * A language value that is parcelled field by field: the Parcel constructor reads code, name and
 * the default flag in the same order writeToParcel writes them, and CREATOR rebuilds each entry
 * through that constructor. findByCode searches an array of these by code.
 */
package com.cybenex.publiccontent.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language the public pages are offered in: its code, its name and whether it is the default.
 */
public class PublicLanguage implements Parcelable {

    private String code;
    private String name;
    private boolean isDefault;

    public PublicLanguage() {
    }

    protected PublicLanguage(Parcel in) {
        code = in.readString();
        name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isDefault = in.readByte() != 0;
    }

    public static final Creator<PublicLanguage> CREATOR = new Creator<PublicLanguage>() {
        @Override
        public PublicLanguage createFromParcel(Parcel in) {
            return new PublicLanguage(in);
        }

        @Override
        public PublicLanguage[] newArray(int size) {
            return new PublicLanguage[size];
        }
    };

    /**
     * The language with this code, or null when none has it.
     */
    public static PublicLanguage findByCode(String code, PublicLanguage[] languages) {
        // The scan runs in array order, so with duplicate codes the first entry wins; entries
        // whose code is null are skipped, so a null code argument never matches anything.
        for (PublicLanguage language : languages) {
            if (language.code != null && language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        // Returns null when the name was never set.
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the read order in the Parcel constructor, or
        // fields come back swapped.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

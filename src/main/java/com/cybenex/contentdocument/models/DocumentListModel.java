package com.cybenex.contentdocument.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One entry of a document list: a folder, or a document with its attached files. Travels between
 * screens in a Bundle, parcelled as its JSON.
 */
public class DocumentListModel implements Parcelable {
    private int id;
    private String name;
    private ArrayList<Attachment> attachments;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /** A file of a document: its id, file name and where it is served. */
    public static class Attachment {
        private int id;
        private String name;
        private String url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** The folder screen reads the name as the file name. */
        public String getFileName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final Creator<DocumentListModel> CREATOR = new Creator<DocumentListModel>() {
        @Override
        public DocumentListModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), DocumentListModel.class);
        }

        @Override
        public DocumentListModel[] newArray(int size) {
            return new DocumentListModel[size];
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

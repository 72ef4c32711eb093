/*
 * Groups one named folder's picked media, plus a checked flag, and carries them across screens as
 * a Parcelable. The media are held in three lists: album files, audio files and document files.
 * Each list starts empty, the add methods append without checking for duplicates, and the getters
 * return the live lists.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumFolder implements Parcelable {

    public String name;
    public boolean checked;
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    public ArrayList<AudioFile> audioFiles = new ArrayList<>();
    public ArrayList<DocFile> docFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        this.albumFiles.add(albumFile);
    }


    public ArrayList<AudioFile> getAudioFiles() {
        return audioFiles;
    }

    public void addAudioFile(AudioFile albumFile) {
        this.audioFiles.add(albumFile);
    }

    public ArrayList<DocFile> getDocFiles() {
        return docFiles;
    }

    public void addDocFile(DocFile albumFile) {
        this.docFiles.add(albumFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, the three typed lists, then checked. The Parcel constructor reads back in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.albumFiles);
        dest.writeTypedList(this.audioFiles);
        dest.writeTypedList(this.docFiles);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * Each list is rebuilt through its element type's CREATOR into a new ArrayList, so the
     * receiver does not share lists with the sender.
     */
    public AlbumFolder(Parcel in) {
        this.name = in.readString();
        this.albumFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.audioFiles = in.createTypedArrayList(AudioFile.CREATOR);
        this.docFiles = in.createTypedArrayList(DocFile.CREATOR);
        this.checked = in.readByte() != 0;
    }

    public static final Creator<AlbumFolder> CREATOR = new Creator<AlbumFolder>() {
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };
}

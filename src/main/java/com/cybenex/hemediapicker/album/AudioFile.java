/*
 * Model of one audio track (title, artist, album, duration, path, genre) plus a checked flag,
 * carried between screens as a Parcelable. writeToParcel and the Parcel constructor use the same
 * field order. Equality and hashing cover every field including checked, so toggling the flag
 * changes both.
 */
package com.cybenex.hemediapicker.album;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class AudioFile implements Parcelable, Comparable<AudioFile>, Cloneable {


    /**
     * Reads in the order writeToParcel writes: title, artist, album, duration, path, genre, then
     * checked as a byte where nonzero means true.
     */
    public AudioFile(Parcel in) {
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.duration = in.readLong();
        this.path = in.readString();
        this.genre = in.readString();
        this.checked = in.readByte() != 0;
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel source) {
            return new AudioFile(source);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 for any pair, so all tracks compare equal, and a stable sort such as
     * Collections.sort leaves them in their original order.
     */
    @Override
    public int compareTo(@NonNull AudioFile o) {
        return 0;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Shallow copy; every field is a String or a primitive.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getArtist() {
        return artist;
    }

    public String title;

     public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String artist;

    public boolean checked;
    public String album;
    public long duration;
    public String path;
    public String genre;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All seven fields must match. Objects.equals handles null strings, and the primitive fields
     * are boxed before comparing.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioFile)) return false;
        AudioFile audioFile = (AudioFile) o;
        return Objects.equals(duration, audioFile.duration) && Objects.equals(checked, audioFile.checked) && Objects.equals(title, audioFile.title) && Objects.equals(artist, audioFile.artist) && Objects.equals(album, audioFile.album) && Objects.equals(path, audioFile.path) && Objects.equals(genre, audioFile.genre);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal tracks get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, artist, album, duration, path, checked, genre);
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeLong(this.duration);
        dest.writeString(this.path);
        dest.writeString(this.genre);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public AudioFile() {

    }

    /**
     * Copies every field except checked, which stays false, so the copy equals its source only
     * when the source is unchecked.
     */
    public AudioFile(AudioFile audiofile) {

        setAlbum(audiofile.getAlbum());
        setArtist(audiofile.getArtist());
        setPath(audiofile.getPath());
        setDuration(audiofile.getDuration());
        setGenre(audiofile.getGenre());
        setTitle(audiofile.getTitle());

    }
}

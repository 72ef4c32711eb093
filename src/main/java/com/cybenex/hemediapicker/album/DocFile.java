/*
 * Model of one picked document, carried between screens as a Parcelable. It holds the file's
 * location (path, uri), display name, MIME type, extension and document metadata such as page
 * count, author, title, subject and times. It also holds selection, position and mentions.
 * writeToParcel and the Parcel constructor share one fixed field order, which includes the private
 * size field. Equality looks only at the document metadata, not at where the file is or whether it
 * is picked.
 */
package com.cybenex.hemediapicker.album;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.cybenex.content.new_models.MentionedUser;

import java.util.Objects;

import java.util.ArrayList;

public class DocFile implements Parcelable, Cloneable {

    public boolean selected;

    public String displayName;

    public String path;

    /**
     * Starts empty; the setter and the Parcel constructor can replace the list.
     */
    public ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();

    public int position;

    /**
     * Parcelled with writeParcelable and read back with Uri's class loader, so a null uri
     * round-trips as null.
     */
    public Uri uri;


    public String mimeType;

    public String extension;

    public int pageCount;

    public String author;

    public String title;

    public String subject;

    public long lastModified;

    public long creationTime;
    public boolean encrypted;
    /**
     * Starts false and has no accessor here, but it is written to and read from the parcel.
     */
    public boolean archived =false;


    public DocFile() {
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Shallow copy: uri and mentionedUsers are shared with the source.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares MIME type, extension, page count, author, title, subject, both times and the
     * encrypted flag. Path, uri, display name, size, selection, position, mentions and archived
     * are ignored, so two documents with the same metadata are equal even at different paths.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof DocFile)) return false;
        DocFile docFile = (DocFile) o;
        return pageCount == docFile.pageCount && lastModified == docFile.lastModified && creationTime == docFile.creationTime && encrypted == docFile.encrypted && Objects.equals(mimeType, docFile.mimeType) && Objects.equals(extension, docFile.extension) && Objects.equals(author, docFile.author) && Objects.equals(title, docFile.title) && Objects.equals(subject, docFile.subject);
    }

    /**
     * Hashes exactly the fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mimeType, extension, pageCount, author, title, subject, lastModified, creationTime, encrypted);
    }

    /**
     * This order is the wire format, and the Parcel constructor reads it back in the same
     * sequence. Booleans go as bytes (1 for true), size comes just before the uri, and the uri
     * goes last as a nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeString(this.path);
        dest.writeTypedList(this.mentionedUsers);
        dest.writeInt(this.position);
        dest.writeString(this.mimeType);
        dest.writeString(this.extension);
        dest.writeInt(this.pageCount);
        dest.writeString(this.author);
        dest.writeString(this.title);
        dest.writeString(this.subject);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.creationTime);
        dest.writeByte(this.encrypted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeLong(this.size);
        dest.writeParcelable(this.uri, flags);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Copies the descriptive metadata only. Path, uri, display name, size, encrypted, selection,
     * position and mentions stay at their defaults.
     */
    public DocFile(DocFile docfile) {

        setMimeType(docfile.getMimeType());
        setAuthor(docfile.getAuthor());
        setLastModified(docfile.getLastModified());
        setExtension(docfile.getExtension());
        setCreationTime(docfile.getCreationTime());
        setTitle(docfile.getTitle());
        setPageCount(docfile.getPageCount());
        setSubject(docfile.getSubject());


    }

    /**
     * Mirror of writeToParcel; any nonzero byte reads back as true.
     */
    public DocFile(Parcel in) {
        this.selected = in.readByte() != 0;
        this.displayName = in.readString();
        this.path = in.readString();
        this.mentionedUsers = in.createTypedArrayList(MentionedUser.CREATOR);
        this.position = in.readInt();
        this.mimeType = in.readString();
        this.extension = in.readString();
        this.pageCount = in.readInt();
        this.author = in.readString();
        this.title = in.readString();
        this.subject = in.readString();
        this.lastModified = in.readLong();
        this.creationTime = in.readLong();
        this.encrypted = in.readByte() != 0;
        this.archived = in.readByte() != 0;
        this.size = in.readLong();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild DocFile objects and arrays from a parcel.
     */
    public static final Creator<DocFile> CREATOR = new Creator<DocFile>() {
        @Override
        public DocFile createFromParcel(Parcel source) {
            return new DocFile(source);
        }

        @Override
        public DocFile[] newArray(int size) {
            return new DocFile[size];
        }
    };

    /** The document's size. */
    private long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

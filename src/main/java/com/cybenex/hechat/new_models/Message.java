/*
 * Serves both as the Room entity of the chat list and as the object passed between screens, built
 * from one set of fields. Room maps each instance field to a column except those marked @Ignore,
 * and Converters turns the sender and the attachment into JSON text. Parcelling instead writes the
 * whole object with Gson, so the @Ignore fields still travel in a parcel. When Gson parses JSON
 * that lacks roomId or canSend, the field initializers ("" and true) remain.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.cybenex.base.model.UserData;
import com.google.gson.Gson;

/**
 * One row of the chat list: a room with its last message, the other party of a 1:1 room and the
 * unread count. Stored locally (one row per room) and parcelled as its JSON.
 */
@Entity(tableName = "chat_list")
@TypeConverters(Message.Converters.class)
public class Message implements Parcelable {

    /**
     * As the primary key, roomId allows one row per room. The "" default keeps this non-null
     * column filled for an instance whose room was never set.
     */
    @PrimaryKey
    @NonNull
    private String roomId = "";
    private String messageId;
    private String roomType;
    private String roomName;
    private String roomImage;
    private String type;
    /**
     * status is separate from activeStatus, and isOnline reads only activeStatus.
     */
    private String status;
    private String message;
    private String sentDate;
    private String firstName;
    private String lastName;
    private int userId;
    private int unreadCount;
    private boolean deleted;
    private boolean notification;
    /**
     * Defaults to true, so JSON that lacks canSend yields true; only an explicit false changes it.
     */
    private boolean canSend = true;
    private boolean fromOtherUser;
    /**
     * Stored in one column as UserData JSON through Converters.fromUser and restored by toUser.
     */
    private UserData sender;
    private String userName;
    private String email;
    private String activeStatus;
    private String localMessageId;
    /**
     * A String column; the int overload of setSenderId writes the number's decimal form here.
     */
    private String senderId;
    private String senderName;
    private String userType;
    private String fileExtension;
    private String displayType;
    /**
     * Stored in one column as the Attachment's full JSON, so its upload flags and local paths are
     * saved in the row too.
     */
    private Attachment attachment;

    @NonNull
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(@NonNull String roomId) {
        this.roomId = roomId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isCanSend() {
        return canSend;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public boolean isFromOtherUser() {
        return fromOtherUser;
    }

    public void setFromOtherUser(boolean fromOtherUser) {
        this.fromOtherUser = fromOtherUser;
    }

    public UserData getSender() {
        return sender;
    }

    public void setSender(UserData sender) {
        this.sender = sender;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    /** Room keeps the sender and the attachment as their JSON. */
    public static class Converters {
        @TypeConverter
        public static String fromUser(UserData user) {
            // Null maps to a NULL column and back, so a row with no sender reads back with
            // getSender() returning null, not an empty UserData.
            return user == null ? null : new Gson().toJson(user);
        }

        @TypeConverter
        public static UserData toUser(String json) {
            // Gson matches the JSON keys against UserData's field names, so keys that no longer
            // match a field leave that field at its default.
            return json == null ? null : new Gson().fromJson(json, UserData.class);
        }

        @TypeConverter
        public static String fromAttachment(Attachment attachment) {
            return attachment == null ? null : new Gson().toJson(attachment);
        }

        @TypeConverter
        public static Attachment toAttachment(String json) {
            // Uses the same Gson form of Attachment that its parcel uses, so the column and the
            // parcel hold identical JSON.
            return json == null ? null : new Gson().fromJson(json, Attachment.class);
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            // Parses the single string that writeToParcel wrote. The nested sender and attachment
            // come back as new objects built from their JSON.
            return new Gson().fromJson(in.readString(), Message.class);
        }

        @Override
        public Message[] newArray(int size) {
            // Elements start out null, as Parcelable.Creator expects.
            return new Message[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every instance field, including the @Ignore ones, because Room's @Ignore has no
        // effect on Gson.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }
    /** Rooms the user hid from the chat list stay stored but are not listed. */
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The other party of a 1:1 room is online ("online-users" reports the status). */
    public boolean isOnline() {
        // A null activeStatus gives false, and the match is case-sensitive, so "Online" also gives
        // false.
        return "online".equals(activeStatus);
    }

    /** The other party's job title, handed to the chat screen with the room (not stored). */
    @androidx.room.Ignore
    private String userTitle;

    /**
     * There is no getter, but Gson still writes this field into the parcel JSON.
     */
    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public void setSenderId(int senderId) {
        // Stores the number's decimal text, so 42 becomes "42" and getSenderId() always returns a
        // String.
        this.senderId = String.valueOf(senderId);
    }

    /** The sender's picture, handed on with a chat notification's message (not stored). */
    @androidx.room.Ignore
    private String senderImage;

    public void setSenderImage(String senderImage) {
        // Like userTitle, this value is kept out of the table but included in writeToParcel's
        // JSON.
        this.senderImage = senderImage;
    }
}

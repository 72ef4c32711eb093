/*
 * Models one chat message in three forms: the JSON the server sends (read with Gson), a Room row
 * in message_history, and a Parcel passed between Android components. Server fields carry @Expose
 * and @SerializedName. The public view fields below them hold defaults until postProcess, or the
 * matching update method, derives them from the server fields. Converters lets Room keep the
 * nested attachment, sender, URL preview, mentions and quoted message as JSON text. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.cybenex.hechat.new_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.models.QuotedMessage;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import chat.MessageViewType;
import fileutil.FileHelper;
import app.helpers.DrawableRes;

import java.util.Objects;

import java.util.ArrayList;

import utils.DateFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

@Entity(tableName = "message_history", indices = {@Index(value = "messageId", unique = true), @Index("roomId")})
@TypeConverters(MessageHistory.Converters.class)
public class MessageHistory implements Parcelable, com.cybenex.network.processapi.PostProcessable
{
    // The server's id for the message, read from JSON key "id" and compared in equals and
    // hashCode.
    @Expose
    @SerializedName("id")
    private String messageId;
    // Delivery state read by updateStatusText: 0 means sent, 1 means read, and any other value
    // means not sent.
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("isDeleted")
    private boolean deleted;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("roomType")
    private String roomType;
    @Expose
    @SerializedName("roomName")
    private String roomName;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("sentDate")
    private String sentDate;
    @Expose
    @SerializedName("editDate")
    private String editDate;
    @Expose
    @SerializedName("localMessageId")
    private String localMessageId;
    @Expose
    @SerializedName("notification")
    private boolean notification;
    @Expose
    @SerializedName("attachment")
    private Attachment attachment;
    @Expose
    @SerializedName("from")
    private UserData sender;
    @Expose
    @SerializedName("roomId")
    private String roomId;
    @Expose
    @SerializedName("canSend")
    private boolean canSend;
    @Expose
    @SerializedName("roomImage")
    private String roomImage;
    @Expose
    @SerializedName("thread-id")
    private String threadId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("urlPreview")
    private com.cybenex.socialfeed.newmodels.UrlPreview urlPreview;
    @Expose
    @SerializedName("rawMessage")
    private String rawMessage;
    @Expose
    @SerializedName("rawCaption")
    private String rawCaption;
    @Expose
    @SerializedName("mentionUsers")
    private ArrayList<MentionedUser> mentionUsers;
    @Expose
    @SerializedName("quotedMessage")
    private QuotedMessage quotedMessage;
    @Expose
    @SerializedName("quotedMessageType")
    private String quotedMessageType;
    @Expose
    @SerializedName("displayType")
    private String displayType;
    @Expose
    @SerializedName("isHistoryEnabled")
    private int historyEnabled;
    // Unlike the fields above, these two carry no @Expose, so a Gson configured to require @Expose
    // leaves them unread.
    @SerializedName("otherUserId")
    private int otherUserId;
    @SerializedName("groupMediaId")
    private String groupMediaId;

    // Local-only flag. It is parceled but not compared in equals.
    public boolean pending;

    // From here on the fields get no value from JSON. postProcess and the update methods fill them
    // for display, and equals compares most of them.
    public int contentType;
    public String formattedTime;
    public Integer badgeCount;
    public boolean selected;
    public String senderName;
    public int groupVisibility;
    public String mediaUrl;
    public String attachmentName;
    public int attachmentVisibility;
    // 0 stands for no icon. updatePlayIcon sets it to a drawable id only for videos and GIF
    // attachments.
    public int iconResource = 0;
    public int playIconVisibility;
    public int statusTextResId;
    public int typeIconResId;
    public String fileExtension;
    public int actionVisibility;
    public int fileSize;
    public boolean forwarded;
    public String quotedSenderName;
    // Nullable, so the Parcel marks its presence with a leading byte. It is the first field equals
    // compares.
    public Long sequenceNumber;
    // -1 is the value until the server or setCollapseGroupId supplies another.
    @Expose
    @SerializedName("collapseGroupId")
    private int collapseGroupId = -1;

    // Room uses this constructor, because the Parcel constructor is marked @Ignore.
    public MessageHistory() {
    }

    public UserData getSender() {
        return sender;
    }

    public void setSender(UserData sender) {
        this.sender = sender;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isNotification() {
        return notification;
    }

    public String getLocalMessageId() {
        return localMessageId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupMediaId() {
        return groupMediaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public com.cybenex.socialfeed.newmodels.UrlPreview getUrlPreview() {
        return urlPreview;
    }

    public void setUrlPreview(com.cybenex.socialfeed.newmodels.UrlPreview urlPreview) {
        this.urlPreview = urlPreview;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public String getRawCaption() {
        return rawCaption;
    }

    public void setRawCaption(String rawCaption) {
        this.rawCaption = rawCaption;
    }

    public ArrayList<MentionedUser> getMentionUsers() {
        return mentionUsers;
    }

    public void setMentionUsers(ArrayList<MentionedUser> mentionUsers) {
        this.mentionUsers = mentionUsers;
    }

    public String getDisplayType() {
        return displayType;
    }

    public QuotedMessage getQuotedMessage() {
        return quotedMessage;
    }

    public String getQuotedMessageType() {
        return quotedMessageType;
    }

    public int getHistoryEnabled() {
        return historyEnabled;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    @Ignore
    public MessageHistory(Parcel in) {
        // A presence byte of 0 means writeToParcel saw a null sequenceNumber and no long follows.
        // Any other value means a long comes next.
        if (in.readByte() == 0) {
            sequenceNumber = null;
        } else {
            sequenceNumber = in.readLong();
        }
        messageId = in.readString();
        status = in.readInt();
        deleted = in.readByte() != 0;
        type = in.readString();
        roomType = in.readString();
        roomName = in.readString();
        message = in.readString();
        sentDate = in.readString();
        editDate = in.readString();
        localMessageId = in.readString();
        notification = in.readByte() != 0;
        // Nested Parcelables need their own class loader to be rebuilt. A null written by
        // writeParcelable comes back as null.
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        sender = in.readParcelable(UserData.class.getClassLoader());
        roomId = in.readString();
        canSend = in.readByte() != 0;
        roomImage = in.readString();
        selected = in.readByte() != 0;
        threadId = in.readString();
        collapseGroupId = in.readInt();
        title = in.readString();
        urlPreview = in.readParcelable(com.cybenex.socialfeed.newmodels.UrlPreview.class.getClassLoader());
        rawMessage = in.readString();
        rawCaption = in.readString();
        // A list written as null by writeTypedList comes back null here, not empty.
        mentionUsers = in.createTypedArrayList(MentionedUser.CREATOR);
        quotedMessage = in.readParcelable(QuotedMessage.class.getClassLoader());
        quotedMessageType = in.readString();
        displayType = in.readString();
        historyEnabled = in.readInt();
        otherUserId = in.readInt();
        groupMediaId = in.readString();
        pending = in.readByte() != 0;
        this.contentType = in.readInt();
        this.formattedTime = in.readString();
        if (in.readByte() == 0) {
            this.badgeCount = null;
        } else {
            this.badgeCount = in.readInt();
        }
        this.senderName = in.readString();
        this.groupVisibility = in.readInt();
        this.mediaUrl = in.readString();
        this.attachmentName = in.readString();
        this.attachmentVisibility = in.readInt();
        this.iconResource = in.readInt();
        this.playIconVisibility = in.readInt();
        this.statusTextResId = in.readInt();
        this.typeIconResId = in.readInt();
        this.fileExtension = in.readString();
        this.actionVisibility = in.readInt();
        this.fileSize = in.readInt();
        this.forwarded = in.readByte() != 0;
        this.quotedSenderName = in.readString();
        // muted and localId are written last, so a new field must go at the same position here and
        // in writeToParcel, or every later read shifts.
        this.muted = in.readByte() != 0;
        this.localId = in.readLong();
    }

    public static final Creator<MessageHistory> CREATOR = new Creator<MessageHistory>() {
        @Override
        public MessageHistory createFromParcel(Parcel in) {
            return new MessageHistory(in);
        }

        @Override
        public MessageHistory[] newArray(int size) {
            return new MessageHistory[size];
        }
    };

    // Two messages are equal only when their server fields and derived display fields all match.
    // roomId, threadId, title, pending, badgeCount, muted, collapseGroupId and localId are not
    // compared, so messages differing only in those are equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageHistory)) return false;
        MessageHistory that = (MessageHistory) o;
        return !(!Objects.equals(sequenceNumber, that.sequenceNumber) ||
                this.status != that.status ||
                this.notification != that.notification ||
                this.selected != that.selected ||
                this.forwarded != that.forwarded ||
                this.deleted != that.deleted ||
                this.contentType != that.contentType ||
                this.groupVisibility != that.groupVisibility ||
                this.attachmentVisibility != that.attachmentVisibility ||
                this.iconResource != that.iconResource ||
                this.playIconVisibility != that.playIconVisibility ||
                this.statusTextResId != that.statusTextResId ||
                this.typeIconResId != that.typeIconResId ||
                this.actionVisibility != that.actionVisibility ||
                this.fileSize != that.fileSize ||
                !Objects.equals(this.roomType, that.roomType) ||
                !Objects.equals(this.type, that.type) ||
                !Objects.equals(this.message, that.message) ||
                !Objects.equals(this.sentDate, that.sentDate) ||
                !Objects.equals(this.sender, that.sender) ||
                !Objects.equals(this.messageId, that.messageId) ||
                !Objects.equals(this.localMessageId, that.localMessageId) ||
                !Objects.equals(this.attachment, that.attachment) ||
                !Objects.equals(this.formattedTime, that.formattedTime) ||
                !Objects.equals(this.senderName, that.senderName) ||
                !Objects.equals(this.mediaUrl, that.mediaUrl) ||
                !Objects.equals(this.attachmentName, that.attachmentName) ||
                !Objects.equals(this.fileExtension, that.fileExtension));
    }

    // Uses only fields that equals compares, so equal messages hash the same.
    @Override
    public int hashCode() {
        return Objects.hash(sequenceNumber, status, type, message, sentDate, messageId, localMessageId);
    }

    // Derives the display fields from the deserialized data.
    @Override
    public void postProcess() {
        updateFormattedTime();
        // updateContentType, updateGroupVisibility, updatePlayIcon, updateMediaUrl and
        // updateTypeIcon call methods on type or roomType directly, so both must be set before
        // postProcess runs.
        updateContentType();
        updateSenderName();
        updateGroupVisibility();
        updateAttachmentName();
        // The name taken from the URL path is applied first. applyAttachmentFileName then
        // overwrites it whenever originalName is non-empty, so the original name wins.
        applyAttachmentFileNameFromPath();
        applyAttachmentFileName();
        setAttachmentExtension();
        updateMediaUrl();
        updatePlayIcon();
        updateStatusText();
        updateTypeIcon();
        updateFileExtension();
        updateFileSize();
        updateActionVisibility();
        updateQuotedSenderName();
    }

    // Takes the extension between the last '.' and the query string of a document URL.
    public final void setAttachmentExtension() {
        try {
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("document")) {
                if (attachment != null && !TextUtils.isEmpty(attachment.getUrl())) {
                    // For example, ".../files/report.pdf?sig=1" gives "pdf". Both characters must
                    // be present, so a URL with no query string leaves the extension unchanged. A
                    // last '.' placed after the last '?' makes substring throw, and the catch
                    // below logs it.
                    if (attachment.getUrl().lastIndexOf('.') != -1 && attachment.getUrl().lastIndexOf('?') != -1) {
                        attachment.setExtension(attachment.getUrl().substring(attachment.getUrl().lastIndexOf('.') + 1, attachment.getUrl().lastIndexOf('?')));
                    }
                }
            }
        } catch (Exception e) {
            Utilities.Log("This exception is thrown by createAttachmentExtension for getting wrong URL of the attachment, this exception can be ignored.");
        }
    }

    // Takes the file name between the last '/' and the query string of a document URL.
    public final void applyAttachmentFileNameFromPath() {
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("document")) {
            if (attachment == null || TextUtils.isEmpty(attachment.getUrl())) {
                return;
            }
            // For example, ".../files/report.pdf?sig=1" gives "report.pdf". A '/' after the last
            // '?' is skipped, and the file name is left as it was.
            if (attachment.getUrl().lastIndexOf('/') != -1 && attachment.getUrl().lastIndexOf('?') != -1
                    && attachment.getUrl().lastIndexOf('/') < attachment.getUrl().lastIndexOf('?')) {
                attachment.setFileName(attachment.getUrl().substring(attachment.getUrl().lastIndexOf('/') + 1, attachment.getUrl().lastIndexOf('?')));
            }
        }
    }

    // For document messages only, replaces the file name with the attachment's originalName when
    // that is non-empty. Otherwise the file name keeps whatever applyAttachmentFileNameFromPath
    // set.
    public final void applyAttachmentFileName() {
        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("document")) {
            if (attachment == null || TextUtils.isEmpty(attachment.getOriginalName())) {
                return;
            }
            attachment.setFileName(attachment.getOriginalName());
        }
    }

    public void updatePlayIcon() {
        String fileExt;
        if (getType().equalsIgnoreCase("text") || getType().equalsIgnoreCase("audio")) {
            iconResource = 0;
            playIconVisibility = View.GONE;
            return;
        }

        if (getAttachment() != null) {
            if (getAttachment().getUrl() != null && (getAttachment().getUrl().contains("http") || getAttachment().getUrl().contains("https"))) {
                fileExt = Utilities.getExtentionFromPath(getAttachment().getUrl());
            } else {
                fileExt = Utilities.getExtentionFromPath("file:///" + getAttachment().getFilePath());
            }
        } else {
            fileExt = "";
        }

        // The gif check wins over the type. A video whose URL ends in "clip.gif" gets the GIF
        // icon, and an image with a ".gif" URL also shows the icon, as a GIF.
        if (getType().equalsIgnoreCase("video") || fileExt.equalsIgnoreCase("gif")) {
            playIconVisibility = View.VISIBLE;
            if (fileExt.equalsIgnoreCase("gif")){
                iconResource = DrawableRes.gif_icon;

            }else{
                iconResource = DrawableRes.content_play;
            }

        } else {
            iconResource = 0;
            playIconVisibility = View.GONE;
        }
    }

    // Only image and video messages with an attachment filePath change mediaUrl. In every other
    // case it keeps its earlier value.
    public void updateMediaUrl() {
        if (getType().equalsIgnoreCase("image") || getType().equalsIgnoreCase("video")) {
            if (getAttachment() != null && getAttachment().getFilePath() != null) {
                if (getAttachment().getFilePath().contains("http") || getAttachment().getFilePath().contains("https")) {
                    mediaUrl = getAttachment().getFilePath();
                } else {
                    mediaUrl = "file://" + getAttachment().getFilePath();
                }
            }
        }
    }

    public void updateStatusText() {
        if (status == 0) {
            statusTextResId = DrawableRes.message_sent;
        } else if (getStatus() == 1) {
            statusTextResId = DrawableRes.message_read;
        } else {
            statusTextResId = DrawableRes.message_not_sent;
        }
    }

    // Only the four shared-content types set an icon. Any other type leaves typeIconResId as it
    // was, which is 0 on a fresh instance.
    public void updateTypeIcon() {
        switch (getType()) {
            case "content":
                typeIconResId = DrawableRes.ic_content_ns;
                break;
            case "socialfeed":
                typeIconResId = DrawableRes.ic_social_feed_ns;
                break;
            case "profile":
                typeIconResId = DrawableRes.ic_user_feed_ns;
                break;
            case "interaction":
                typeIconResId = DrawableRes.ic_interaction_ns;
                break;
        }
    }

    public void updateFileExtension() {
        if (getAttachment() != null && !TextUtils.isEmpty(getAttachment().getUrl())) {
            // Reads the extension from the attachment URL, so it can differ from the extension
            // setAttachmentExtension stores on the attachment itself.
            this.fileExtension = FileHelper.getExtension(getAttachment().getUrl());
        } else {
            this.fileExtension = "";
        }
    }

    public void updateFileSize() {
        if (getAttachment() != null) {
            // Mirrors the attachment's size. 0 means there is no attachment.
            this.fileSize = getAttachment().getSize();
        } else {
            this.fileSize = 0;
        }
    }

    // The action button shows only when an attachment exists and reports an action.
    public void updateActionVisibility() {
        if (getAttachment() != null) {
            if (getAttachment().hasAction()) {
                this.actionVisibility = View.VISIBLE;
            } else {
                this.actionVisibility = View.GONE;
            }
        } else {
            this.actionVisibility = View.GONE;
        }
    }

    // Precedence is notification, then deleted, then type. For example, a deleted image becomes
    // DELETED, and a notification that is also deleted becomes NOTIFICATION. An unknown type falls
    // back to TEXT.
    public void updateContentType() {
        if (this.notification) {
            this.contentType = MessageViewType.NOTIFICATION;
        } else if (this.deleted) {
            this.contentType = MessageViewType.DELETED;
        } else {
            switch (this.getType()) {
                case "text":
                    this.contentType = MessageViewType.TEXT;
                    break;
                case "image":
                    this.contentType = MessageViewType.IMAGE;
                    break;
                case "video":
                    this.contentType = MessageViewType.VIDEO;
                    break;
                case "audio":
                    this.contentType = MessageViewType.AUDIO;
                    break;
                case "giphy":
                    this.contentType = MessageViewType.GIPHY;
                    break;
                case "document":
                    this.contentType = MessageViewType.DOCUMENT;
                    break;
                case "content":
                case "profile":
                case "interaction":
                case "socialfeed":
                    this.contentType = MessageViewType.SHARED_CONTENT;
                    break;
                default:
                    this.contentType = MessageViewType.TEXT;
                    break;
            }
        }
        setContentType(this.contentType);
    }

    public void updateQuotedSenderName() {
        if (quotedMessage != null) {
            this.quotedSenderName = Utilities.getUserName(quotedMessage.getFirstName(), quotedMessage.getLastName());
        }
    }

    // Same mapping as updateContentType, and it also returns the value. The two switches must be
    // kept in step.
    public int resolveContentType() {
        if (this.notification) {
            this.contentType = MessageViewType.NOTIFICATION;
        } else if (this.deleted) {
            this.contentType = MessageViewType.DELETED;
        } else {
            switch (this.getType()) {
                case "text":
                    this.contentType = MessageViewType.TEXT;
                    break;
                case "image":
                    this.contentType = MessageViewType.IMAGE;
                    break;
                case "video":
                    this.contentType = MessageViewType.VIDEO;
                    break;
                case "audio":
                    this.contentType = MessageViewType.AUDIO;
                    break;
                case "giphy":
                    this.contentType = MessageViewType.GIPHY;
                    break;
                case "document":
                    this.contentType = MessageViewType.DOCUMENT;
                    break;
                case "content":
                case "profile":
                case "interaction":
                case "socialfeed":
                    this.contentType = MessageViewType.SHARED_CONTENT;
                    break;
                default:
                    this.contentType = MessageViewType.TEXT;
                    break;
            }
        }
        this.setContentType(this.contentType);
        return this.contentType;
    }

    // False when the sender or its id is missing. Otherwise it compares the sender's id with the
    // user id saved in preferences.
    public boolean isFromCurrentUser() {
        return sender != null &&
                sender.getUserId() != null &&
                sender.getUserId().intValue() == NewPreferenceHelper.getUserId();
    }

    public void updateGroupVisibility() {
        // The match is case-insensitive, so "Group" and "GROUP" also show the group row.
        if (this.roomType.equalsIgnoreCase("group")) {
            this.groupVisibility = View.VISIBLE;
        } else {
            this.groupVisibility = View.GONE;
        }
    }

    public void updateSenderName() {
        // With no sender, senderName keeps its earlier value.
        if (sender != null) {
            this.senderName = Utilities.getUserName(sender.getFirstName(), sender.getLastName());
        }
    }

    public void updateAttachmentName() {
        // The name row shows only for a non-empty attachment name. Otherwise the name is cleared
        // to "" and hidden.
        if (this.attachment != null && !TextUtils.isEmpty(this.attachment.getName())) {
            this.attachmentVisibility = View.VISIBLE;
            this.attachmentName = this.attachment.getName();
        } else {
            this.attachmentName = "";
            this.attachmentVisibility = View.GONE;
        }
    }

    public void updateFormattedTime() {
         if (!TextUtils.isEmpty(this.sentDate)) {
            // Parses the server timestamp pattern and renders a 12-hour clock in lower case. For
            // example, a time part of 14:05 gives "02:05 pm", subject to how DateFormatter treats
            // zones.
            this.formattedTime =DateFormatter.convertDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", this.sentDate).toLowerCase();
        } else {
            this.formattedTime = "";
        }
    }

    // Same conversion as updateFormattedTime. It also returns the stored result, which is "" when
    // sentDate is empty.
    public String formatSentDate() {
        if (!TextUtils.isEmpty(this.sentDate)) {
            this.formattedTime =DateFormatter.convertDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", this.sentDate).toLowerCase();
        } else {
            this.formattedTime = "";
        }
        return this.formattedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte pairs with the read in the Parcel constructor. 0 means null, and 1
        // means a long follows.
        if (sequenceNumber == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(sequenceNumber);
        }
        dest.writeString(messageId);
        dest.writeInt(status);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(type);
        dest.writeString(roomType);
        dest.writeString(roomName);
        dest.writeString(message);
        dest.writeString(sentDate);
        dest.writeString(editDate);
        dest.writeString(localMessageId);
        dest.writeByte((byte) (notification ? 1 : 0));
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(sender, flags);
        dest.writeString(roomId);
        dest.writeByte((byte) (canSend ? 1 : 0));
        dest.writeString(roomImage);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(threadId);
        dest.writeInt(collapseGroupId);
        dest.writeString(title);
        dest.writeParcelable(urlPreview, flags);
        dest.writeString(rawMessage);
        dest.writeString(rawCaption);
        dest.writeTypedList(mentionUsers);
        dest.writeParcelable(quotedMessage, flags);
        dest.writeString(quotedMessageType);
        dest.writeString(displayType);
        dest.writeInt(historyEnabled);
        dest.writeInt(otherUserId);
        dest.writeString(groupMediaId);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeInt(this.contentType);
        dest.writeString(this.formattedTime);
        // Same presence-byte scheme as sequenceNumber, so a null badgeCount survives the round
        // trip as null.
        if (this.badgeCount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.badgeCount);
        }
        dest.writeString(this.senderName);
        dest.writeInt(this.groupVisibility);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.attachmentName);
        dest.writeInt(this.attachmentVisibility);
        dest.writeInt(this.iconResource);
        dest.writeInt(this.playIconVisibility);
        dest.writeInt(this.statusTextResId);
        dest.writeInt(this.typeIconResId);
        dest.writeString(this.fileExtension);
        dest.writeInt(this.actionVisibility);
        dest.writeInt(this.fileSize);
        dest.writeByte((byte) (forwarded ? 1 : 0));
        dest.writeString(this.quotedSenderName);
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeLong(localId);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setTypeIconResId(int typeIconResId) {
        this.typeIconResId = typeIconResId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public boolean isCanSend() {
        return canSend;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getEditDate() {
        return editDate;
    }

    public void setEditDate(String editDate) {
        this.editDate = editDate;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public int getCollapseGroupId() {
        return collapseGroupId;
    }

    public void setCollapseGroupId(int collapseGroupId) {
        this.collapseGroupId = collapseGroupId;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setHistoryEnabled(int historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getGroupVisibility() {
        return groupVisibility;
    }

    public void setGroupVisibility(int groupVisibility) {
        this.groupVisibility = groupVisibility;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setGroupMediaId(String groupMediaId) {
        this.groupMediaId = groupMediaId;
    }

    public String getQuotedSenderName() {
        return quotedSenderName;
    }

    public void setQuotedSenderName(String quotedSenderName) {
        this.quotedSenderName = quotedSenderName;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getPlayIconVisibility() {
        return playIconVisibility;
    }

    public void setPlayIconVisibility(int playIconVisibility) {
        this.playIconVisibility = playIconVisibility;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public int getAttachmentVisibility() {
        return attachmentVisibility;
    }

    public void setAttachmentVisibility(int attachmentVisibility) {
        this.attachmentVisibility = attachmentVisibility;
    }

    public int getTypeIconResId() {
        return typeIconResId;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public int getActionVisibility() {
        return actionVisibility;
    }

    public void setActionVisibility(int actionVisibility) {
        this.actionVisibility = actionVisibility;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public void setQuotedMessage(QuotedMessage quotedMessage) {
        this.quotedMessage = quotedMessage;
    }

    public void setQuotedMessageType(String quotedMessageType) {
        this.quotedMessageType = quotedMessageType;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public int getStatusTextResId() {
        return statusTextResId;
    }

    public void setStatusTextResId(int statusTextResId) {
        this.statusTextResId = statusTextResId;
    }

    /** The local row id of the message in the message_history table. */
    @PrimaryKey(autoGenerate = true)
    private long localId;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /** Room keeps the nested parts of a message as their JSON. */
    /** Whether the receiver muted this room: a muted push is stored but not shown. */
    @Ignore
    @Expose
    @SerializedName("muted")
    private boolean muted;

    // muted is marked @Ignore, so Room does not store it. A message loaded from the table always
    // reports false here, while Gson and the Parcel carry the real value.
    public boolean isMuted() {
        return muted;
    }

    // Room calls each from/to pair to write a nested object as a JSON string in one column and to
    // rebuild it on read. All pairs share one Gson instance.
    public static class Converters {
        private static final Gson GSON = new Gson();

        @TypeConverter
        public static String fromAttachment(Attachment value) {
            return GSON.toJson(value);
        }

        @TypeConverter
        public static Attachment toAttachment(String json) {
            return GSON.fromJson(json, Attachment.class);
        }

        @TypeConverter
        public static String fromUser(UserData value) {
            return GSON.toJson(value);
        }

        @TypeConverter
        public static UserData toUser(String json) {
            return GSON.fromJson(json, UserData.class);
        }

        @TypeConverter
        public static String fromPreview(com.cybenex.socialfeed.newmodels.UrlPreview value) {
            return GSON.toJson(value);
        }

        @TypeConverter
        public static com.cybenex.socialfeed.newmodels.UrlPreview toPreview(String json) {
            return GSON.fromJson(json, com.cybenex.socialfeed.newmodels.UrlPreview.class);
        }

        @TypeConverter
        public static String fromMentions(ArrayList<MentionedUser> value) {
            return GSON.toJson(value);
        }

        @TypeConverter
        public static ArrayList<MentionedUser> toMentions(String json) {
            // The TypeToken keeps the element type, which erasure removes. Without it, Gson would
            // fill the list with generic maps instead of MentionedUser objects.
            return GSON.fromJson(json, new TypeToken<ArrayList<MentionedUser>>() {}.getType());
        }

        @TypeConverter
        public static String fromQuoted(QuotedMessage value) {
            return GSON.toJson(value);
        }

        @TypeConverter
        public static QuotedMessage toQuoted(String json) {
            return GSON.fromJson(json, QuotedMessage.class);
        }
    }
}

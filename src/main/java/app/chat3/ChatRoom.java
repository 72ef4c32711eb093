/*
 * Describes one chat room that Gson fills from JSON and that is read only through getters: its id,
 * name and type, an optional group name and image, and the first name, last name and user id of
 * the other user.
 */
package app.chat3;

import com.google.gson.annotations.SerializedName;

public class ChatRoom {
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("image")
    private String image;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("roomId")
    private String roomId;
    @SerializedName("lastName")
    private String lastName;
    /**
     * This is a primitive int, so when the JSON has no otherUserId the field keeps its default of
     * 0.
     */
    @SerializedName("otherUserId")
    private int otherUserId;
    @SerializedName("roomName")
    private String roomName;
    @SerializedName("roomType")
    private String roomType;

    public String getFirstName() {
        return firstName;
    }

    public String getImage() {
        return image;
    }

    public String getLastName() {
        return lastName;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomType() {
        return roomType;
    }
}

package app.chat3;

/**
 * One chat room in search results, read-only through getters. otherUserId is a primitive int, so
 * it reads 0 when never set.
 */
public class ChatRoom {
    @td.c_2("firstName")
    private String firstName;
    @td.c_2("image")
    private String image;
    @td.c_2("groupName")
    private String groupName;
    @td.c_2("roomId")
    private String roomId;
    @td.c_2("lastName")
    private String lastName;
    @td.c_2("otherUserId")
    private int otherUserId;
    @td.c_2("roomName")
    private String roomName;
    @td.c_2("roomType")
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

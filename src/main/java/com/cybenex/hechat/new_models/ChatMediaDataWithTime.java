package com.cybenex.hechat.new_models;

/** A shared chat item with the title of the time group it is listed under. */
public class ChatMediaDataWithTime {

    private final ChatMediaData chatMediaData;
    private final String time;

    public ChatMediaDataWithTime(ChatMediaData chatMediaData, String time) {
        this.chatMediaData = chatMediaData;
        this.time = time;
    }

    public ChatMediaData getChatMediaData() {
        return chatMediaData;
    }

    public String getTime() {
        return time;
    }
}

package com.cybenex.hechat.new_models;

import com.cybenex.base.model.UserData;

/**
 * One shared item of a chat room (GET rooms/{roomId}/{type}): the file, image, video, giphy or link,
 * and who sent it when.
 */
public class ChatMediaData {

    private int id;
    private MediaAttachment media;
    private Detail detail;

    public int getId() {
        return id;
    }

    public MediaAttachment getMedia() {
        return media;
    }

    public Detail getDetail() {
        return detail;
    }

    /** The sender and the sent date (UTC) of a shared item. */
    public static class Detail {
        private UserData userData;
        private String sentDate;

        public UserData getUserData() {
            return userData;
        }

        public String getSentDate() {
            return sentDate;
        }
    }
}

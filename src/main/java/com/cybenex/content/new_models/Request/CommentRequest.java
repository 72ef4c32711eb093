/*
 * Carries a new comment to the server: its text, media ids, mentioned users, an optional GIF and
 * whether it is posted as admin. Every field is filled only through its setter and stays null or
 * false when its setter is never called.
 */
package com.cybenex.content.new_models.Request;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.models.GiphyMedia;

import java.util.ArrayList;

public class CommentRequest {
    /**
     * Media ids rather than files; null until setMediaIds is called.
     */
    private ArrayList<Integer> mediaIds;

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    private String comment;
    private boolean postAsAdmin;
    /**
     * Each MentionedUser holds where its mention stands in the text, so this list belongs with the
     * comment string it is sent with.
     */
    private ArrayList<MentionedUser> mentionedUsers;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPostAsAdmin() {
        return postAsAdmin;
    }

    public void setPostAsAdmin(boolean postAsAdmin) {
        this.postAsAdmin = postAsAdmin;
    }

    public ArrayList<MentionedUser> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    private GiphyMedia giphy;

    /** The GIF of the comment, if it has one. */
    public GiphyMedia getGiphy() {
        return giphy;
    }

    public void setGiphy(GiphyMedia giphy) {
        this.giphy = giphy;
    }
}

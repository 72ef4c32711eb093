/*
 * Holds one featured item as plain fields: an id, a title, two separate integer kinds, an optional
 * linked content, and for a featured survey the submitted text and picture. The id, title, kinds
 * and linked content have setters, while the survey text and Media have only getters.
 */
package com.cybenex.content.new_models;

public class HEFeaturedItem {
    private int id;
    private String title;
    /**
     * typeId and type are two separate ints, and neither is checked here.
     */
    private int typeId;
    /**
     * Stays null unless it is set, since no constructor or default fills it.
     */
    private LinkedContent linkedContent;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public LinkedContent getLinkedContent() {
        return linkedContent;
    }

    public void setLinkedContent(LinkedContent linkedContent) {
        this.linkedContent = linkedContent;
    }

    /**
     * Prepares a featured item read from the server for display, as Content.prepare does.
     */
    public void prepare(android.content.Context context, boolean compact) {
    }

    /* A featured survey: the user's own answer text and its picture. */
    private String submissionText;
    private Media media;

    public String getSubmissionText() {
        return submissionText;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * The survey picture as two strings, a full url and a thumbnail url, both with getters only.
     */
    public static class Media {
        private String url;
        private String thumb;

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }
    }
}

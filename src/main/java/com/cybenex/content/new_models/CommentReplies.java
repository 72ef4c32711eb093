package com.cybenex.content.new_models;

public class CommentReplies {
    private boolean expanded;
    private int id;
    private boolean isAdmin;
    private boolean isCollapsed;
    private boolean isEdited;
    private boolean isExpandable;
    private boolean isFlagged;
    private boolean isLiked;
    private boolean isPostedAsAdmin;
    private boolean isTranslated;
    private boolean isWished;
    private int likeCount;
    private String text;
    private int translateVisibility;
    private boolean translating;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
    }



    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isPostedAsAdmin() {
        return isPostedAsAdmin;
    }

    public void setPostedAsAdmin(boolean isPostedAsAdmin) {
        this.isPostedAsAdmin = isPostedAsAdmin;
    }

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean isTranslated) {
        this.isTranslated = isTranslated;
    }



    public boolean isWished() {
        return isWished;
    }

    public void setWished(boolean isWished) {
        this.isWished = isWished;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTranslateVisibility() {
        return translateVisibility;
    }

    public void setTranslateVisibility(int translateVisibility) {
        this.translateVisibility = translateVisibility;
    }

    public boolean isTranslating() {
        return translating;
    }

    public void setTranslating(boolean translating) {
        this.translating = translating;
    }
}

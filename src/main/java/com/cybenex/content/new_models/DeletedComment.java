package com.cybenex.content.new_models;

public class DeletedComment {
    private boolean isSuccess;
    private boolean isWished;
    private int status;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isWished() {
        return isWished;
    }

    public void setWished(boolean isWished) {
        this.isWished = isWished;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int commentId;

    /** The comment the delete was for. */
    public int getCommentId() {
        return commentId;
    }

    // The response's id, and the parent comment a deleted reply belonged to.
    private int id;
    private Comment comment;

    public int getId() {
        return id;
    }

    public Comment getComment() {
        return comment;
    }

    private Counts counts;

    /** The counts after the delete, as the server sends them (null when it sends none). */
    public Counts getCounts() {
        return counts;
    }

    public static class Counts {
        private int replyCount = -1;

        /** The parent comment's replies left; -1 when the server sent no number. */
        public int getReplyCount() {
            return replyCount;
        }
    }
}

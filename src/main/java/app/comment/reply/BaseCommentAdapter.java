package app.comment.reply;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.CommentClickListener;
import app.listeners.CommentViewListener;
import app.listeners.MediaCallback;

/**
 * Base of the comment list adapters: holds the comments of type T, the screen's listeners and
 * what the user may do, and binds each row through {@link #onBindViewHolder(RecyclerView.ViewHolder, Object, int)}
 * with the comment at its position.
 */
public abstract class BaseCommentAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public List<T> comments;
    public Context context;
    public CommentClickListener clickListener;
    public CommentViewListener viewListener;
    public MediaCallback mediaCallback;
    public boolean canComment;
    public boolean canLike;
    /** Replying needs the comment permission; the menu (edit, delete, flag) is always offered. */
    public boolean showReplyIcon;
    public boolean showMenuIcon = true;
    /** Id of the comment whose replies are listed (0 for top-level comments). */
    public int parentId;

    public void init(List<T> comments, Context context, CommentClickListener clickListener, CommentViewListener viewListener,
                     MediaCallback mediaCallback, boolean canComment, boolean canLike) {
        this.comments = comments;
        this.context = context;
        this.clickListener = clickListener;
        this.viewListener = viewListener;
        this.mediaCallback = mediaCallback;
        this.canComment = canComment;
        this.canLike = canLike;
        this.showReplyIcon = canComment;
        onAttachedData();
    }

    public void setReplies(List<T> comments) {
        this.comments = comments;
        onAttachedData();
        notifyDataSetChanged();
    }

    public void setListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Called when a comment list has been given. */
    public abstract void onAttachedData();

    public abstract void onBindViewHolder(VH holder, T comment, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, comments.get(position), position);
    }
}

/*
 * Binds each comment of a post into one row built in code. A row holds the comment, a link to view
 * more replies, and the newest reply, with comment and reply drawn from the same
 * row_nested_comment layout through NestedCommentViewHolder. onBindViewHolder binds the parent
 * first, then the last element of the comment's replies. It stores that element's index in
 * boundReplyIndex so bindChild can hand it to the reply's media adapter. Click listeners read
 * holder.getAdapterPosition() when tapped rather than keeping the bound position. Binding the last
 * row may post one request for the next page, guarded by loadMoreRequested.
 */
package app.recognition;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.util.Utilities;

import java.util.List;

import app.comment.reply.NestedCommentViewHolder;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.listeners.CommentClickListener;
import app.listeners.CommentViewListener;
import app.listeners.MediaCallback;
import app.listeners.PositionCallback;
import app.utils.ContentDateKeys;

/**
 * The comments of a post, each with its latest reply under it. Row actions go to the
 * CommentClickListener as action strings ("onLikeParentComment", "onReplyChildComment", ...) with
 * the comment's position; a tap on the author opens the profile (PositionCallback.onPositionEnd)
 * and a long press asks to delete or flag (onPositionStart). Reaching the last loaded comment asks
 * once for the next page ("onLoadPaginationComment") until {@link #resetLoadMore()}.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {

    private final Context context;
    private final List<Comment> comments;
    private final CommentClickListener clickListener;
    private final CommentViewListener viewListener;
    private final PositionCallback positionCallback;
    private final MediaCallback mediaCallback;
    /**
     * The list must hold at least this many comments before reaching the last row asks for more.
     */
    private final int pageSize;
    private final int contentType;
    /**
     * Fixed when the adapter is made; when false, the adapter never asks for another page.
     */
    private final boolean hasMore;
    private final int notificationCommentId;
    private final boolean canComment;
    private final boolean canLike;
    /**
     * Set when a page request is posted and cleared only by resetLoadMore, so binding the last row
     * again does not ask twice.
     */
    private boolean loadMoreRequested;
    /**
     * One value shared by all rows. It holds the reply index of the row bound most recently and is
     * written just before bindChild reads it.
     */
    private int boundReplyIndex;

    public CommentsAdapter(Context context, List<Comment> comments, CommentClickListener clickListener,
                           CommentViewListener viewListener, PositionCallback positionCallback, MediaCallback mediaCallback,
                           int pageSize, int contentType, boolean hasMore, int notificationCommentId,
                           boolean canComment, boolean canLike) {
        this.context = context;
        this.comments = comments;
        this.clickListener = clickListener;
        this.viewListener = viewListener;
        this.positionCallback = positionCallback;
        this.mediaCallback = mediaCallback;
        this.pageSize = pageSize;
        this.contentType = contentType;
        this.hasMore = hasMore;
        this.notificationCommentId = notificationCommentId;
        this.canComment = canComment;
        this.canLike = canLike;
    }

    /** Lets the next time the last comment is reached ask for another page. */
    public void resetLoadMore() {
        loadMoreRequested = false;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a vertical LinearLayout holding, in this order, the parent comment, the
        // load-more link and the reply.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View parentView = inflater.inflate(LayoutIds.row_nested_comment, row, false);
        // Both left and right padding take the layout's end padding, while top and bottom keep the
        // layout's values.
        parentView.setPadding(parentView.getPaddingEnd(), parentView.getPaddingTop(), parentView.getPaddingEnd(), parentView.getPaddingBottom());
        row.addView(parentView);
        TextView loadMore = new TextView(parent.getContext());
        // The link is indented to six times the parent row's start padding, as changed by the line
        // above: a 10 px padding gives 60 px. The other three sides are a raw 8 px.
        loadMore.setPadding(parentView.getPaddingStart() * 6, 8, 8, 8);
        loadMore.setTextColor(context.getResources().getColor(ColorRes.blue));
        row.addView(loadMore);
        View childView = inflater.inflate(LayoutIds.row_nested_comment, row, false);
        row.addView(childView);
        // parentView and childView are the same layout inflated twice, so bindParent and bindChild
        // fill identical sets of views.
        return new CommentHolder(row, new NestedCommentViewHolder(parentView), loadMore, new NestedCommentViewHolder(childView));
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentHolder holder, int position) {
        final Comment comment = comments.get(position);
        bindParent(holder, comment);

        List<CommentReplies> replies = comment.getReplies();
        if (replies != null && !replies.isEmpty()) {
            holder.child.itemView.setVisibility(View.VISIBLE);
            // Only the newest reply is shown, which is the list's last element: with 3 replies,
            // index 2 is bound.
            boundReplyIndex = replies.size() - 1;
            bindChild(holder, replies.get(boundReplyIndex));
        } else {
            holder.child.itemView.setVisibility(View.GONE);
        }
        // The link needs both the comment's load-more flag and a positive reply count. Its text is
        // the view_more_replies string followed by the count in brackets, such as " (5)".
        if (comment.isShowLoadMore() && comment.getReplyCount() > 0) {
            holder.loadMore.setVisibility(View.VISIBLE);
            holder.loadMore.setText(context.getString(com.cybenex.R.string.view_more_replies) + " (" + comment.getReplyCount() + ")");
            holder.loadMore.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLoadMoreComment"));
        } else {
            holder.loadMore.setVisibility(View.GONE);
        }

        // Asks for the next page only when all four hold: more exists, no request is pending, this
        // is the last row, and the list holds at least a full page. With a pageSize of 20, binding
        // the last of 20 rows asks, but binding the last of 7 never does.
        if (hasMore && !loadMoreRequested && position == comments.size() - 1 && comments.size() >= pageSize) {
            loadMoreRequested = true;
            // Posted to a Handler instead of called inline, so the listener runs after the current
            // bind pass. RecyclerView rejects adapter changes made while it is binding or laying
            // out.
            new Handler().post(() -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLoadPaginationComment"));
        }
    }

    private void bindParent(final CommentHolder holder, final Comment comment) {
        final NestedCommentViewHolder row = holder.parent;
        // An admin comment shows the admin string with an empty subtitle. Any other comment needs
        // getUser() to be non-null.
        if (comment.isAdmin()) {
            row.userNameView.setNameAndSubtitle(context.getString(StringIds.admin), "");
        } else {
            // The name is built from the user's first and last name and the subtitle is the user's
            // title. The separate userTitle view is then hidden.
            row.userNameView.setNameAndSubtitle(Utilities.getUserName(comment.getUser().getFirstName(), comment.getUser().getLastName()),
                    comment.getUser().getTitle());
        }
        row.userTitle.setVisibility(View.GONE);
        // Shows the translated text when the comment's translation flag is on, and the original
        // text otherwise.
        bindText(row, comment.isShowTranslation() ? comment.getTranslatedText() : comment.getText());
        bindFooter(row, comment.getCreatedAt(), comment.isEdited(), comment.isLiked(), comment.getLikeCount());
        // The comment's own media get -1 as the reply position. Unlike the click listeners, the
        // parent position here is captured at bind time and fixed in the media adapter.
        bindMedia(row, comment.getMediaList(), "isComments", holder.getAdapterPosition(), -1);

        // false marks a tap on the main comment's text, while the reply's text reports true.
        row.commentText.setOnClickListener(v -> clickListener.onLoadMoreState(holder.getAdapterPosition(), false));
        row.likeLabel.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeParentComment"));
        row.likeCountView.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeCountComment"));
        row.replyLabel.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onReplyParentComment"));
        row.menuButton.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onMenuParentComment"));
        // Tapping the comment's author goes through PositionCallback, while tapping the reply's
        // author goes through onCommentAction with "onUser".
        row.userNameView.setOnClickListener(v -> positionCallback.onPositionEnd(holder.getAdapterPosition()));
        row.itemView.setOnLongClickListener(v -> {
            positionCallback.onPositionStart(holder.getAdapterPosition());
            return true;
        });
        // Without permission to comment, both the reply label and icon are hidden. Without
        // permission to like, the like label stays visible but disabled.
        row.replyLabel.setVisibility(canComment ? View.VISIBLE : View.GONE);
        row.replyIcon.setVisibility(canComment ? View.VISIBLE : View.GONE);
        row.likeLabel.setEnabled(canLike);
    }

    private void bindChild(final CommentHolder holder, final CommentReplies reply) {
        final NestedCommentViewHolder row = holder.child;
        if (reply.isAdmin()) {
            row.userNameView.setNameAndSubtitle(context.getString(StringIds.admin), "");
        } else {
            row.userNameView.setNameAndSubtitle(Utilities.getUserName(reply.getUser().getFirstName(), reply.getUser().getLastName()),
                    reply.getUser().getTitle());
        }
        row.userTitle.setVisibility(View.GONE);
        bindText(row, reply.getText());
        bindFooter(row, reply.getCreatedAt(), reply.isEdited(), reply.isLiked(), reply.getLikeCount());
        // Passes boundReplyIndex, set just before this call, so the media adapter reports taps
        // with the reply's index in the comment's replies list.
        bindMedia(row, reply.getMediaList(), "isReply", holder.getAdapterPosition(), boundReplyIndex);

        row.commentText.setOnClickListener(v -> clickListener.onLoadMoreState(holder.getAdapterPosition(), true));
        row.likeLabel.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeChildComment"));
        row.likeCountView.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeCountChildComment"));
        row.replyLabel.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onReplyChildComment"));
        row.menuButton.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onMenuChildComment"));
        row.userNameView.setOnClickListener(v -> clickListener.onCommentAction(holder.getAdapterPosition(), "onUser"));
        row.replyLabel.setVisibility(canComment ? View.VISIBLE : View.GONE);
        row.replyIcon.setVisibility(canComment ? View.VISIBLE : View.GONE);
        row.likeLabel.setEnabled(canLike);
    }

    private void bindText(NestedCommentViewHolder row, String text) {
        if (TextUtils.isEmpty(text)) {
            row.commentText.setVisibility(View.GONE);
        } else {
            row.commentText.setVisibility(View.VISIBLE);
            row.commentText.setText(text);
            row.commentText.expand();
        }
    }

    private void bindFooter(NestedCommentViewHolder row, String createdAt, boolean edited, boolean liked, int likeCount) {
        // A createdAt that formatTime throws on is logged and leaves the timestamp blank instead
        // of failing the whole bind.
        try {
            row.timestampText.setText(ContentDateKeys.formatTime(context, createdAt));
        } catch (Exception e) {
            Utilities.Log(e);
            row.timestampText.setText("");
        }
        row.editedText.setVisibility(edited ? View.VISIBLE : View.GONE);
        row.editedText.setText(StringIds.edited);
        // The liked state drives the label text, the icon and the label colour together.
        row.likeLabel.setText(liked ? StringIds.liked : StringIds.like);
        row.likeIcon.setImageResource(liked ? DrawableRes.ic_liked : DrawableRes.ic_like_comment);
        row.likeLabel.setTextColor(context.getResources().getColor(liked ? ColorRes.blue : ColorRes.text_color_medium_dark_grey));
        // A like count of zero hides the count view, though its text is still set to "0".
        row.likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
        row.likeCountText.setText(String.valueOf(likeCount));
    }

    private void bindMedia(NestedCommentViewHolder row, List<com.cybenex.socialfeed.models.MediaData> media, String source, int position, int replyPosition) {
        if (media != null && !media.isEmpty()) {
            row.mediaRecycler.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // shows another comment's media.
            row.mediaRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            row.mediaRecycler.setAdapter(new CommentMediaAdapter(media, context, viewListener, source, position, replyPosition));
        } else {
            row.mediaRecycler.setVisibility(View.GONE);
        }
        // Link previews are hidden for every comment and reply this adapter binds.
        row.urlPreviewView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Holds the three parts of one row; the child is hidden when the comment has no replies.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        final NestedCommentViewHolder parent;
        final TextView loadMore;
        final NestedCommentViewHolder child;

        CommentHolder(View itemView, NestedCommentViewHolder parent, TextView loadMore, NestedCommentViewHolder child) {
            super(itemView);
            this.parent = parent;
            this.loadMore = loadMore;
            this.child = child;
        }
    }
}

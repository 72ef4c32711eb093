/*
 * Binds the replies of a comment thread to rows, and turns taps on a row into string action codes
 * sent to clickListener along with the row's current adapter position. Every item uses the one
 * nested-comment layout, so view creation and binding each check that single view type. Binding
 * reads the reply from the inherited comments list and uses inherited state such as showReplyIcon,
 * showMenuIcon, parentId, context and viewListener. The adapter passes itself to each URL preview
 * as its CommentClickListener, and of those callbacks only onGiphyAction forwards anything.
 */
package app.comment.reply;

import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.util.Utilities;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.recognition.CommentMediaAdapter;

import app.utils.ContentDateKeys;

import app.listeners.CommentClickListener;
import app.listeners.ExpandCallback;

public class NestedCommentAdapter<VH extends RecyclerView.ViewHolder> extends BaseCommentAdapter<VH, CommentReplies> implements CommentClickListener {


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself the layout resource id, so it is inflated directly; any type
        // other than the nested-comment row yields a null holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == LayoutIds.row_nested_comment) {
            return (VH) new NestedCommentViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onAttachedData() {

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the item count is 0 rather than an exception.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the same row layout, which is also the id that onCreateViewHolder
        // inflates.
        return LayoutIds.row_nested_comment;
    }

    @Override
    public void onBindViewHolder(final VH vh, final CommentReplies reply, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == LayoutIds.row_nested_comment) {
            final NestedCommentViewHolder holder = (NestedCommentViewHolder) vh;
            // The reply is read from comments by position, and the reply parameter passed in is
            // not used, so comments must hold an item at this position.
            final CommentReplies currentReply = comments.get(position);
            // Name

            holder.userName.setText(Utilities.getUserName(currentReply.getUser().getFirstName(), currentReply.getUser().getLastName()));

            // title

            if (currentReply.getUser().getTitle() == null) {
                // Only a null title hides the view; an empty but non-null title still leaves it
                // visible with empty text.
                holder.userTitle.setVisibility(View.GONE);
            } else {
                holder.userTitle.setVisibility(View.VISIBLE);
                holder.userTitle.setText(currentReply.getUser().getTitle());
            }


            // Both icon flags apply to every row alike, because they are adapter fields rather
            // than data on each reply.
            if (showReplyIcon) {
                holder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.replyIcon.setVisibility(View.GONE);
            }
            if (showMenuIcon) {
                holder.menuIcon.setVisibility(View.VISIBLE);
            } else {
                holder.menuIcon.setVisibility(View.GONE);
            }
            // Text

            SpannableStringBuilder holderText = null;

            // Expanded text is used only when the reply is expandable and its raw text is
            // non-empty; for example, an expandable reply with empty text falls back to the
            // collapsed text.
            if (currentReply.isExpandable() && !TextUtils.isEmpty(currentReply.getText())) {
                holderText = currentReply.getExpandedText();

            } else {
                holderText = currentReply.getCollapsedText();
            }
            if (!TextUtils.isEmpty(holderText)) {
                // The comment id is set in both branches, so the text view is tied to this reply
                // even when it is hidden.
                holder.commentText.setCommentId(currentReply.getCommentId());

                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(holderText);
                if (currentReply.isExpandable()) {
                    holder.commentText.showExpanded();

                } else {
                    holder.commentText.showCollapsed();
                }

            } else {
                holder.commentText.setCommentId(currentReply.getCommentId());

                holder.commentText.setVisibility(View.GONE);
            }

            // The collapsed flag is applied separately from the expanded or collapsed display
            // chosen above, so the two can differ.
            if (currentReply.isCollapsed()) {
                holder.commentText.setCollapsed(true);
            } else {
                holder.commentText.setCollapsed(false);

            }

            // The callback reads the position from the holder when it fires rather than using the
            // bound position, so a row moved by later changes still reports where it is now; it
            // only sends the view-more action while the reply is not collapsed.
            holder.commentText.setExpandCallback(new ExpandCallback() {
                @Override
                public void onExpand(int position, boolean collapsed) {
                    if (!currentReply.isCollapsed()) {
                        clickListener.onCommentAction(holder.getAdapterPosition(), "onViewMoreChildComment");
                    }
                }
            }, holder.commentText.getId(), true);
            holder.commentText.setParentAndPosition(parentId, position, true);


            // For admin replies both name views are replaced: the plain name set earlier is
            // overwritten with the admin label, and the subtitle is cleared.
            if (currentReply.isAdmin()) {
                holder.userName.setText(HENetworkApp.getInstance().getResources().getString(StringIds.admin_small));
                holder.userNameView.setNameAndSubtitle(Utilities.getName(context.getResources().getString(StringIds.admin), ""), "");
            } else {

                holder.userNameView.setNameAndSubtitle(Utilities.getName(currentReply.getUser().getFirstName(), currentReply.getUser().getLastName()),
                        currentReply.getUser().getTitle());
            }


            // If formatting the creation time throws, the error is logged and the timestamp is
            // blanked instead of breaking the bind.
            try {
                String time = ContentDateKeys.formatTime(holder.itemView.getContext(), currentReply.getCreatedAt());

                if (currentReply.isEdited()) {
                    holder.editedText.setText(HENetworkApp.getInstance().getString(StringIds.edited));
                    holder.editedText.setVisibility(View.VISIBLE);
                } else {
                    holder.editedText.setVisibility(View.GONE);
                }

                holder.timestampText.setText(time);
            } catch (Exception e) {
                Utilities.Log(e);
                holder.timestampText.setText("");
            }

            // Liked and unliked states each set the label text, icon and colour together, so a
            // recycled row never keeps the other state's styling.
            if (currentReply.isLiked()) {
                holder.likeLabel.setText(context.getResources().getString(StringIds.liked));
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_liked));
                holder.likeLabel.setTextColor(context.getResources().getColor(ColorRes.blue));

            } else {
                holder.likeLabel.setText(context.getResources().getString(StringIds.like));
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_like_comment));
                holder.likeLabel.setTextColor(context.getResources().getColor(ColorRes.text_color_medium_dark_grey));
            }

            // The count area is hidden for zero likes; for example, 3 likes shows the area with
            // "3", while 0 hides it even though the text is still set.
            holder.likeCountView.setVisibility(currentReply.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            holder.likeCountText.setText(String.valueOf(currentReply.getLikeCount()));
            holder.likeCountText.setText(String.valueOf(currentReply.getLikeCount()));

            // Media is laid out in one non-wrapping row. The media adapter is attached in a
            // runnable posted 10 ms later, with the bound position passed for both position
            // arguments.
            if (currentReply.getMediaList() != null && currentReply.getMediaList().size() > 0) {
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW);
                layoutManager.setFlexWrap(FlexWrap.NOWRAP);

                holder.mediaRecycler.setLayoutManager(layoutManager);
                holder.mediaRecycler.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.mediaRecycler.setAdapter(new CommentMediaAdapter(currentReply.getMediaList(), context, viewListener, "isReply", position, position));
                    }
                }, 10);
            } else {
                holder.mediaRecycler.setVisibility(View.GONE);
            }
            // A preview shows only when it has a non-null, non-empty URL; the case-insensitive
            // compare with "" matches only the empty string.
            if (currentReply.getUrlPreview() != null && currentReply.getUrlPreview().getUrl() != null && !currentReply.getUrlPreview().getUrl().equalsIgnoreCase("")) {
                holder.urlPreviewView.setVisibility(View.VISIBLE);
                holder.urlPreviewView.bind(currentReply.getUrlPreview(), "child_comment", holder.getAdapterPosition(), holder.getAdapterPosition(), this, false);
            } else {
                holder.urlPreviewView.setVisibility(View.GONE);

            }
            // Each tap handler reads the holder's adapter position at click time and sends a fixed
            // action string; tapping either name view sends the same onUser action.
            holder.likeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeChildComment");
                }
            });
            holder.likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onLikeCountChildComment");
                }
            });

            holder.replyLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onReplyChildComment");
                }
            });

            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onMenuChildComment");
                }
            });
            holder.userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onUser");
                }
            });
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCommentAction(holder.getAdapterPosition(), "onUser");
                }
            });

        }


    }

    /**
     * These listener callbacks do nothing in this adapter.
     */
    @Override
    public void onLoadMoreState(int childPosition, boolean isParentLast) {

    }

    @Override
    public void onCommentAction(int position, String action) {

    }

    @Override
    public void onExtraAction(int position, String action, View sender) {

    }

    /**
     * Giphy taps are passed upward as an extra action on the card position, with the tapped image
     * view as the sender.
     */
    @Override
    public void onGiphyAction(String giphy, int cardPosition, int commentPosition, View clickedImage) {
        clickListener.onExtraAction(cardPosition, "onGiphyChildComment", clickedImage);
    }
}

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

/**
 * Shows the replies under one parent comment using a single row type. User actions are passed to
 * clickListener as action strings together with the holder's current adapter position.
 */
public class NestedCommentAdapter<VH extends RecyclerView.ViewHolder> extends BaseCommentAdapter<VH, CommentReplies> implements CommentClickListener {


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id itself, so it is inflated directly.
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
        // A null reply list counts as zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return LayoutIds.row_nested_comment;
    }

    @Override
    public void onBindViewHolder(final VH vh, final CommentReplies reply, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == LayoutIds.row_nested_comment) {
            final NestedCommentViewHolder holder = (NestedCommentViewHolder) vh;
            final CommentReplies reply1 = comments.get(position);
            // Name

            holder.userName.setText(Utilities.getUserName(reply1.getUser().getFirstName(), reply1.getUser().getLastName()));

            // title

            if (reply1.getUser().getTitle() == null) {
                holder.userTitle.setVisibility(View.GONE);
            } else {
                holder.userTitle.setVisibility(View.VISIBLE);
                holder.userTitle.setText(reply1.getUser().getTitle());
            }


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

            // Expanded text is used only for an expandable reply with non-empty raw text. Every
            // other reply uses its collapsed text.
            if (reply1.isExpandable() && !TextUtils.isEmpty(reply1.getText())) {
                holderText = reply1.getExpandedText();

            } else {
                holderText = reply1.getCollapsedText();
            }
            // The comment id is set in both branches, so a recycled view never keeps the previous
            // reply's id.
            if (!TextUtils.isEmpty(holderText)) {
                holder.commentText.setCommentId(reply1.getCommentId());

                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(holderText);
                if (reply1.isExpandable()) {
                    holder.commentText.showExpanded();

                } else {
                    holder.commentText.showCollapsed();
                }

            } else {
                holder.commentText.setCommentId(reply1.getCommentId());

                holder.commentText.setVisibility(View.GONE);
            }

            // Set on every bind because holders are reused for other replies.
            if (reply1.isCollapsed()) {
                holder.commentText.setCollapsed(true);
            } else {
                holder.commentText.setCollapsed(false);

            }

            // View-more fires only for a reply that is not collapsed. It reads the adapter
            // position at click time, because the bound position can be stale after inserts or
            // removals.
            holder.commentText.setExpandCallback(new ExpandCallback() {
                @Override
                public void onExpand(int position, boolean collapsed) {
                    if (!reply1.isCollapsed()) {
                        clickListener.onCommentAction(holder.getAdapterPosition(), "onViewMoreChildComment");
                    }
                }
            }, holder.commentText.getId(), true);
            holder.commentText.setParentAndPosition(parentId, position, true);


            // Admin replies show the admin label in place of the author's name.
            if (reply1.isAdmin()) {
                holder.userName.setText(HENetworkApp.getInstance().getResources().getString(StringIds.admin_small));
                holder.userNameView.setNameAndSubtitle(Utilities.getName(context.getResources().getString(StringIds.admin), ""), "");
            } else {

                holder.userNameView.setNameAndSubtitle(Utilities.getName(reply1.getUser().getFirstName(), reply1.getUser().getLastName()),
                        reply1.getUser().getTitle());
            }


            // A date-formatting failure is logged and leaves an empty timestamp instead of
            // aborting the rest of the bind.
            try {
                String time = ContentDateKeys.formatTime(holder.itemView.getContext(), reply1.getCreatedAt());

                if (reply1.isEdited()) {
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

            if (reply1.isLiked()) {
                holder.likeLabel.setText(context.getResources().getString(StringIds.liked));
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_liked));
                holder.likeLabel.setTextColor(context.getResources().getColor(ColorRes.blue));

            } else {
                holder.likeLabel.setText(context.getResources().getString(StringIds.like));
                holder.likeIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_like_comment));
                holder.likeLabel.setTextColor(context.getResources().getColor(ColorRes.text_color_medium_dark_grey));
            }

            // The like-count view is hidden when the count is zero.
            holder.likeCountView.setVisibility(reply1.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            holder.likeCountText.setText(String.valueOf(reply1.getLikeCount()));
            holder.likeCountText.setText(String.valueOf(reply1.getLikeCount()));

            // Media is laid out in one unwrapped row. The layout manager is set at once, and the
            // adapter is attached about 10 ms later on a posted Runnable.
            if (reply1.getMediaList() != null && reply1.getMediaList().size() > 0) {
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW);
                layoutManager.setFlexWrap(FlexWrap.NOWRAP);

                holder.mediaRecycler.setLayoutManager(layoutManager);
                holder.mediaRecycler.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.mediaRecycler.setAdapter(new CommentMediaAdapter(reply1.getMediaList(), context, viewListener, "isReply", position, position));
                    }
                }, 10);
            } else {
                holder.mediaRecycler.setVisibility(View.GONE);
            }
            // The preview is shown only when the URL is non-null and non-empty.
            if (reply1.getUrlPreview() != null && reply1.getUrlPreview().getUrl() != null && !reply1.getUrlPreview().getUrl().equalsIgnoreCase("")) {
                holder.urlPreviewView.setVisibility(View.VISIBLE);
                holder.urlPreviewView.bind(reply1.getUrlPreview(), "child_comment", holder.getAdapterPosition(), holder.getAdapterPosition(), this, false);
            } else {
                holder.urlPreviewView.setVisibility(View.GONE);

            }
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
     * A giphy tap inside a reply is forwarded as an extra action with the card position and the
     * tapped image.
     */
    @Override
    public void onGiphyAction(String giphy, int cardPosition, int commentPosition, View clickedImage) {
        clickListener.onExtraAction(cardPosition, "onGiphyChildComment", clickedImage);
    }
}

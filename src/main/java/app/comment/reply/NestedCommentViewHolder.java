/*
 * Holds the views of one reply row. Each view is looked up once by id when the holder is made, so
 * binding code can set them without searching the layout again. menuIcon and menuButton name the
 * same view, and NameView pairs the author's name with a subtitle line that collapses when it has
 * no text.
 */
package app.comment.reply;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.socialfeed.view.TranslatedReadMoreTextView;
import com.cybenex.socialfeed.view.UrlPreview;

/** The views of one reply row (layout row_nested_comment). */
public class NestedCommentViewHolder extends RecyclerView.ViewHolder {

    public final TextView userName;
    public final TextView userTitle;
    public final NameView userNameView;
    public final ImageView menuIcon;
    public final ImageView menuButton;
    public final TranslatedReadMoreTextView commentText;
    public final RecyclerView mediaRecycler;
    public final UrlPreview urlPreviewView;
    public final TextView timestampText;
    public final TextView editedText;
    public final ImageView likeIcon;
    public final TextView likeLabel;
    public final View likeCountView;
    public final TextView likeCountText;
    public final ImageView replyIcon;
    public final TextView replyLabel;

    public NestedCommentViewHolder(View view) {
        super(view);
        userName = view.findViewById(R.id.nested_user_name);
        userTitle = view.findViewById(R.id.nested_user_title);
        // NameView wraps the same TextView as userName, so text set through either one replaces
        // the other's.
        userNameView = new NameView(userName, view.findViewById(R.id.nested_user_subtitle));
        menuIcon = view.findViewById(R.id.nested_menu);
        // Both fields refer to one ImageView, so a click listener set through either replaces one
        // set through the other.
        menuButton = menuIcon;
        commentText = view.findViewById(R.id.nested_comment_text);
        mediaRecycler = view.findViewById(R.id.nested_media);
        urlPreviewView = view.findViewById(R.id.nested_url_preview);
        timestampText = view.findViewById(R.id.nested_time);
        editedText = view.findViewById(R.id.nested_edited);
        likeIcon = view.findViewById(R.id.nested_like_icon);
        likeLabel = view.findViewById(R.id.nested_like);
        likeCountView = view.findViewById(R.id.nested_like_count_layout);
        likeCountText = view.findViewById(R.id.nested_like_count);
        replyIcon = view.findViewById(R.id.nested_reply_icon);
        replyLabel = view.findViewById(R.id.nested_reply);
    }

    /** The author's name with the subtitle under it. */
    public static class NameView {
        private final TextView name;
        private final TextView subtitle;

        NameView(TextView name, TextView subtitle) {
            this.name = name;
            this.subtitle = subtitle;
        }

        public void setNameAndSubtitle(String name, String subtitle) {
            this.name.setText(name);
            this.subtitle.setText(subtitle);
            // A null or empty subtitle is set to GONE, so it takes no space; any text makes it
            // VISIBLE. For example, "" hides the line and "Manager" shows it.
            this.subtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            // The name and the subtitle get the same listener, so a tap on either line does the
            // same thing.
            name.setOnClickListener(listener);
            subtitle.setOnClickListener(listener);
        }
    }
}

/*
 * Lists files in a RecyclerView in one of two modes chosen by the constructor. With DocFile items
 * each row shows the file type and an editable label, and edits and removals go to the host
 * activity through AttachmentListener. With Content.Attachment items rows are read-only and a tap
 * opens the file. onBindViewHolder and getItemCount choose the mode by whether attachments is
 * non-null, and both modes share one row layout and AttachmentViewHolder.
 */
package app.recognition;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.cybenex.content.new_models.Content;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.util.Utilities;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import java.util.List;

/* Adapter showing the attached files, each with an editable label. */

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    public LayoutInflater inflater;
    public Activity activity;
    public List<DocFile> docs;
    /**
     * Set only by the DocFile constructor; the read-only mode never calls it.
     */
    public AttachmentListener listener;

    public AttachmentAdapter(Activity context, List<DocFile> documentsList) {
        this.activity = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.docs = documentsList;
        // The activity must implement AttachmentListener, or this cast throws ClassCastException
        // at construction.
        this.listener = (AttachmentListener) context;
    }

    /** A content item's attached files, shown read-only; a tap opens the file. */
    public List<Content.Attachment> attachments;
    /**
     * canDownload goes to the file opener unchanged, while publicHidden is inverted before being
     * passed.
     */
    public boolean canDownload, publicHidden;

    public AttachmentAdapter(Activity context, List<Content.Attachment> attachments, boolean canDownload, boolean publicHidden) {
        this.activity = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.attachments = attachments;
        this.canDownload = canDownload;
        this.publicHidden = publicHidden;
    }

    /** A content attachment's row: its name and file-type icon; the public view does not offer sharing it. */
    private void bindAttachment(AttachmentAdapter.AttachmentViewHolder holder, Content.Attachment attachment) {
        // Without a name, the last path segment of the resolved file URL is used, and that same
        // name is shown and given to the opener.
        String name = !TextUtils.isEmpty(attachment.getName()) ? attachment.getName() : android.net.Uri.parse(Utilities.getFileUrl(attachment.getUrl())).getLastPathSegment();
        holder.getTitleView().setText(name);
        holder.getImageView().setImageDrawable(Utilities.getFileExtensionDrawable(Utilities.getFileExtension(Utilities.getFileUrl(attachment.getUrl())), activity));
        // The close button and label field are hidden, as this mode has neither removal nor
        // labels.
        holder.getCloseButton().setVisibility(View.GONE);
        holder.getInputLayout().setVisibility(View.GONE);
        holder.itemView.setOnClickListener(view -> Utilities.OpenAttachedDocument(activity, 0, name, attachment.getUrl(), attachment.getMimeType(),
                false, true, !publicHidden, canDownload, holder.getImageView()));
    }

    @Override
    public void onBindViewHolder(AttachmentAdapter.AttachmentViewHolder holder, final int position) {
        // The return keeps the DocFile code below, which reads docs, from running in read-only
        // mode.
        if (attachments != null) {
            bindAttachment(holder, attachments.get(position));
            return;
        }

        try {
            // The title shows the MIME type when present, otherwise the extension.
            if (!TextUtils.isEmpty(docs.get(position).getMimeType())) {
                holder.getTitleView().setText(docs.get(position).getMimeType());
            } else {
                holder.getTitleView().setText(docs.get(position).getExtension());
            }

            holder.getCloseButton().setColorFilter(activity.getResources().getColor(ColorRes.text_color), PorterDuff.Mode.SRC_IN);

            // With a content Uri the extension comes from the type the ContentResolver reports;
            // without one, from the URL derived from getAuthor. The extension then picks the icon.
            String fileExtension = docs.get(position).getUri() != null ? Utilities.getFileExtensionForLatestAndroid(activity.getContentResolver().getType(docs.get(position).getUri())) : Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(docs.get(position).getAuthor()));

            Drawable drawable = Utilities.getFileExtensionDrawable(fileExtension, activity);
            holder.getImageView().setImageDrawable(drawable);

            // The watcher from an earlier bind is removed and the label is cleared before this
            // bind's watcher is added, so this reset is not reported through either.
            if (holder.labelWatcher != null) {
                holder.getAttachmentEdit().removeTextChangedListener(holder.labelWatcher);
            }
            holder.getAttachmentEdit().setText("");

            // Clearing the text while this bind's watcher is attached reports an empty label for
            // the position before onAttachmentRemoved. Both use the position captured at this
            // bind, so rows must be rebound after a removal for later positions to report
            // correctly.
            holder.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.getAttachmentEdit().getText().clear();

                    listener.onAttachmentRemoved(position);
                }
            });

            holder.getAttachmentEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The hint reads label while focused or holding text, and attachment_optional
                    // only when unfocused and empty.
                    if (hasFocus) {
                        holder.getInputLayout().setHint(activity.getResources().getString(StringIds.label));
                    } else {
                        if (holder.getAttachmentEdit().getText().toString().length() == 0) {
                            holder.getInputLayout().setHint(activity.getResources().getString(StringIds.attachment_optional));
                        } else {
                            holder.getInputLayout().setHint(activity.getResources().getString(StringIds.label));
                        }
                    }
                }
            });

            // The watcher is kept on the holder so the next bind can detach it; every change
            // reports the whole label with this position.
            holder.getAttachmentEdit().addTextChangedListener(holder.labelWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    listener.onAttachmentTextChanged(editable.toString(), position);
                }
            });
        } catch (Exception Ex) {
            // Any exception while binding is logged and the row keeps whatever was already set.
            Ex.printStackTrace();
            Log.e("Exception", Ex.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only ever reused
        // for the same position.
        return position;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.row_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // In DocFile mode docs must be non-null.
        return attachments != null ? attachments.size() : docs.size();
    }

    public interface AttachmentListener {
        public void onAttachmentRemoved(int position);
        public void onAttachmentTextChanged(String text, int position);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public ImageView closeButton;
        public EditText attachmentEdit;
        public TextInputLayout inputLayout;
        /**
         * Watcher added by the latest bind, or null before the first.
         */
        private TextWatcher labelWatcher;

        public AttachmentViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(IdRes.tvAttachmentTitle);
            imageView = itemView.findViewById(IdRes.ivImage);
            closeButton = itemView.findViewById(IdRes.ivClose);
            attachmentEdit = itemView.findViewById(IdRes.etAttachment);
            inputLayout = itemView.findViewById(IdRes.tilAttachment);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public ImageView getCloseButton() {
            return closeButton;
        }

        public EditText getAttachmentEdit() {
            return attachmentEdit;
        }

        public TextInputLayout getInputLayout() {
            return inputLayout;
        }
    }
}

/*
 * Binds a list of DocFile attachments into RecyclerView cards, each half as wide as the parent.
 * onCreateViewHolder inflates and sizes the card and hands it the shared click listener.
 * onBindViewHolder fills one card's text, background and preview: a loaded thumbnail for png, jpg,
 * jpeg and gif, or a type icon otherwise. Whole-card clicks reach the listener with the holder's
 * position, while the fullscreen button goes through openImageViewer. setItemClickListener must
 * run before the first holder is created.
 */
package app.attachments.picker

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import utils.FileSizeChecker
import app.helpers.DrawableRes
import app.helpers.IdRes
import app.helpers.LayoutIds
import imaging.ImageLoader
import app.listeners2.OnViewIndexListener
import com.cybenex.dragtodismiss.DragToDismissActivity
import com.cybenex.dragtodismiss.MediaData
import com.cybenex.hemediapicker.album.DocFile
import com.cybenex.util.Utilities

/**
 * Keeps the Context and list it was built with; the context must be an Activity, because binding
 * and the viewer both cast it.
 */
class AttachmentSelectionAdapter(
    private val context: Context,
    private val docFiles: List<DocFile>
) :
    RecyclerView.Adapter<AttachmentSelectionAdapter.AttachmentViewHolder>() {
    /**
     * Set through setItemClickListener and passed to every holder made afterwards; because it is
     * lateinit, reading it before that throws.
     */
    private lateinit var mItemClickListener: OnViewIndexListener

    class AttachmentViewHolder(itemView: View, itemClickListener: OnViewIndexListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val clickListener: OnViewIndexListener?
        var thumbnailView: ImageView
        var smallImageView: ImageView
        var iconView: ImageView
        var nameView: TextView
        var detailView: TextView
        var fullscreenButton: ImageButton
        var cardView: CardView
        /**
         * bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no longer
         * bound, so the listener must check it before indexing.
         */
        override fun onClick(view: View) {
            if (clickListener != null)
                clickListener.onViewIndex(view, bindingAdapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
            thumbnailView = itemView.findViewById(IdRes.iv_image)
            smallImageView = itemView.findViewById(IdRes.iv_small_image)
            iconView = itemView.findViewById(IdRes.iv_icon)
            nameView = itemView.findViewById(IdRes.tv_name)
            detailView = itemView.findViewById(IdRes.tv_detail)
            fullscreenButton = itemView.findViewById(IdRes.ib_fullscreen)
            cardView = itemView.findViewById(IdRes.cd_parent)
            clickListener = itemClickListener
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AttachmentViewHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context)
            .inflate(LayoutIds.item_attachment_selection_handler, viewGroup, false)
        // The cast requires the item layout's params to carry margins. Example: a 1080 px parent
        // with 16 px left and right margins gives 540 - 16 - 16 = 508 px per item.
        val layoutParams: ViewGroup.MarginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Each item takes half of the parent's width, minus its horizontal margins
        layoutParams.width = viewGroup.width / 2 - layoutParams.leftMargin - layoutParams.rightMargin
        itemView.layoutParams = layoutParams
        return AttachmentViewHolder(itemView, mItemClickListener)
    }

    fun setItemClickListener(itemClickListener: OnViewIndexListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        // Any exception while binding is printed and the remaining steps are skipped, so a
        // recycled holder can keep views from the item it showed before.
        try {
            // Get the data model based on position
            val attachmentModel: DocFile = docFiles[position]
            // Set item views based on your views and data model
            if (!TextUtils.isEmpty(attachmentModel.mimeType)) holder.nameView.text =
                attachmentModel.mimeType
            if (!TextUtils.isEmpty(attachmentModel.creationTime.toString()))
                holder.detailView.text = FileSizeChecker.format(attachmentModel.creationTime)
            if (attachmentModel.isEncrypted) {
                holder.cardView.setBackgroundResource(DrawableRes.selection_cardview_border)
            } else {
                holder.cardView.setBackgroundResource(DrawableRes.cardview_background)
            }
            var drawable: Drawable
            var fileExtension = ""
            // The extension comes from the content resolver's MIME type for the item's Uri;
            // without a Uri it stays empty and the generic doc icon is used.
            if (docFiles[position].getUri() != null) {
                fileExtension =
                    Utilities.getFileExtensionForLatestAndroid(context.contentResolver.getType(docFiles[position].getUri()))
                drawable = Utilities.getFileExtensionDrawable(fileExtension, context as Activity)
                // The comparison ignores case, so "JPG" or "Gif" also count as images.
                if (fileExtension.equals("png", true) ||
                    fileExtension.equals("jpg", true) ||
                    fileExtension.equals("jpeg", true) ||
                    fileExtension.equals("gif", true)
                ) {
                    // The image is loaded from the value of getAuthor(), the same value the
                    // fullscreen viewer opens.
                    ImageLoader.getInstance().loadImage(context, attachmentModel.getAuthor(), holder.thumbnailView, DrawableRes.image_icon)
                    holder.smallImageView.visibility = View.GONE
                    holder.thumbnailView.visibility = View.VISIBLE
                } else {
                    holder.smallImageView.setImageDrawable(drawable)
                    holder.smallImageView.visibility = View.VISIBLE
                    // Clearing the thumbnail matters because holders are reused; an image from a
                    // previous bind would otherwise stay visible.
                    holder.thumbnailView.setImageDrawable(null)
                }
            } else {
                drawable = AppCompatResources.getDrawable(context, DrawableRes.doc_icon)!!
                holder.thumbnailView.setImageDrawable(null)
                holder.smallImageView.setImageDrawable(drawable)
                holder.smallImageView.visibility = View.VISIBLE
            }
            holder.iconView.setImageDrawable(drawable)
            // A read-only copy, so the click lambda keeps the extension computed in this bind.
            val extension: String = fileExtension
            // The listener is replaced on every bind, so a reused holder opens the item it
            // currently shows.
            holder.fullscreenButton.setOnClickListener { view: View ->
                openImageViewer(
                    extension,
                    attachmentModel,
                    this,
                    holder,
                    view
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return docFiles.size
    }

    companion object {
        /**
         * Acts only for the four image extensions, so non-image items and items without a Uri
         * (empty extension) ignore the button. It wraps the one image in a list, starts the viewer
         * with the card as the shared view and logs any failure.
         */
        private fun openImageViewer(
            extension: String,
            attachmentModel: DocFile,
            adapter: AttachmentSelectionAdapter,
            holder: AttachmentViewHolder,
            view: View
        ) {
            if (extension.equals("png", true) || extension.equals(
                    "jpg",
                    true
                ) ||
                extension.equals("jpeg", true) || extension.equals(
                    "gif",
                    true
                )
            ) {
                try {
                    val mediaList: ArrayList<MediaData> = ArrayList()
                    val mediaData = MediaData()
                    mediaData.setType(1)
                    mediaData.setUrl(attachmentModel.getAuthor())
                    mediaList.add(mediaData)
                    DragToDismissActivity.startWithSharedView(
                        adapter.context as Activity, mediaList, 1, 0,
                        holder.cardView
                    )
                } catch (e: Exception) {
                    Utilities.Log(e)
                }
            }
        }
    }
}

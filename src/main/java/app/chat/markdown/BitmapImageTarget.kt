/*
 * A Glide target that sets the processed bitmap in the view at once, then has Blurry render a
 * blurred copy asynchronously into the same view. Load start and load failure both show the
 * content placeholder.
 */
package app.chat.markdown

import imaging.BitmapUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth
import com.cybenex.util.Utilities
import jp.wasabeef.blurry.Blurry

class BitmapImageTarget(private val imageView: AspectRatioImageViewWithFixedWidth) : CustomTarget<android.graphics.Bitmap>() {
    override fun onResourceReady(resource: android.graphics.Bitmap, transition: Transition<in android.graphics.Bitmap>?) {
        try {
            // BitmapUtils.process runs twice, once for the immediate image and once as the blur
            // source; the blurred result replaces the sharp image when it is ready.
            imageView.setImageBitmap(BitmapUtils.process(resource))
            Blurry.with(imageView.context)
                .async()
                .radius(10)
                .sampling(8)
                .from(BitmapUtils.process(resource))
                .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoadStarted(placeHolder: android.graphics.drawable.Drawable?) {
        super.onLoadStarted(placeHolder)
        try {
            imageView.setImageDrawable(imageView.context.resources.getDrawable(app.helpers.DrawableRes.ic_content_placeholder))
        } catch (e: android.content.res.Resources.NotFoundException) {
            Utilities.Log(e)
        }
    }

    override fun onLoadFailed(error: android.graphics.drawable.Drawable?) {
        super.onLoadFailed(error)
        imageView.setImageDrawable(imageView.context.resources.getDrawable(app.helpers.DrawableRes.ic_content_placeholder))
    }

    /**
     * Nothing happens on clear, so the view keeps the last image it was given.
     */
    override fun onLoadCleared(placeHolder: android.graphics.drawable.Drawable?) {
    }
}

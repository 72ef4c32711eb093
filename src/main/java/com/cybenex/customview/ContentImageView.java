/*
 * Shows one image or GIF, from a URL or a local file, in an inflated ImageView with a GIF badge,
 * and sizes itself from an aspect ratio and the screen size. Each load method treats the source as
 * a GIF when the resolved URL, or the raw one if that resolves empty, ends in ".gif", then hands
 * the request to Glide. GIF requests use ImageRequestListener to apply the loop settings read from
 * XML. loadImage can also load a blurred bitmap preview into the same ImageView while the full
 * image arrives. onMeasure reads the aspectRatio set by setAspectRatio.
 */
package com.cybenex.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.wasabeef.blurry.Blurry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.util.Utilities;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import imaging.BitmapUtils;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleableRes;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;


public class ContentImageView extends RelativeLayout {
    public int placeholderIndex = -1;
    public ImageView imageView;
    public ImageView indicatorView;
    /**
     * Width divided by height, defaulting to 16:9. onMeasure turns null or 0 into 1.
     */
    public Double aspectRatio = 16d / 9d;
    public int gifPlayCount = 0;
    /**
     * The paddings are in dp and are converted in onMeasure, then subtracted from the screen
     * height and width.
     */
    public int HEIGHT_PADDING = 16;
    public int WIDTH_PADDING = 45;
    public boolean loopForever = false;
    public boolean fixedAspect = false;
    public boolean showGifIcon = true;
    /**
     * Set after the one-time portrait adjustment in onMeasure; nothing here clears it, so that
     * adjustment runs at most once per instance.
     */
    public boolean measureAdjusted;
    /** The blurred preview's target of the latest loadImage; an older one's bitmap is not shown. */
    public CustomTarget blurTarget;

    public ContentImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
        readAttributes(attributeSet);
    }

    public final void initViews(Context context) {
        // Attaches the layout to this view, so both child lookups below need it to contain both
        // ids.
        LayoutInflater.from(context).inflate(LayoutIds.content_image_view, this, true);
        imageView = findViewById(IdRes.imageView);
        indicatorView = findViewById(IdRes.indicatorImageView);
    }

    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    StyleableRes.ContentImageView);
            // The defaults, 0 plays, no fixed aspect, no endless loop and a visible badge, apply
            // when attributes are absent.
            gifPlayCount = a.getInt(StyleableRes.ContentImageView_gifPlayCount, 0);
            fixedAspect = a.getBoolean(StyleableRes.ContentImageView_fixedAspect, false);
            loopForever = a.getBoolean(StyleableRes.ContentImageView_forever, false);
            showGifIcon = a.getBoolean(StyleableRes.ContentImageView_showGifIcon, true);
            a.recycle();

        }
    }

    /**
     * Walks up the ancestor chain and stops at the first ViewGroup that delays child pressed
     * state; onMeasure uses the answer to choose between two measured sizes.
     */
    public final boolean isParentDelayingPress() {
        boolean parentDelaysPress = false;
        ViewParent parent = getParent();
        while (parent != null && (parent instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) parent;
            if (viewGroup.shouldDelayChildPressedState()) {
                parentDelaysPress = true;
                break;
            }
            parent = parent.getParent();
        }
        return parentDelaysPress;
    }

    /**
     * fixedAspect overrides any ratio with 16:9, and a null ratio also means 16:9. No relayout is
     * requested, so the ratio takes effect at the next measure.
     */
    public void setAspectRatio(Double ratio, int placeholderIndex) {
        if (fixedAspect) {
            this.aspectRatio = 16d / 9d;
            return;
        }

        if (ratio != null) {
            this.aspectRatio = ratio;
        } else {
            this.aspectRatio = 16d / 9d;
        }
    }

    public int getHEIGHT_PADDING() {
        return HEIGHT_PADDING;
    }

    public int getWIDTH_PADDING() {
        return WIDTH_PADDING;
    }

    public void displayMedia(MediaData media, boolean isFile) {
        // The GIF test lowercases first, so "clip.GIF" counts as a GIF.
        String url = media.getPath();
        String resolveUrl = Utilities.getFileUrlOnWebActivity(url);
        boolean isGif = false;
        if (!TextUtils.isEmpty(resolveUrl)) {
            isGif = resolveUrl.toLowerCase().endsWith(".gif");
        } else {
            isGif = url.toLowerCase().endsWith(".gif");
        }

        if (isGif) {
            indicatorView.setVisibility(showGifIcon ? View.VISIBLE : View.GONE);
            // isFile chooses between a file Uri and a network GlideUrl for the same path string.
            RequestBuilder requestBuilder = Glide.with(getContext())
                    .asGif().load(isFile ? Uri.fromFile(new File(url)) :
                            new GlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.ALL);

            // Only GIF loads get the loop-count listener and the cross-fade.
            requestBuilder.listener(new ImageRequestListener()).transition(DrawableTransitionOptions.withCrossFade()).into(this.imageView);
        } else {
            indicatorView.setVisibility(View.GONE);
            RequestBuilder requestBuilder = Glide.with(getContext())
                    .load(isFile ? Uri.fromFile(new File(url)) :
                            new GlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder.into(this.imageView);
        }
    }

    public void loadImage(String networkImageURL, boolean showBlur) {
        String resolveUrl = Utilities.getFileUrlOnWebActivity(networkImageURL);
        boolean isGif = false;
        if (!TextUtils.isEmpty(resolveUrl)) {
            isGif = resolveUrl.toLowerCase().endsWith(".gif");
        } else {
            isGif = networkImageURL.toLowerCase().endsWith(".gif");
        }

        // The preview is a separate bitmap request into a CustomTarget. blurTarget is assigned
        // just before into(), so only the newest target passes the identity check in its callback.
        if (showBlur) {
            CustomTarget target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    try {
                        // Drawn at once, not in the background, and only while the full image has
                        // not arrived, so a late preview never covers it.
                        if (bitmap != null && blurTarget == this && imageView.getDrawable() == null) {

                            Blurry.with(getContext())
                                    .radius(10)
                                    .sampling(8)
                                    .from(BitmapUtils.process(bitmap))
                                    .into(imageView);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    try {
                        // A failed preview leaves a gray background behind the full-image request.
                        imageView.setBackgroundColor(
                                getContext().getResources().getColor(ColorRes.gray));

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                }
            };
            // Allows memory caching, caches the decoded resource on disk and uses immediate
            // priority, so the preview can be ready before the full request issued below.
            RequestBuilder requestBuilder =
                    Glide.with(getContext())
                            .asBitmap().load(new GlideUrl(networkImageURL))
                            .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.IMMEDIATE);
            blurTarget = target;
            requestBuilder.into(target);
        }

        if (isGif) {


            if (showGifIcon) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
            RequestBuilder requestBuilder = Glide.with(getContext()).asGif().load(new GlideUrl(networkImageURL)).diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder.listener(new ImageRequestListener()).transition(DrawableTransitionOptions.withCrossFade()).into(this.imageView);
        } else {
            indicatorView.setVisibility(View.GONE);
            RequestBuilder requestBuilder = Glide.with(getContext())
                    .load(new GlideUrl(networkImageURL)).diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder.into(this.imageView);
        }
    }

    /**
     * Sizes the image view from the aspect ratio, limiting its height to 35% of the
     * screen height minus the padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 2000 px screen height with 16 dp at density 3 (48 px) gives (2000 - 48) *
        // 0.35 = 683.2, truncated to 683.
        int maxHeight = (int) (0.35 * (Utilities.getHeight(getContext()) - Utilities.dpToPx(HEIGHT_PADDING, getResources())));
        // Example: a 1080 px screen width minus 45 dp at density 3 (135 px) gives 945. The
        // incoming measure specs are not used for this size.
        int width = Utilities.getWidth(getContext()) - Utilities.dpToPx(WIDTH_PADDING, getResources());
        double height;

        // The fallback writes 1 into the field itself, so later measures and the portrait test
        // below see 1.
        if (aspectRatio == null || aspectRatio == 0) {
            aspectRatio = 1d;
            height = (double) width / aspectRatio;

            if (height >= maxHeight) {
                height = maxHeight;
            }
        } else {
            // Example: 945 / (16/9) = 531.56, below 683, so it is kept; a 0.5 ratio gives 1890,
            // which is capped to 683.
            height = (double) width / aspectRatio;

            if (height >= maxHeight) {
                height = maxHeight;
            }
        }


        // Landscape width follows the possibly capped height, giving round(1.778 * 531.56) = 945.
        // Portrait width always uses maxHeight, so 0.5 gives round(341.5) = 342.
        int scaledWidth = aspectRatio < 1 ? (int) Math.round(aspectRatio * maxHeight) : (int) Math.round(aspectRatio * height);

        int scaledHeight = (int) height;

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.getLayoutParams().width = scaledWidth;
        imageView.getLayoutParams().height = scaledHeight;
        imageView.requestLayout();

        // Replaces the size measured by super with the computed one, whatever the specs asked for.
        setMeasuredDimension(scaledWidth, scaledHeight);


        // If no drawable has loaded yet it returns with measureAdjusted still false, so a later
        // measure tries again.
        if (aspectRatio < 1 && !measureAdjusted) {
            Drawable d = imageView.getDrawable();
            if (d == null) {
                return;
            }
            int imageW = d.getIntrinsicWidth();
            int imageHt = d.getIntrinsicHeight();

            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            if (wMode == MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY) {

                // Keeps the image's own proportions at the spec width; a 600x1200 drawable at
                // width 900 gives 1800. An intrinsic width of 0 throws ArithmeticException.
                int adjustedHeight = (imageHt * specWidth) / imageW;


                if (isParentDelayingPress()) {
                    setMeasuredDimension(specWidth, adjustedHeight);
                } else {
                    // The height is capped at the spec height, so with a spec of 1500 the 1800
                    // above becomes 1500.
                    setMeasuredDimension(Math.min(specWidth, specWidth),
                            Math.min(adjustedHeight, specHeight)); //center inside
                }
                measureAdjusted = true;
            } else {
                // The size comes from the measure specs again, overriding the computed size, and
                // measureAdjusted stays false.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }


        }


    }

    public void setDrawable(int backgroundColor) {

        // Clearing cancels the pending Glide request and removes the drawable, so the background
        // color shows.
        Glide.with(this).clear(imageView);
        this.imageView.setBackgroundColor(backgroundColor);
    }

    public void setGifPlayCount(int gifPlayCount) {
        this.gifPlayCount = gifPlayCount;
    }

    public void setHEIGHT_PADDING(int HEIGHT_PADDING) {
        this.HEIGHT_PADDING = HEIGHT_PADDING;
    }

    /**
     * Same GIF detection and Glide requests as loadImage, without the blurred preview.
     */
    public void setImageUrl(String networkImageURL) {
        String resolveUrl = Utilities.getFileUrlOnWebActivity(networkImageURL);
        boolean isGif = false;
        if (TextUtils.isEmpty(resolveUrl)) {
            isGif = networkImageURL.toLowerCase().endsWith(".gif");
        } else {
            isGif = resolveUrl.toLowerCase().endsWith(".gif");
        }

        if (isGif) {

            indicatorView.setVisibility(showGifIcon ? View.VISIBLE : View.GONE);

            RequestBuilder requestBuilder = Glide.with(getContext())
                    .asGif().load(new GlideUrl(networkImageURL)).diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder.listener(new ImageRequestListener()).transition(DrawableTransitionOptions.withCrossFade()).into(this.imageView);
        } else {
            indicatorView.setVisibility(View.GONE);
            RequestBuilder requestBuilder = Glide.with(getContext()).load(new GlideUrl(networkImageURL)).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(this.imageView);
        }

    }

    public void setWIDTH_PADDING(int WIDTH_PADDING) {
        this.WIDTH_PADDING = WIDTH_PADDING;
    }

    /**
     * Applies the GIF loop count once the animation has loaded.
     */
    public class ImageRequestListener implements RequestListener<GifDrawable> {

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            // Returning false lets Glide continue its default failure handling.
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            if (loopForever) {
                resource.setLoopCount(GifDrawable.LOOP_FOREVER);
            } else {
                // A count of 0, the default, equals Glide's LOOP_INTRINSIC and keeps the file's
                // own loop count.
                resource.setLoopCount(gifPlayCount);
            }
            // Returning false lets Glide put the drawable into the ImageView as usual.
            return false;
        }
    }
}

/*
 * Builds the link preview card in code: a 64dp image, a column with a one-line title and a
 * two-line description, and a 32dp close button. setData fills the card from a newmodels
 * UrlPreview and shows it, hide empties and hides it, and bind calls setData for a comment and
 * then sets the close button's visibility and the card's click.
 */
package com.cybenex.socialfeed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.CommentClickListener;
import imaging.ImageLoader;

/**
 * Link preview card of the post editor: image, title and description of the link, and a close
 * button whose click the host handles. Hidden until setData().
 */
public class UrlPreview extends LinearLayout {

    /**
     * Public so the host can attach the click that removes the preview; bind only toggles its
     * visibility.
     */
    public final ImageView closeButton;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;

    public UrlPreview(Context context) {
        this(context, null);
    }

    public UrlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed, cropped 64dp square, so images of any size take the same room.
        addView(imageView, new LayoutParams(dp(64), dp(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descriptionView = new TextView(context);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(titleView);
        texts.addView(descriptionView);
        // Width 0 with weight 1 gives the text column all the width left between the image and the
        // close button, so a long title ellipsizes instead of pushing the button off the card.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(context.getString(android.R.string.cancel));
        addView(closeButton, new LayoutParams(dp(32), dp(32)));

        setVisibility(GONE);
    }

    public void setData(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        if (preview == null) {
            hide();
            return;
        }
        titleView.setText(preview.getTitle());
        descriptionView.setText(preview.getDescription());
        // An empty description is hidden, which leaves the title alone beside the image.
        descriptionView.setVisibility(TextUtils.isEmpty(preview.getDescription()) ? GONE : VISIBLE);
        // Without an image URL the image is hidden, the text column widens, and nothing is loaded.
        if (TextUtils.isEmpty(preview.getImage())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            ImageLoader.loadImage(getContext(), preview.getImage(), imageView);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Also clears the texts and the image, so nothing of the last link stays in the card.
     */
    public void hide() {
        setVisibility(GONE);
        titleView.setText(null);
        descriptionView.setText(null);
        imageView.setImageDrawable(null);
    }

    /**
     * Converts dp to whole pixels with the screen density; for example, 8dp at density 2.0 is
     * 16px, and 64dp at density 1.5 is 96px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * Shows the preview inside a comment: a tap reports source and positions to the listener,
     * and the close button is offered only when the preview can be removed.
     */
    public void bind(com.cybenex.socialfeed.newmodels.UrlPreview preview, String source, int cardPosition, int commentPosition,
                     CommentClickListener listener, boolean removable) {
        // A null preview hides the card through setData, but the close button and the click below
        // are still set.
        setData(preview);
        closeButton.setVisibility(removable ? VISIBLE : GONE);
        // A null listener clears any earlier click, so a card that is bound again keeps no click
        // from its last binding; a tap is reported through onGiphyAction.
        setOnClickListener(listener == null ? null : v -> listener.onGiphyAction(source, cardPosition, commentPosition, v));
    }
}

package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;

import app.errors.WrappedException;
import callbacks.ItemClickListener;

/**
 * The error row of a feed: the failure's message and a retry button, which reports action 18
 * (reload) to the feed's listener.
 */
public class CustomErrorView extends LinearLayout {

    public final TextView messageText;
    public final Button retryButton;
    public ItemClickListener listener;
    public Throwable error;

    public CustomErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(32, 32, 32, 32);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText(R.string.try_again);
        addView(messageText);
        addView(retryButton);
        retryButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(18, error, 0);
            }
        });
    }

    public void setErrorData(Throwable error) {
        this.error = error;
        // A wrapper's own message is its cause's toString; the row shows the cause's message.
        Throwable shown = error instanceof WrappedException && error.getCause() != null ? error.getCause() : error;
        messageText.setText(shown != null && shown.getMessage() != null ? shown.getMessage() : "");
    }

    public void setOnUnifiedFeedItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}

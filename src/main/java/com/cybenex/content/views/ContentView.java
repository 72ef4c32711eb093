package com.cybenex.content.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.content.new_models.Content;

import callbacks.ItemClickListener;

/**
 * A content row of the feed: its title and description. Tapping it reports action 0 (open) with
 * the content and its position.
 */
public class ContentView extends LinearLayout {

    public final TextView titleText;
    public final TextView descriptionText;
    public ItemClickListener listener;
    public Content content;
    public int position;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(32, 24, 32, 24);
        titleText = new TextView(context);
        titleText.setTypeface(null, Typeface.BOLD);
        descriptionText = new TextView(context);
        addView(titleText);
        addView(descriptionText);
        setOnClickListener(v -> {
            if (listener != null && this.content != null) {
                listener.onItemClick(0, this.content, this.position);
            }
        });
    }

    public void setContent(ItemClickListener listener, Content content, int position) {
        this.listener = listener;
        updateContent(content, position);
    }

    public void updateContent(Content content, int position) {
        this.content = content;
        this.position = position;
        titleText.setText(content.getTitle());
        descriptionText.setText(content.getDescription());
        descriptionText.setVisibility(TextUtils.isEmpty(content.getDescription()) ? View.GONE : View.VISIBLE);
    }
}

/*
 * Lays out a list of Category chips inside this RelativeLayout. When expanded it shows every tag,
 * flowing into rows that wrap at the view width; when collapsed it shows the first tag plus a bold
 * "+N" counter chip. Tags are held in a shared list that the add and remove methods change.
 * rebuildTags redraws from that list, but only after the first global-layout callback registered
 * in initView sets laidOut, so tags added earlier appear on that first pass. Close icons remove a
 * tag, redraw, then notify TagDeleteListener; the counter chip notifies TagSelectListener.
 */
package com.cybenex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.content.new_models.Category;
import com.cybenex.util.Utilities;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleableRes;

import theme.ThemeUtils;

/**
 * Custom view which displays category tags which can be removed
 */
public class CategoryChipsView extends RelativeLayout {

    public static final int WHITE = Color.parseColor("#ffffff");
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#676767");
    public static final int DEFAULT_DELETABLE_COLOR = Color.parseColor("#676767");
    /**
     * initView overwrites this with 100 dp converted to pixels. Because it is static, every
     * instance shares the last value written.
     */
    public static int TAG_HEIGHT = 100;
    public Display display;
    // View attributes
    public Typeface typeface;
    public LayoutInflater inflater;
    public ViewTreeObserver viewTreeObserver;
    public float tagTextSize;
    public float deletableTextSize;
    // Tags - store the tags in the view
    public boolean tagsEnabled = true;
    /**
     * When true, rebuildTags lays out every tag; when false, it shows at most two chips.
     * rebuildTags also forces it true whenever the list holds exactly two tags.
     */
    public boolean expanded = false;
    /**
     * Read from the isRemovable attribute, defaulting to false; it decides whether each chip shows
     * a working close icon.
     */
    public boolean removable;
    /**
     * Set only by onSizeChanged and stays 0 until the first size change; it drives both the
     * minimum chip width and the row-wrap test in rebuildTags.
     */
    public int viewWidth;
    public int viewHeight;
    public int deletableTextColor;
    public int tagLayoutColor;
    public int tagTextColor;
    public Context context;
    public TagDeleteListener tagDeleteListener;
    public TagSelectListener tagSelectListener;
    /**
     * Order here is display order, and an index in this list is the position passed to both
     * listeners. clearTags replaces the list rather than emptying it, so a list obtained earlier
     * from getTags stops being the view's list.
     */
    public List<Category> tags = new ArrayList<>();
    /**
     * Flipped once by the global-layout listener; until then rebuildTags returns without drawing.
     */
    public boolean laidOut = false;

    public CategoryChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passes 0 as defStyle, so only the XML attributes and theme supply the styled values.
        this.initView(context, attrs, 0);
    }

    // Add the provided tag to the view
    public void addTag(Category tag) {
        // Does not redraw; the caller must call rebuildTags, unless the first layout pass has not
        // happened yet.
        tags.add(tag);
    }

    /**
     * Render the tags within the layout and draw the layout
     */
    public void rebuildTags() {

        // Set before the laidOut check, so a two-tag list switches to expanded even when this call
        // draws nothing. Nothing here sets it back to false.
        if (tags.size() == 2) {
            expanded = true;
        }
        if (!laidOut) {
            return;
        }

        // Clear the layout to redraw
        this.removeAllViews();

        // The row cursor starts at left plus right padding, so both paddings count against the
        // width available in each row.
        float currentX = this.getPaddingLeft() + this.getPaddingRight();

        // Chip view ids start at 1, so RIGHT_OF currentId - 1 points at the chip placed just
        // before; for the first chip the anchor is 0, which RelativeLayout treats as no anchor.
        int currentId = 1;
        // Holds the id of the chip that began the current row; a wrapping chip goes BELOW it and
        // then becomes the new row start.
        int previousId = 1;
        if (expanded) {
            // Position of the tag in the list, reported to the delete listener
            int tagIndex = 0;
            for (final Category tag : tags) {
                // Inflated with a null root, so placement comes only from the RelativeLayout
                // params given to addView below.
                final View view = inflater.inflate(
                        LayoutIds.categorychiptag, null);
                view.getBackground().setColorFilter(ContextCompat.getColor(getContext(), ColorRes.category_chip_bg_color), PorterDuff.Mode.SRC_IN);
                view.setId(currentId);

                final TextView tagText = view.findViewById(
                        IdRes.tag_txt
                );

                tagText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.text_color));
                tagText.setSingleLine(true);
                tagText.setEllipsize(TextUtils.TruncateAt.END);

                String text = tag.getName();

                // Names longer than 30 characters are cut to 30 characters plus "...". A
                // 35-character name therefore shows 33 characters.
                if (text.length() > 30) {
                    text = text.substring(0, 30) + "...";
                }
                tagText.setText(text);
                // Set the padding and color of the text
                tagText.setPadding(10, 10, 10, 10);
                // The width is an estimate built from the measured text plus 20 for the 10 px
                // padding on each side. For example, with viewWidth 800 the minimum is 200, so a
                // 120 px text (140 with padding) is raised to 200.
                float textWidth = tagText.getPaint().measureText(text);
                // Set the width of the tag
                float tagWidth = textWidth + 20;
                if (tagWidth < viewWidth / 4.0) {
                    // Add some padding when the text is shorter than
                    // minimum
                    tagWidth = (float) (viewWidth / 4.0);
                }

                // Add the deletable element if set
                ImageView ivClose = view.findViewById(IdRes.ivClose);
                Drawable mDrawable = ContextCompat.getDrawable(context, DrawableRes.ic_close);
                Drawable wrapped = DrawableCompat.wrap(mDrawable);
                int color = ContextCompat.getColor(getContext(), ColorRes.color_comment_dot);
                DrawableCompat.setTint(wrapped, color);
                ivClose.setImageDrawable(wrapped);

                if (removable) {
                    ivClose.setVisibility(View.VISIBLE);
                    // Captures the index at build time. Every removal rebuilds all chips, so the
                    // captured indices stay in step with the list.
                    final int position = tagIndex;
                    ivClose.setOnClickListener(new OnClickListener() {

                        /* (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                        @Override
                        public void onClick(View v) {
                            if (tagDeleteListener != null) {
                                Category deletedTag = tag;
                                // The tag is removed and the view redrawn before the listener
                                // runs, so the listener sees the list without it; deletedTag keeps
                                // the removed object.
                                removeTagAt(position);
                                tagDeleteListener.onTagDelete(deletedTag, position);
                            }
                        }
                    });
                } else {
                    ivClose.setVisibility(View.GONE);
                }


                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);

                // With viewWidth 800, zero padding and 200-wide estimates (270 after adding 70),
                // the first chip ends at 270 and the second fits (540 < 800) and moves the cursor
                // to 560. The third fails (830 >= 800) and wraps, resetting the cursor to 270. The
                // 20 gap is added after the test, not included in it.
                tagWidth = tagWidth + 50 + 20;
                // If the tag would over-extend the view
                if (viewWidth <= (currentX + tagWidth)) {
                    // Wrap to next line
                    layoutParams.addRule(RelativeLayout.BELOW,
                            previousId);
                    previousId = currentId;
                    layoutParams.topMargin = 20;
                    currentX = this.getPaddingLeft()
                            + this.getPaddingRight();
                } else {
                    // Place on current row
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, previousId);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, currentId - 1);
                    // Only chips after the first get the 20 px gap, and wrapped chips get it as
                    // well because this test uses the id, not the row.
                    if (currentId > 1) {
                        layoutParams.leftMargin = 20;
                        currentX += 20;
                    }
                }

                // Increment the X position
                currentX += tagWidth;
                this.addView(view, layoutParams);

                // Increment the tag ID
                currentId++;
                tagIndex++;
            }

        } else {
            // Combined with the break at index 2, collapsed mode draws at most two chips: the
            // first tag and the counter.
            for (int i = 0, mTagListModelSize = tags.size(); i < mTagListModelSize; i++) {
                final Category tag = tags.get(i);

                if (i > 1) {
                    break;
                }
                final View view = inflater.inflate(
                        LayoutIds.categorychiptag, null);
                view.getBackground().setColorFilter(ContextCompat.getColor(getContext(), ColorRes.category_chip_bg_color), PorterDuff.Mode.SRC_IN);
                view.setId(currentId);

                TextView tagText = (TextView) view
                        .findViewById(IdRes.tag_txt);
                tagText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.text_color));

                // Casts to FrameLayout.LayoutParams, so it relies on tag_txt sitting directly
                // inside a FrameLayout in the chip layout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tagText.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                        layoutParams.rightMargin, layoutParams.bottomMargin);
                layoutParams.setMarginEnd(layoutParams.getMarginEnd());
                tagText.setSingleLine(true);
                tagText.setEllipsize(TextUtils.TruncateAt.END);


                // The second chip shows the count of tags beyond the first; with 5 tags it reads
                // "+4". Its end margin is zeroed.
                if (i == 1) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                            0, layoutParams.bottomMargin);
                    layoutParams.setMarginEnd(0);

                    tagText.setLayoutParams(layoutParams);
                    tagText.setText("+" + (tags.size() - 1));
                    tagText.setTypeface(tagText.getTypeface(), Typeface.BOLD);
                    // This "1" tag is what the click listener below checks, so only the counter
                    // chip reaches TagSelectListener, with the second Category and position 1.
                    view.setTag(i + "");
                } else {
                    tagText.setLayoutParams(layoutParams);
                    tagText.setTypeface(tagText.getTypeface(), Typeface.NORMAL);
                    String text = tag.getName();
                    if (text.length() > 30) {
                        text = text.substring(0, 30) + "...";
                    }
                    tagText.setText(text);
                    // The first chip's "COLLAPSE" tag fails the "1" check, so clicking it does
                    // nothing.
                    view.setTag("COLLAPSE");
                }

                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null && v.getTag().equals("1") && tagSelectListener != null) {
                            Category selectedTag = tag;
                            tagSelectListener.onTagSelect(selectedTag, position);
                        }
                    }
                });
                // Set the padding and color of the text
                tagText.setPadding(10, 10, 10, 10);
                // The width estimate uses the tag's name even for the counter chip, whose visible
                // text is "+N".
                String text = tag.getName();

                if (text.length() > 30) {
                    text = text.substring(0, 30) + "...";
                }
                float textWidth = tagText.getPaint().measureText(text);
                // Set the width of the tag
                float tagWidth = textWidth + 20;

                if (tagWidth < viewWidth / 4.0) {
                    // Add some padding when the text is shorter than
                    // minimum
                    tagWidth = (float) (viewWidth / 4.0);
                }

                // Add the deletable element if set
                ImageView ivClose = view.findViewById(IdRes.ivClose);
                Drawable mDrawable = ContextCompat.getDrawable(context, DrawableRes.ic_close);
                Drawable wrapped = DrawableCompat.wrap(mDrawable);
                int color = ContextCompat.getColor(getContext(), ColorRes.color_comment_dot);
                DrawableCompat.setTint(wrapped, color);
                ivClose.setImageDrawable(wrapped);

                if (removable) {
                    ivClose.setVisibility(View.VISIBLE);
                    // The counter chip never gets a close icon, so in collapsed mode only position
                    // 0 can be deleted.
                    if (i == 1) {
                        ivClose.setVisibility(View.GONE);
                        ivClose.setOnClickListener(null);
                    } else {
                        ivClose.setVisibility(View.VISIBLE);
                        ivClose.setOnClickListener(new OnClickListener() {

                            /* (non-Javadoc)
                             * @see android.view.View.OnClickListener#onClick(android.view.View)
                             */
                            @Override
                            public void onClick(View v) {
                                if (tagDeleteListener != null) {
                                    Category deletedTag = tag;
                                    removeTagAt(position);
                                    tagDeleteListener.onTagDelete(deletedTag, position);
                                }
                            }
                        });
                    }

                } else {
                    ivClose.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams layoutParams1 =
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, 0, 0, 0);

                tagWidth = tagWidth + 50 + 20;
                // If the tag would over-extend the view
                if (viewWidth <= (currentX + tagWidth)) {
                    // Wrap to next line
                    layoutParams1.addRule(RelativeLayout.BELOW,
                            previousId);
                    previousId = currentId;
                    layoutParams1.topMargin = 20;
                    currentX = this.getPaddingLeft()
                            + this.getPaddingRight();
                } else {
                    // Place on current row
                    layoutParams1.addRule(RelativeLayout.ALIGN_TOP,
                            previousId);
                    layoutParams1.addRule(RelativeLayout.RIGHT_OF,
                            currentId - 1);
                    if (currentId > 1) {
                        layoutParams1.leftMargin = 20;
                        currentX += 20;
                    }
                }

                // Increment the X position
                currentX += tagWidth;
                this.addView(view, layoutParams1);

                // Increment the tag ID
                currentId++;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // Does not redraw; the new width takes effect at the next rebuildTags.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    // Setup and layout the custom view
    @SuppressWarnings("deprecation")
    public final void initView(final Context context, AttributeSet attrs, int defStyle) {
        TAG_HEIGHT = Utilities.dpToPx(100, getResources());
        this.typeface = ThemeUtils.loadTypeface(context, "fonts/roboto_light.ttf");
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        viewTreeObserver = this.getViewTreeObserver();
        // Stays registered for the view's lifetime, but the laidOut guard limits it to a single
        // rebuild.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    rebuildTags();
                }
            }
        });
        // Read the attributes for the contacts chips
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableRes.ContactChips, defStyle, defStyle);

        this.tagLayoutColor = a.getColor(StyleableRes.ContactChips_tagLayoutColor, WHITE);
        this.tagTextColor = a.getColor(StyleableRes.ContactChips_tagTextColor, DEFAULT_TEXT_COLOR);
        // getDimension returns pixels, and the fallback 14 is used as raw pixels without
        // conversion.
        this.tagTextSize = a.getDimension(StyleableRes.ContactChips_tagTextSize, 14);
        this.removable = a.getBoolean(StyleableRes.ContactChips_isRemovable, false);
        this.deletableTextColor = a.getColor(StyleableRes.ContactChips_deletableTextColor, DEFAULT_TEXT_COLOR);
        // Defaults to whatever tag text size was just read.
        this.deletableTextSize = a.getDimension(StyleableRes.ContactChips_deletableTextSize, this.tagTextSize);
        a.recycle();
    }

    /**
     * @return the tags
     */
    public List<Category> getTags() {
        // Returns the live list; changing it does not redraw until rebuildTags runs.
        return tags;
    }

    /**
     * @return the mExpanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @param mExpanded the mExpanded to set
     */
    public void setExpanded(boolean mExpanded) {
        // Does not redraw; call rebuildTags to apply the change.
        this.expanded = mExpanded;
    }

    /**
     * @param tagDeleteListener the tagDeleteListener to set
     */
    public void setOnTagDeleteListener(TagDeleteListener tagDeleteListener) {
        this.tagDeleteListener = tagDeleteListener;
    }

    public void setOnTagSelectListener(TagSelectListener ts) {
        this.tagSelectListener = ts;
    }

    /**
     * Removes every tag whose id matches the given tag's id. The i-- rechecks the index that the
     * next element shifts into, and each removal redraws through removeTagAt. A null tag fails at
     * getId when the list is non-empty.
     */
    public final void removeMatchingTag(Category tag) {
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getId() == tag.getId()) {
                    removeTagAt(i);
                    i--;
                }
            }
        }
    }

    // Remove tag from view at specified position
    public void removeTagAt(int position) {
        // An index outside the list makes List.remove throw before any redraw.
        tags.remove(position);
        rebuildTags();
    }

    public void clearTags() {
        this.tags = new ArrayList<>();
        rebuildTags();
    }


    public void removeTag(Category tag) {
        removeMatchingTag(tag);
        // When there is no match this is the only redraw; otherwise it adds one more redraw after
        // the per-match ones.
        rebuildTags();
    }


    public void setTagsEnabled(boolean tagsEnabled) {
        this.tagsEnabled = tagsEnabled;
    }

    /**
     * Listener interface for delete callback
     */
    public interface TagDeleteListener {
        /**
         * position is the tag's index before it was removed.
         */
        void onTagDelete(Category tag, int position);
    }

    public interface TagSelectListener {
        void onTagSelect(Category tag, int position);
    }
}

/*
 * Lays out removable chip views for five lists (user segments, profile attributes, user data,
 * locations and departments) inside a RelativeLayout, wrapping chips onto new rows by measured
 * text width. Callers fill the lists with the add methods; nothing is drawn until the first global
 * layout, when laidOut is set and the five populate methods run in turn. Each populate method
 * starts with removeAllViews, so after that first pass only the department chips remain. Later
 * remove and clear calls rebuild just their own list, replacing whatever was on screen. When chips
 * are removable, a close icon deletes the item only if a delete listener is set; it then rebuilds
 * that list and notifies the listener.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleableRes;

import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.location.new_models.Location;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeUtils;

public class UserSegmentChipView extends RelativeLayout {
    /**
     * Fallback colors used when the XML does not set the matching ContactChips attribute.
     */
    public static final int DEFAULT_TAG_LAYOUT_COLOR = Color.parseColor("#ffffff");
    public static final int DEFAULT_TAG_TEXT_COLOR = Color.parseColor("#676767");
    public static final int DEFAULT_DELETABLE_TEXT_COLOR = Color.parseColor("#676767");

    /**
     * Styling read from the ContactChips attributes in init.
     */
    public int tagLayoutColor;
    public int tagTextColor;
    public float tagTextSize;
    public boolean removable;
    public int deletableTextColor;
    public float deletableTextSize;

    public boolean visible = true;

    public List<UserSegment> segments = new ArrayList<>();
    public List<UserProfileAttribute> attributes = new ArrayList<>();
    public List<UserData> userDataList = new ArrayList<>();
    public List<Location> locations = new ArrayList<>();
    public List<Department> departments = new ArrayList<>();

    /**
     * Close icons act only when this is set; otherwise tapping them does nothing.
     */
    public OnTagDeleteListener deleteListener;

    public Typeface typeface;
    public LayoutInflater inflater;
    public Display display;
    /**
     * Set in onSizeChanged and used by every populate method as the row limit. While it is 0,
     * every chip takes the wrap branch.
     */
    public int width;
    public int height;
    public ViewTreeObserver treeObserver;
    /**
     * Gate for the populate methods; set once, on the first global layout.
     */
    public boolean laidOut = false;
    /**
     * Truncation limit for department, location and user data names; attribute chips use a literal
     * 30 and segment chips a measuring limit of 50.
     */
    public int maxTextLength = 30;
    /**
     * Written only by populateTagChips, where it ends up holding the close icon of the last
     * segment chip built; the other populate methods use a local variable.
     */
    public ImageView removeIcon;
    /**
     * Static, so every new instance overwrites it for all instances with 100dp converted to
     * pixels.
     */
    public static int maxChipWidth = 100;
    public Context context;


    public UserSegmentChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context, attrs, 0);
    }

    /**
     * Must run before layout: the populate methods rely on inflater, and the attributes must be
     * read before any chip is styled.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle) {
        maxChipWidth = Utilities.dpToPx(100, getResources());
        typeface = ThemeUtils.loadTypeface(context, "fonts/roboto_light.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        treeObserver = getViewTreeObserver();
        // The listener stays registered, but the laidOut check limits its work to the first
        // layout. Lists filled before that are drawn then; lists filled later are not drawn until
        // a populate method runs again.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    populateTagChips();
                    populateAttributeChips();
                    populateUserDataChips();
                    populateLocationChips();
                    populateDepartmentChips();
                }
            }
        });

        // The constructor passes 0 here, so no default style attribute or style resource applies
        // and values come from the XML attributes alone.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ContactChips, defStyle, defStyle);

        tagLayoutColor = typedArray.getColor(
                StyleableRes.ContactChips_tagLayoutColor, DEFAULT_TAG_LAYOUT_COLOR);
        tagTextColor = typedArray.getColor(StyleableRes.ContactChips_tagTextColor, DEFAULT_TAG_TEXT_COLOR);
        // getDimension returns pixels, so the fallback is 14 px, not 14 sp.
        tagTextSize = typedArray.getDimension(StyleableRes.ContactChips_tagTextSize, 14);
        removable = typedArray.getBoolean(StyleableRes.ContactChips_isRemovable, false);
        deletableTextColor = typedArray.getColor(
                StyleableRes.ContactChips_deletableTextColor, DEFAULT_TAG_TEXT_COLOR);
        // Defaults to the tagTextSize read just above, so the two reads have to stay in this
        // order.
        deletableTextSize = typedArray.getDimension(StyleableRes.ContactChips_deletableTextSize, tagTextSize);
        // Recycled after all reads; the TypedArray must not be used past this point.
        typedArray.recycle();
    }

    /**
     * Only records the new size; chips already placed keep the positions computed with the old
     * width until a populate method runs.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
    }

    /**
     * Add Tag to view
     *
     * @param tag {@link UserSegment}
     */
    public void addTag(UserSegment tag) {
        // Only appends; the chip appears on the first layout or on the next populateTagChips call,
        // not right away.
        segments.add(tag);
    }

    /**
     * Add UserProfileAttribute to view
     *
     * @param attribute {@link UserProfileAttribute}
     */
    public void addAttribute(UserProfileAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * Add UserData to view
     *
     * @param data {@link UserData}
     */
    public void addUserData(UserData data) {
        userDataList.add(data);
    }

    /**
     * Add Location to view
     *
     * @param location {@link Location}
     */
    public void addLocation(Location location) {
        locations.add(location);
    }

    /**
     * Add Department to view
     *
     * @param department {@link Department}
     */
    public void addDepartment(Department department) {
        departments.add(department);
    }

    /**
     * List.remove(Object) removes the first element equal to tag. The rebuild then replaces every
     * chip in the view with the segment chips.
     */
    public void removeTag(final int tagIndex, final UserSegment tag) {
        segments.remove(tag);
        populateTagChips();
    }

    /**
     * Assigns a new list rather than clearing the old one, so a list obtained earlier from getTags
     * keeps its items.
     */
    public void clearTags() {
        segments = new ArrayList<>();
        populateTagChips();
    }

    /**
     * Removes the first equal attribute and rebuilds only the attribute chips, dropping chips of
     * the other lists from the view.
     */
    public void removeAttribute(final int tagIndex, final UserProfileAttribute attribute) {

        attributes.remove(attribute);
        populateAttributeChips();
    }

    /**
     * A new list is assigned, so references to the old list are left untouched.
     */
    public void clearAttributes() {
        attributes = new ArrayList<>();
        populateAttributeChips();
    }

    /**
     * Removal uses equality, so with duplicates only the first match goes.
     */
    public void removeUserData(final int tagIndex, final UserData data) {
        userDataList.remove(data);
        populateUserDataChips();
    }

    public void clearUserData() {
        userDataList = new ArrayList<>();
        populateUserDataChips();
    }

    /**
     * Rebuilds the location chips, which replaces every other chip in the view.
     */
    public void removeLocation(final int tagIndex, final Location data) {
        locations.remove(data);
        populateLocationChips();
    }

    public void clearLocations() {
        locations = new ArrayList<>();
        populateLocationChips();
    }

    /**
     * Rebuilds the department chips, which replaces every other chip in the view.
     */
    public void removeDepartment(final int tagIndex, final Department data) {
        departments.remove(data);
        populateDepartmentChips();
    }

    public void clearDepartments() {
        departments = new ArrayList<>();
        populateDepartmentChips();
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
    }

    /**
     * Returns the live list; changes made through it show only after a populate call.
     */
    public List<UserSegment> getTags() {
        return segments;
    }


    /**
     * Wraps chips left to right. rowWidth tracks the space used in the current row, and a chip
     * that would reach the view's width starts a new row below the first chip of the previous row.
     */
    public void populateDepartmentChips() {
        // Before the first layout this returns without drawing; the list is drawn once the layout
        // listener runs.
        if (!laidOut) {
            return;
        }

        // Removes the chips of every list, not only department chips.
        removeAllViews();
        // The row starts out already holding the horizontal padding.
        float rowWidth = getPaddingLeft() + getPaddingRight();
        // Chips get ids 1, 2, 3 and so on in list order, so chidId - 1 is always the previous
        // chip's id.
        int chidId = 1;
        // Id of the chip that started the current row; wrapped chips are placed below it and chips
        // in a row are top-aligned with it.
        int prevousView = 1;

        for (int i = 0; i < departments.size(); i++) {
            final Department department = departments.get(i);
            final int position = i;

            // Inflated with no parent; the layout params are supplied in addView.
            View tagView = inflater.inflate(LayoutIds.categorychiptag, null);
            tagView.setId(chidId);

            TextView tagTextView = tagView.findViewById(IdRes.tag_txt);
            tagTextView.setSingleLine(true);
            tagTextView.setEllipsize(TextUtils.TruncateAt.END);

            String text = department.getName();

            // For example, a 35-character name becomes its first 30 characters followed by "...",
            // 33 characters in all.
            if (text.length() > maxTextLength) {
                text = text.substring(0, maxTextLength) + "...";
            }

            tagTextView.setText(text);
            tagTextView.setPadding(10, 10, 10, 10);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not handled
                }
            });

            Paint textPaint = tagTextView.getPaint();

            // The width estimate adds two spaces on each side of the text plus 20 px for the 10 px
            // padding set on each side above.
            float textWidth = textPaint.measureText("  " + text + "  ")+20;

            final ImageView removeIcon = tagView.findViewById(IdRes.ivClose);
            removeIcon.bringToFront();
            if (removable) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            removeDepartment(position, department);
                            deleteListener.onDepartmentDelete(department, position);
                        }
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
            }

            // Extra room for the close icon and chip padding
            textWidth = textWidth + 70;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            // For example, with width 600, no padding, 450 used in the row and a 200-wide chip,
            // 650 is at least 600, so the chip starts a new row under that row's first chip with a
            // 20 px top margin.
            if (width <= (rowWidth + textWidth)) {
                rowWidth = getPaddingLeft() + getPaddingRight();
                params.addRule(RelativeLayout.BELOW, prevousView);
                prevousView = chidId;
                params.topMargin = 20;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, prevousView);
                // For the first chip chidId - 1 is 0, and no left margin is added below.
                params.addRule(RelativeLayout.RIGHT_OF, chidId - 1);

                // Chips after the first in a row get a 20 px gap, which is also counted in
                // rowWidth.
                if (chidId > 1) {
                    params.leftMargin = 20;
                    rowWidth = rowWidth + 20;
                }
            }

            // The chip's own width is added after any gap, so the next wrap check sees the full
            // row.
            rowWidth += textWidth;
            addView(tagView, params);
            // Advances the id so the next chip can refer to this one through RIGHT_OF.
            chidId++;
        }
    }

    /**
     * Same wrapping as populateDepartmentChips, applied to locations.
     */
    public void populateLocationChips() {
        if (!laidOut) {
            return;
        }

        // Clears chips of every list, so only locations remain afterwards.
        removeAllViews();
        float rowWidth = getPaddingLeft() + getPaddingRight();
        int chidId = 1;
        int prevousView = 1;

        for (int i = 0; i < locations.size(); i++) {
            final Location location = locations.get(i);
            final int position = i;

            View tagView = inflater.inflate(LayoutIds.categorychiptag, null);
            tagView.setId(chidId);

            TextView tagTextView = tagView.findViewById(IdRes.tag_txt);
            tagTextView.setSingleLine(true);
            tagTextView.setEllipsize(TextUtils.TruncateAt.END);

            String text = location.getName();

            if (text.length() > maxTextLength) {
                text = text.substring(0, maxTextLength) + "...";
            }

            tagTextView.setText(text);
            tagTextView.setPadding(10, 10, 10, 10);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not handled
                }
            });

            Paint textPaint = tagTextView.getPaint();

            float textWidth = textPaint.measureText("  " + text + "  ")+20;

            final ImageView removeIcon = tagView.findViewById(IdRes.ivClose);
            removeIcon.bringToFront();
            if (removable) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chip's list index is captured when the chip is built; the item is
                        // removed and the list redrawn before the listener hears of it.
                        if (deleteListener != null) {
                            removeLocation(position, location);
                            deleteListener.onLocationDelete(location, position);
                        }
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
            }

            // Extra room for the close icon and chip padding
            textWidth = textWidth + 70;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            if (width <= (rowWidth + textWidth)) {
                rowWidth = getPaddingLeft() + getPaddingRight();
                params.addRule(RelativeLayout.BELOW, prevousView);
                prevousView = chidId;
                params.topMargin = 20;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, prevousView);
                params.addRule(RelativeLayout.RIGHT_OF, chidId - 1);

                if (chidId > 1) {
                    params.leftMargin = 20;
                    rowWidth = rowWidth + 20;
                }
            }

            rowWidth += textWidth;
            addView(tagView, params);
            chidId++;
        }
    }

    /**
     * Same wrapping as populateDepartmentChips, applied to user data.
     */
    public void populateUserDataChips() {
        if (!laidOut) {
            return;
        }

        removeAllViews();
        float rowWidth = getPaddingLeft() + getPaddingRight();
        int chidId = 1;
        int prevousView = 1;

        for (int i = 0; i < userDataList.size(); i++) {
            final UserData userData = userDataList.get(i);
            final int position = i;

            View tagView = inflater.inflate(LayoutIds.categorychiptag, null);
            tagView.setId(chidId);

            TextView tagTextView = tagView.findViewById(IdRes.tag_txt);
            tagTextView.setSingleLine(true);
            tagTextView.setEllipsize(TextUtils.TruncateAt.END);

            String text = userData.getName();

            if (text.length() > maxTextLength) {
                text = text.substring(0, maxTextLength) + "...";
            }

            tagTextView.setText(text);
            tagTextView.setPadding(10, 10, 10, 10);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not handled
                }
            });

            Paint textPaint = tagTextView.getPaint();

            float textWidth = textPaint.measureText("  " + text + "  ")+20;

            final ImageView removeIcon = tagView.findViewById(IdRes.ivClose);
            removeIcon.bringToFront();
            if (removable) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is rebuilt first, then the listener gets the item and its
                        // former index.
                        if (deleteListener != null) {
                            removeUserData(position, userData);
                            deleteListener.onUserDataDelete(userData, position);
                        }
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
            }

            // Extra room for the close icon and chip padding
            textWidth = textWidth + 70;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            if (width <= (rowWidth + textWidth)) {
                rowWidth = getPaddingLeft() + getPaddingRight();
                params.addRule(RelativeLayout.BELOW, prevousView);
                prevousView = chidId;
                params.topMargin = 20;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, prevousView);
                params.addRule(RelativeLayout.RIGHT_OF, chidId - 1);

                if (chidId > 1) {
                    params.leftMargin = 20;
                    rowWidth = rowWidth + 20;
                }
            }

            rowWidth += textWidth;
            addView(tagView, params);
            chidId++;
        }
    }

    /**
     * Same wrapping as the other lists, except that each chip is at least a quarter of the view's
     * width.
     */
    public void populateAttributeChips() {
        if (!laidOut) {
            return;
        }

        removeAllViews();
        float rowWidth = getPaddingLeft() + getPaddingRight();
        int chidId = 1;
        int prevousView = 1;

        for (int i = 0; i < attributes.size(); i++) {
            final UserProfileAttribute attribute = attributes.get(i);
            final int position = i;

            View tagView = inflater.inflate(LayoutIds.categorychiptag, null);
            tagView.setId(chidId);

            TextView tagTextView = tagView.findViewById(IdRes.tag_txt);
            tagTextView.setSingleLine(true);
            tagTextView.setEllipsize(TextUtils.TruncateAt.END);

            String text = attribute.getName();

            // The limit is a literal 30, so changing maxTextLength does not affect attribute
            // chips.
            if (text.length() > 30) {
                text = text.substring(0, 30) + "...";
            }

            tagTextView.setText(text);
            tagTextView.setPadding(10, 10, 10, 10);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not handled
                }
            });

            Paint textPaint = tagTextView.getPaint();

            float textWidth = textPaint.measureText("  " + text + "  ")+20;

            // For example, with width 800 a measured 120 is raised to 200, and with the 70 below
            // each chip counts as 270, so at most two fit per row: 270 + 270 is 540, but 560 + 270
            // is 830, which wraps.
            if (textWidth < (width / 4.0)) {
                textWidth = (float) (width / 4.0);
            }

            final ImageView removeIcon = tagView.findViewById(IdRes.ivClose);
            removeIcon.bringToFront();
            if (removable) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless a delete listener is set, so removal and
                        // notification go together.
                        if (deleteListener != null) {
                            removeAttribute(position, attribute);
                            deleteListener.onAttributeDelete(attribute, position);
                        }
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
            }

            // Extra room for the close icon and chip padding
            textWidth = textWidth + 70;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            if (width <= (rowWidth + textWidth)) {
                rowWidth = getPaddingLeft() + getPaddingRight();
                params.addRule(RelativeLayout.BELOW, prevousView);
                prevousView = chidId;
                params.topMargin = 20;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, prevousView);
                params.addRule(RelativeLayout.RIGHT_OF, chidId - 1);

                if (chidId > 1) {
                    params.leftMargin = 20;
                    rowWidth = rowWidth + 20;
                }
            }

            rowWidth += textWidth;
            addView(tagView, params);
            chidId++;
        }
    }

    /**
     * Loads list of Tags into view
     */
    public void populateTagChips() {
        if (!laidOut) {
            return;
        }

        removeAllViews();
        float rowWidth = getPaddingLeft() + getPaddingRight();
        int chidId = 1;
        int prevousView = 1;

        for (int i = 0; i < segments.size(); i++) {
            final UserSegment tag = segments.get(i);
            final int position = i;

            View tagView = inflater.inflate(LayoutIds.categorychiptag, null);
            tagView.setId(chidId);

            TextView tagTextView = tagView.findViewById(IdRes.tag_txt);
            tagTextView.setSingleLine(true);
            tagTextView.setEllipsize(TextUtils.TruncateAt.END);
            tagTextView.setText(tag.getName());
            tagTextView.setPadding(10, 10, 10, 10);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is not handled
                }
            });

            Paint textPaint = tagTextView.getPaint();
            String text = tag.getName();

            // Only the measurement is cut to 50 characters; the TextView still holds the whole
            // name.
            if (tag.getName().length() > 50) {
                text = tag.getName().substring(0, 50);
            }

            float textWidth = textPaint.measureText("  " + text + "  ")+20;

            if (textWidth < (width / 4.0)) {
                textWidth = (float) (width / 4.0);
            }

            // Writes the field rather than a local, so after the loop the field holds the last
            // chip's icon.
            removeIcon = tagView.findViewById(IdRes.ivClose);
            removeIcon.bringToFront();
            if (removable) {
                removeIcon.setVisibility(VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the index when the chip was built; the listener receives
                        // it after the segment is removed and the chips are rebuilt.
                        if (deleteListener != null) {
                            removeTag(position, tag);
                            deleteListener.onTagDelete(tag, position);
                        }
                    }
                });
            } else {
                removeIcon.setVisibility(GONE);
            }

            // Extra room for the close icon and chip padding
            textWidth = textWidth + 70;


            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            // Wrap check as in populateDepartmentChips, using the width after the minimum and the
            // extra 70.
            if (width <= (rowWidth + textWidth)) {
                rowWidth = getPaddingLeft() + getPaddingRight();
                params.addRule(RelativeLayout.BELOW, prevousView);
                prevousView = chidId;
                params.topMargin = 20;
            } else {
                params.addRule(RelativeLayout.ALIGN_TOP, prevousView);
                params.addRule(RelativeLayout.RIGHT_OF, chidId - 1);

                if (chidId > 1) {
                    params.leftMargin = 20;
                    rowWidth = rowWidth + 20;
                }
            }

            rowWidth = rowWidth + textWidth;
            addView(tagView, params);
            chidId++;
        }
    }

    /**
     * One callback per list, each called after the item has been removed and that list's chips
     * rebuilt, with the item's index at the time it was drawn.
     */
    public interface OnTagDeleteListener {
        void onTagDelete(UserSegment onTagDelete, int position);

        void onAttributeDelete(UserProfileAttribute onAttributeDelete, int position);

        void onUserDataDelete(UserData onUserDataDelete, int position);

        void onLocationDelete(Location onLocationDelete, int position);

        void onDepartmentDelete(Department onDepartmentDelete, int position);
    }

    public interface OnTagSelectListener {
    }
}

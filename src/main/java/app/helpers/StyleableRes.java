/*
 * Groups the declare-styleable ids for four custom views. By aapt's convention, each int[] field
 * lists the attribute ids of one group, and each int field named Group_attribute is that
 * attribute's position in its group's array, not an attribute id itself.
 */
package app.helpers;

import com.cybenex.R;

/**
 * The app's styleable resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class StyleableRes {

    private StyleableRes() {
    }

    /**
     * Passed to obtainStyledAttributes, this array sets the order of the returned TypedArray, so
     * the ContactChips_ indices below pick values out of it.
     */
    public static final int[] ContactChips = R.styleable.ContactChips;
    /**
     * An index into ContactChips: it is valid only against a TypedArray obtained from that array,
     * never as an attribute or resource id.
     */
    public static final int ContactChips_deletableTextColor = R.styleable.ContactChips_deletableTextColor;
    public static final int ContactChips_deletableTextSize = R.styleable.ContactChips_deletableTextSize;
    public static final int ContactChips_isRemovable = R.styleable.ContactChips_isRemovable;
    public static final int ContactChips_tagLayoutColor = R.styleable.ContactChips_tagLayoutColor;
    public static final int ContactChips_tagTextColor = R.styleable.ContactChips_tagTextColor;
    public static final int ContactChips_tagTextSize = R.styleable.ContactChips_tagTextSize;
    /**
     * The ContentImageView_ indices that follow belong to this array alone; using them on another
     * group's TypedArray reads the wrong attribute.
     */
    public static final int[] ContentImageView = R.styleable.ContentImageView;
    public static final int ContentImageView_fixedAspect = R.styleable.ContentImageView_fixedAspect;
    public static final int ContentImageView_forever = R.styleable.ContentImageView_forever;
    public static final int ContentImageView_gifPlayCount = R.styleable.ContentImageView_gifPlayCount;
    public static final int ContentImageView_showGifIcon = R.styleable.ContentImageView_showGifIcon;
    public static final int[] CustomProfileOptionsView = R.styleable.CustomProfileOptionsView;
    public static final int CustomProfileOptionsView_TitleStyle = R.styleable.CustomProfileOptionsView_TitleStyle;
    public static final int CustomProfileOptionsView_optionIcon = R.styleable.CustomProfileOptionsView_optionIcon;
    public static final int CustomProfileOptionsView_optionIconVisibility = R.styleable.CustomProfileOptionsView_optionIconVisibility;
    public static final int CustomProfileOptionsView_optionTitle = R.styleable.CustomProfileOptionsView_optionTitle;
    public static final int CustomProfileOptionsView_showBottomDivider = R.styleable.CustomProfileOptionsView_showBottomDivider;
    public static final int[] RecognizedUserView = R.styleable.RecognizedUserView;
    public static final int RecognizedUserView_isDeletable = R.styleable.RecognizedUserView_isDeletable;
    public static final int RecognizedUserView_scroll = R.styleable.RecognizedUserView_scroll;
}

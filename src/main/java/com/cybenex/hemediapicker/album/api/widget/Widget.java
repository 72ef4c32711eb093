/*
 * Holds the colors, title and button style that theme the album screens, and carries them between
 * activities as a Parcelable. Values are gathered in WidgetBuilder and resolved once in the Widget
 * constructor, where an unset color (0) or unset color list (null) is replaced by a color read
 * from the context. ButtonStyle and its builder repeat the same pattern for the button colors.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and the context
 * is not parceled, so a Widget or ButtonStyle read back from a Parcel has a null context.
 */
package com.cybenex.hemediapicker.album.api.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.helpers.ColorRes;
import utils.FileSizeChecker;

public class Widget implements Parcelable {

    /**
     * Needed only while the builder constructor resolves fallback colors; it is null in an
     * instance read from a Parcel.
     */
    public Context context;
    /**
     * Copied from the builder; builder() always passes 2.
     */
    public int mode;
    public int primaryDarkColor;
    public int primaryColor;
    public int textColor;
    public int titleColor;
    public String title;
    public ColorStateList selectorColors;
    public ColorStateList selectedColors;
    public ButtonStyle buttonStyle;

    /**
     * Leaves every color at 0 and the title, color lists and button style at null, because none of
     * the fallbacks in the builder constructor run.
     */
    public Widget() {
    }

    /**
     * Widget's constructor.
     */
    public Widget(@NonNull WidgetBuilder builder) {
        this.context = WidgetBuilder.getContext(builder);
        this.mode = WidgetBuilder.getMode(builder);

        // 0 means unset here, so each color falls back to a theme color; passing 0 on purpose
        // (fully transparent) also gets the fallback, e.g. primaryColor(0) ends up as the
        // colorPrimary resource.
        primaryDarkColor = WidgetBuilder.getPrimaryDarkColor(builder) == 0 ?
                resolveColor(ColorRes.colorPrimaryDark) :
                WidgetBuilder.getPrimaryDarkColor(builder);

        primaryColor = WidgetBuilder.getPrimaryColor(builder) == 0 ?
                resolveColor(ColorRes.colorPrimary) :
                WidgetBuilder.getPrimaryColor(builder);

        // Fallbacks are opaque black for text and opaque white for the title.
        textColor = WidgetBuilder.getTextColor(builder) == 0 ?
                Color.parseColor("#FF000000") :
                WidgetBuilder.getTextColor(builder);

        titleColor = WidgetBuilder.getTitleColor(builder) == 0 ?
                Color.parseColor("#FFFFFFFF") :
                WidgetBuilder.getTitleColor(builder);

        // A null or empty title becomes "", so a built widget never holds a null title.
        title = TextUtils.isEmpty(WidgetBuilder.getTitle(builder)) ? "" : WidgetBuilder.getTitle(builder);

        // The selector and selected lists share the same fallback, built from albumSelectorNormal
        // and colorPrimary.
        selectorColors = WidgetBuilder.getSelectorColors(builder) == null ?
                FileSizeChecker.createColorStateList(resolveColor(ColorRes.albumSelectorNormal), resolveColor(ColorRes.colorPrimary)) :
                WidgetBuilder.getSelectorColors(builder);

        selectedColors = WidgetBuilder.getSelectedColors(builder) == null ?
                FileSizeChecker.createColorStateList(resolveColor(ColorRes.albumSelectorNormal), resolveColor(ColorRes.colorPrimary)) :
                WidgetBuilder.getSelectedColors(builder);

        // Without a button style, a default ButtonStyle is built from the same context, which
        // fills in its own colors.
        buttonStyle = WidgetBuilder.getButtonStyle(builder) == null ?
                ButtonStyle.builder(context).build() :
                WidgetBuilder.getButtonStyle(builder);
    }

    /**
     * Get the default theme.
     */
    @SuppressWarnings("unused")
    public static Widget createDefault(@NonNull Context context) {
        // Sets every color explicitly from resources except titleColor, which the constructor then
        // fills with opaque white; the text color comes from albumColorPrimaryBlack instead of the
        // plain black fallback.
        return Widget.builder(context)
                .primaryDarkColor(ContextCompat.getColor(context, ColorRes.colorPrimaryDark))
                .primaryColor(ContextCompat.getColor(context, ColorRes.colorPrimary))
                .textColor(ContextCompat.getColor(context, ColorRes.albumColorPrimaryBlack))
                .title("")
                .selectorColors(ContextCompat.getColor(context, ColorRes.albumSelectorNormal), ContextCompat.getColor(context, ColorRes.colorPrimary))
                .selectedColors(ContextCompat.getColor(context, ColorRes.albumSelectorNormal), ContextCompat.getColor(context, ColorRes.colorPrimary))
                .buttonStyle(
                        ButtonStyle.builder(context)
                                .colors(ContextCompat.getColor(context, ColorRes.colorPrimary),
                                        ContextCompat.getColor(context, ColorRes.colorPrimaryDark))
                                .build()
                )
                .build();
    }

    /**
     * Create a {@link WidgetBuilder} to build a {@link Widget}.
     */
    @NonNull
    public static WidgetBuilder builder(@NonNull Context context) {
        // Every widget built through this method gets mode 2.
        return new WidgetBuilder(context, 2);
    }


    public int getMode() {
        return mode;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public String getTitle() {
        return title;
    }

    public ColorStateList getSelectorColors() {
        return selectorColors;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    /**
     * Called from the constructor while the object is still being built; being final, a subclass
     * cannot override it. It needs the non-null context that only the builder path sets.
     */
    public final int resolveColor(int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Widget(Parcel); adding or moving a field means
        // changing both.
        dest.writeInt(this.mode);
        dest.writeInt(this.primaryDarkColor);
        dest.writeInt(this.primaryColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.titleColor);
        dest.writeString(this.title);
        // Null color lists and button style can be written and come back as null.
        dest.writeParcelable(this.selectorColors, flags);
        dest.writeParcelable(this.selectedColors, flags);
        dest.writeParcelable(this.buttonStyle, flags);
    }

    /**
     * Rebuilds a widget in exactly the order writeToParcel wrote it; context is left null because
     * it was never written.
     */
    public Widget(Parcel in) {
        this.mode = in.readInt();
        this.primaryDarkColor = in.readInt();
        this.primaryColor = in.readInt();
        this.textColor = in.readInt();
        this.titleColor = in.readInt();
        this.title = in.readString();
        // The class loader tells the Parcel how to rebuild the stored object.
        this.selectorColors = in.readParcelable(ColorStateList.class.getClassLoader());
        this.selectedColors = in.readParcelable(ColorStateList.class.getClassLoader());
        this.buttonStyle = in.readParcelable(ButtonStyle.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to turn parceled data back into Widget objects
     * and arrays.
     */
    public static final Parcelable.Creator<Widget> CREATOR = new Parcelable.Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel source) {
            return new Widget(source);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };

    /**
     * Widget's Builder.
     */
    public static class WidgetBuilder {

        /**
         * Builder fields start at 0 or null, which the Widget constructor reads as unset and
         * replaces with defaults.
         */
        public Context context;
        public int mode;

        public int primaryDarkColor;
        public int primaryColor;
        public int textColor;
        public int titleColor;
        public String title;
        public ColorStateList selectorColors;
        public ColorStateList selectedColors;
        public ButtonStyle buttonStyle;

        public WidgetBuilder(@NonNull Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }


        /**
         * Set the primary color.
         *
         * @param primaryColor primary color.
         */
        public WidgetBuilder primaryColor(@ColorInt int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        /**
         * Set the dark primary color.
         *
         * @param primaryDarkColor dark primary color.
         */
        public WidgetBuilder primaryDarkColor(@ColorInt int primaryDarkColor) {
            this.primaryDarkColor = primaryDarkColor;
            return this;
        }

        /**
         * Set the text color.
         *
         * @param textColor color of the text.
         */
        public WidgetBuilder textColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Set the color of the album's title.
         *
         * @param titleColor color of title text.
         */
        public WidgetBuilder titleColor(@ColorInt int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * Set the album's title.
         *
         * @param title title of the album.
         */
        public WidgetBuilder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the selected colors.
         *
         * @param checkNormalColor   color of normal state.
         * @param checkSelectedColor color of selected state.
         */
        public WidgetBuilder selectedColors(@ColorInt int checkNormalColor, @ColorInt int checkSelectedColor) {
            // Both colors are turned into one ColorStateList at once, so the two states can only
            // be set together.
            this.selectedColors = FileSizeChecker.createColorStateList(checkNormalColor,
                    checkSelectedColor);
            return this;
        }

        /**
         * Set the selector colors.
         *
         * @param checkNormalColor   color of normal state.
         * @param checkSelectedColor color of selected state.
         */
        public WidgetBuilder selectorColors(@ColorInt int checkNormalColor, @ColorInt int checkSelectedColor) {
            this.selectorColors = FileSizeChecker.createColorStateList(checkNormalColor,
                    checkSelectedColor);
            return this;
        }

        /**
         * Set the buttons' style.
         *
         * @param buttonStyle style of the buttons.
         */
        public WidgetBuilder buttonStyle(ButtonStyle buttonStyle) {
            // Null is allowed and makes the Widget constructor build a default style.
            this.buttonStyle = buttonStyle;
            return this;
        }

        /**
         * Build to create the Widget.
         */
        @NonNull
        public Widget build() {
            // All fallback resolution happens inside this constructor, not in the setters.
            return new Widget(this);
        }

        /**
         * These static getters are how the Widget constructor reads the builder's fields.
         */
        public static Context getContext(WidgetBuilder builder) {
            return builder.context;
        }

        public static int getMode(WidgetBuilder builder) {
            return builder.mode;
        }

        public static int getPrimaryColor(WidgetBuilder builder) {
            return builder.primaryColor;
        }

        public static int getTextColor(WidgetBuilder builder) {
            return builder.textColor;
        }

        public static int getTitleColor(WidgetBuilder builder) {
            return builder.titleColor;
        }

        public static int getPrimaryDarkColor(WidgetBuilder builder) {
            return builder.primaryDarkColor;
        }

        public static String getTitle(WidgetBuilder builder) {
            return builder.title;
        }

        public static ColorStateList getSelectedColors(WidgetBuilder builder) {
            return builder.selectedColors;
        }

        public static ColorStateList getSelectorColors(WidgetBuilder builder) {
            return builder.selectorColors;
        }

        public static ButtonStyle getButtonStyle(WidgetBuilder builder) {
            return builder.buttonStyle;
        }
    }

    /**
     * Bottom style part.
     */
    public static class ButtonStyle implements Parcelable {

        public Context context;
        public int mode;
        public ColorStateList colors;

        /**
         * Same pattern as Widget: a null color list from the builder falls back to one made from
         * colorPrimary and colorPrimaryDark.
         */
        public ButtonStyle(@NonNull ButtonStyleBuilder builder) {
            this.context = ButtonStyleBuilder.getContext(builder);
            this.mode = ButtonStyleBuilder.getMode(builder);

            colors = ButtonStyleBuilder.getColors(builder) == null ?
                    FileSizeChecker.createColorStateList(ContextCompat.getColor(context, ColorRes.colorPrimary),
                            ContextCompat.getColor(context, ColorRes.colorPrimaryDark)) :
                    ButtonStyleBuilder.getColors(builder);
        }

        /**
         * Create a builder to build a {@link ButtonStyle}.
         */
        @NonNull
        public static ButtonStyleBuilder builder(@NonNull Context context) {
            // Like Widget.builder, always uses mode 2.
            return new ButtonStyleBuilder(context, 2);
        }


        public int getMode() {
            return mode;
        }

        public ColorStateList getColors() {
            return colors;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only mode and colors are parceled; context is not.
            dest.writeInt(this.mode);
            dest.writeParcelable(this.colors, flags);
        }

        /**
         * Reads in writeToParcel's order; context stays null.
         */
        public ButtonStyle(Parcel in) {
            this.mode = in.readInt();
            this.colors = in.readParcelable(ColorStateList.class.getClassLoader());
        }

        public static final Creator<ButtonStyle> CREATOR = new Creator<ButtonStyle>() {
            @Override
            public ButtonStyle createFromParcel(Parcel source) {
                return new ButtonStyle(source);
            }

            @Override
            public ButtonStyle[] newArray(int size) {
                return new ButtonStyle[size];
            }
        };

        /**
         * Builder for Bottom Style.
         */
        public static class ButtonStyleBuilder {

            public Context context;
            public int mode;
            public ColorStateList colors;

            public ButtonStyleBuilder(@NonNull Context context, int mode) {
                this.context = context;
                this.mode = mode;
            }

            /**
             * Set the bottom buttons' color.
             *
             * @param color       color of normal state.
             * @param pressedColor color of selected state.
             */
            public ButtonStyleBuilder colors(@ColorInt int color, @ColorInt int pressedColor) {
                // Normal and pressed colors are combined into one ColorStateList.
                this.colors = FileSizeChecker.createColorStateList(color, pressedColor);
                return this;
            }

            /**
             * Build to create the ButtonStyle.
             */
            public ButtonStyle build() {
                return new ButtonStyle(this);
            }

            public static Context getContext(ButtonStyleBuilder builder) {
                return builder.context;
            }

            public static int getMode(ButtonStyleBuilder builder) {
                return builder.mode;
            }

            public static ColorStateList getColors(ButtonStyleBuilder builder) {
                return builder.colors;
            }
        }
    }
}

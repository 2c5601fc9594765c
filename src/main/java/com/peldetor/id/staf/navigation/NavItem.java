/*
 * Describes one navigation entry: an icon, a title, a value, info text and a color string. A
 * nested Builder accepts either literal values or Android resource ids, which it resolves through
 * a Context. The item keeps the builder itself rather than copying its fields, so each getter
 * reads the builder's current state. getValue supplies the key under which NavMenu files the item
 * and its child list.
 */
package com.peldetor.id.staf.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class NavItem {
    /**
     * This is a shared reference, not a copy. Calling a Builder setter after build() changes what
     * this item, and any other item built from the same builder, returns.
     */
    private Builder mBuilder;

    public NavItem(Builder builder) {
        this.mBuilder = builder;
    }

    public Drawable getIcon() {
        return mBuilder.mIcon;
    }

    /**
     * Falls back in order: value, then title, then empty text. With value left at its default ""
     * and title "Home", the result is "Home"; with both empty it is "". TextUtils.isEmpty treats
     * null as empty too.
     */
    public CharSequence getValue() {
        if (!TextUtils.isEmpty(mBuilder.mValue))
            return mBuilder.mValue;
        else if (!TextUtils.isEmpty(mBuilder.mTitle))
            return mBuilder.mTitle;

        return "";
    }

    public CharSequence getTitle() {
        return mBuilder.mTitle;
    }

    public CharSequence getInfo() {
        return mBuilder.mInfo;
    }

    public String getColor() {
        return mBuilder.mColor;
    }

    /**
     * The title is null only if title(null) was passed, since the builder defaults it to "".
     */
    @Override
    public String toString() {
        if (getTitle() != null)
            return getTitle().toString();
        else
            return "(no title)";
    }

    /**
     * Every field starts as "" except mIcon, which stays null unless an icon is set, so getIcon
     * can return null.
     */
    public static class Builder {
        protected Drawable mIcon;
        protected CharSequence mValue = "";
        protected CharSequence mTitle = "";
        protected CharSequence mInfo = "";
        protected String mColor = "";
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * The resource-id overloads resolve the id at call time through the context, then delegate
         * to the matching literal setter.
         */
        public Builder icon(@DrawableRes int drawableId) {
            return icon(ContextCompat.getDrawable(mContext, drawableId));
        }

        public Builder value(@StringRes int stringId) {
            return value(mContext.getString(stringId));
        }

        public Builder title(@StringRes int stringId) {
            return title(mContext.getString(stringId));
        }

        public Builder info(@StringRes int stringId) {
            return info(mContext.getString(stringId));
        }

        public NavItem build() {
            return new NavItem(this);
        }

        /**
         * NavListAdapter later passes this string to Color.parseColor, so it should be a form that
         * method reads, such as "#RRGGBB". Leaving it empty gives the default gray.
         */
        public Builder color(String val) {
            this.mColor = val;
            return this;
        }

        public Builder icon(Drawable drawable) {
            this.mIcon = drawable;
            return this;
        }

        public Builder info(CharSequence info) {
            this.mInfo = info;
            return this;
        }

        public Builder title(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        public Builder value(CharSequence val) {
            this.mValue = val;
            return this;
        }
    }
}

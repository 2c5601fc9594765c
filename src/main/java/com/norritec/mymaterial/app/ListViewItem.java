/*
 * Holds the data for one list row and is created only through the nested Builder. The item keeps a
 * reference to its Builder and reads every field from it on each call, so changing the Builder
 * after build() also changes items already built from it. getValue derives the key used for
 * matching a row: the explicit value if it is non-empty, otherwise the title for rows that are not
 * loading, otherwise an empty string.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class ListViewItem {

    private Builder mBuilder;

    private ListViewItem(Builder builder) {
        this.mBuilder = builder;
    }

    public Drawable getIcon() {
        return mBuilder.mIcon;
    }

    /**
     * For example, value "" and title "Red" with progress false gives "Red", while the same title
     * with progress true gives "", so a loading row's label is never used as its value.
     */
    public CharSequence getValue() {
        if(!TextUtils.isEmpty(mBuilder.mValue)){
            return mBuilder.mValue;
        } else {
            if(mBuilder.mProgress == false && !TextUtils.isEmpty(mBuilder.mTitle)) {
                return mBuilder.mTitle;
            } else {
                return "";
            }
        }
    }

    public CharSequence getTitle() {
        return mBuilder.mTitle;
    }

    public CharSequence getDetail() {
        return mBuilder.mDetail;
    }

    public boolean getProgress() {
        return mBuilder.mProgress;
    }

    @Override
    public String toString() {
        // The title defaults to an empty string, so this fallback only appears when a caller sets
        // the title to null.
        return getTitle() != null ? getTitle().toString() : "(no title)";
    }

    public static class Builder {
        protected Drawable mIcon;
        /**
         * Text fields default to empty strings, so the getters return non-null unless a caller
         * passes null explicitly.
         */
        protected CharSequence mValue = "", mTitle = "", mDetail = "";
        protected boolean mSelected = false, mProgress = false;

        /**
         * Used only by the resource-id overloads to resolve strings and drawables.
         */
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Each resource-id overload resolves the id immediately and delegates to the typed setter,
         * so the item stores the resolved drawable or string rather than the id.
         */
        public Builder icon(int resId) {
            return icon(ContextCompat.getDrawable(mContext, resId));
        }

        public Builder value(int resId) {
            return value(mContext.getString(resId));
        }

        public Builder title(int resId) {
            return title(mContext.getString(resId));
        }

        public Builder detail(int resId) {
            return detail(mContext.getString(resId));
        }

        public ListViewItem build() {
            return new ListViewItem(this);
        }

        public Builder detail(CharSequence detail) {
            this.mDetail = detail;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.mIcon = icon;
            return this;
        }

        public Builder progress(boolean progress) {
            this.mProgress = progress;
            return this;
        }

        public Builder title(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        public Builder value(CharSequence value) {
            this.mValue = value;
            return this;
        }
    }
}

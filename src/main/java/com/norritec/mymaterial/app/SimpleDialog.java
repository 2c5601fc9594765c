/*
 * Concrete Dialog type for plain forms; its builder only swaps in this class, so all layout and
 * button handling comes from Dialog and Dialog.Builder.
 */
package com.norritec.mymaterial.app;

import android.content.Context;

/**
 * The plain Dialog the app's forms and pickers build: title, content layout and text buttons.
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, int style) {
        super(context, style);
    }

    public static class Builder extends Dialog.Builder {

        public Builder(int styleId) {
            super(styleId);
        }

        @Override
        protected Dialog onBuild(Context context, int styleId) {
            return new SimpleDialog(context, styleId);
        }
    }
}

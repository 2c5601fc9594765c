// Stand-in for com.pixplicity.fontview.FontAppCompatTextView (library "FontView" by Pixplicity),
// which no Maven registry serves. The real view is an AppCompatTextView that can load a font
// from the assets; the app only uses it as a TextView (setText, setTextColor, setTypeface, ...),
// so here it is a plain AppCompatTextView that layouts can declare.
package com.pixplicity.fontview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontAppCompatTextView extends AppCompatTextView {

    public FontAppCompatTextView(Context context) {
        super(context);
    }

    /**
     * A font named in attrs is not loaded here and the text keeps the theme's typeface, unlike the
     * library, which loads that font from the assets.
     */
    public FontAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

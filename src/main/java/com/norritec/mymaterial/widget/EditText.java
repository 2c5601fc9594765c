/*
 * Subclass of AppCompatEditText that only passes its constructors through, giving layouts an input
 * class under this package.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field used by the app's layouts and the number text watchers; it adds nothing to the AppCompat field.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this constructor; all three pass their arguments unchanged to the
     * superclass.
     */
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

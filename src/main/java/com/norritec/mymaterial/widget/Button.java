/*
 * Subclass of AppCompatButton that only passes its constructors through, giving layouts a button
 * class under this package.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Text button used by the app's layouts; it adds nothing to the AppCompat button.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this constructor; all three pass their arguments unchanged to the
     * superclass.
     */
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Subclass of AppCompatImageButton that only passes its constructors through, giving layouts an
 * icon button class under this package.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Icon button used by the app's layouts; it adds nothing to the AppCompat image button.
 */
public class ImageButton extends AppCompatImageButton {

    public ImageButton(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this constructor; all three pass their arguments unchanged to the
     * superclass.
     */
    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Plain subclass of AppCompatTextView with the three standard constructors, so layouts and dialogs
 * can name this class and inflate it like any text view.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Label used by the app's layouts and dialogs; it adds nothing to the AppCompat text view.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

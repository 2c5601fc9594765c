/*
 * Circular progress bar with the platform's three constructors, so it can be built in code or
 * inflated from a layout. start only switches the bar into indeterminate mode and never touches
 * visibility.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate circular progress; callers show and hide it with setVisibility.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the indeterminate animation; it is only seen while the view is visible.
     */
    public void start() {
        setIndeterminate(true);
    }
}

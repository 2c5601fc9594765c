// Stand-in for com.github.ybq.android.spinkit.SpinKitView (library "SpinKit" by ybq,
// com.github.ybq:Android-SpinKit), which no Maven registry serves. The real view is a
// ProgressBar drawing an animated sprite; here it is a plain indeterminate ProgressBar so
// layouts can declare it and the code can show/hide it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
    }

    /**
     * Any SpinKit_Style or SpinKit_Color attribute in attrs is ignored here, so the view shows the
     * platform's default spinner, unlike the library, which reads them to pick and tint its
     * animated sprite.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Builds the whole view tree in the constructor: a vertical root holding the title, the content
 * container and the action row, with all three buttons hidden until they get text. The click
 * wrappers read the listener fields at tap time, so listeners can be set or swapped at any point
 * after construction. Builder.build creates the instance through onBuild, applies the title,
 * button texts and optional layout, then calls onBuildDone; it does not show the dialog.
 */
package com.norritec.mymaterial.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.ScrollingView;

/**
 * Dialog laid out in code: an optional title, the content view in a container, and a row of up to
 * three text buttons (neutral on the left, negative and positive on the right). A button is shown
 * only when its text is set; a click calls the listener set for it and does nothing else, so the
 * listener decides whether to dismiss.
 */
public class Dialog extends AppCompatDialog {

    private android.widget.TextView mTitle;
    private FrameLayout mContainer;
    private android.widget.Button mPositiveAction, mNegativeAction, mNeutralAction;
    private View.OnClickListener mPositiveListener, mNegativeListener, mNeutralListener;

    public Dialog(Context context, int style) {
        super(context, style);
        Context ctx = getContext();
        // 24 dp of padding for the title, e.g. 24 × 3.0 density = 72 px.
        int padding = dp(24);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitle = new android.widget.TextView(ctx);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // No bottom padding, so the content starts right below the title text.
        mTitle.setPadding(padding, padding, padding, 0);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Weight 1 lets the content fill a MATCH_PARENT dialog while the buttons stay on screen.
        mContainer = new FrameLayout(ctx);
        root.addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout actions = new LinearLayout(ctx);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.setPadding(dp(8), dp(4), dp(8), dp(4));
        // Children are added left to right, so the weighted empty View between neutral and
        // negative pushes negative and positive to the right edge.
        mNeutralAction = newAction(ctx, actions);
        actions.addView(new View(ctx), new LinearLayout.LayoutParams(0, 0, 1f));
        mNegativeAction = newAction(ctx, actions);
        mPositiveAction = newAction(ctx, actions);
        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each wrapper calls only its own listener field; while that field is null a tap does
        // nothing.
        mPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) mPositiveListener.onClick(v);
            }
        });
        mNegativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) mNegativeListener.onClick(v);
            }
        });
        mNeutralAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNeutralListener != null) mNeutralListener.onClick(v);
            }
        });

        // Set last, once the tree is complete; later content changes go only into mContainer.
        setContentView(root);
    }

    private android.widget.Button newAction(Context ctx, LinearLayout parent) {
        // Passing the borderless style as defStyleAttr gives flat text buttons; starting as GONE
        // keeps an unset action from taking up room in the row.
        android.widget.Button button = new android.widget.Button(ctx, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 8 dp at 2.625 density is 21 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private static void setAction(android.widget.Button button, CharSequence text) {
        button.setText(text);
        // Null and empty text both hide the button, so passing null takes an action away again.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    Dialog title(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    Dialog positiveAction(CharSequence text) {
        setAction(mPositiveAction, text);
        return this;
    }

    Dialog negativeAction(CharSequence text) {
        setAction(mNegativeAction, text);
        return this;
    }

    Dialog neutralAction(CharSequence text) {
        setAction(mNeutralAction, text);
        return this;
    }

    /**
     * Inflates the layout into the content container, replacing what was there.
     */
    Dialog contentView(int layoutId) {
        mContainer.removeAllViews();
        // Inflating against the container without attaching it lets the XML root's layout
        // attributes be read as FrameLayout parameters.
        View content = LayoutInflater.from(getContext()).inflate(layoutId, mContainer, false);
        // A form taller than the screen scrolls; content holding its own list scrolls by itself.
        if (!scrolls(content)) {
            ScrollView scroll = new ScrollView(getContext());
            // Fill viewport stretches short content to the container's height instead of leaving
            // it at its wrapped size.
            scroll.setFillViewport(true);
            scroll.addView(content);
            content = scroll;
        }
        mContainer.addView(content);
        return this;
    }

    private static boolean scrolls(View view) {
        // Searches the whole subtree depth first; one scrolling view anywhere in it is enough to
        // leave the content unwrapped.
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrolls(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    Dialog contentView(View view) {
        // Views set this way are never wrapped, so the caller decides about scrolling; the date
        // and time pickers use this form.
        mContainer.removeAllViews();
        mContainer.addView(view);
        return this;
    }

    /**
     * Size of the dialog window, in pixels or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
     */
    public Dialog layoutParams(int width, int height) {
        // Builder.build leaves the window size to the theme; callers resize the built dialog with
        // this method.
        getWindow().setLayout(width, height);
        return this;
    }

    public Dialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public Dialog canceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Also called by positiveActionPerformClick, whether or not the button is shown.
     */
    public Dialog positiveActionClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public Dialog negativeActionClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public Dialog neutralActionClickListener(View.OnClickListener listener) {
        mNeutralListener = listener;
        return this;
    }

    /**
     * Acts as a tap on the positive button, e.g. when the keyboard's done key is pressed.
     */
    public void positiveActionPerformClick() {
        mPositiveAction.performClick();
    }

    /**
     * Holds what the caller sets and builds the dialog; subclasses override onBuildDone to find
     * the content views and set listeners before the dialog is shown.
     */
    public static class Builder {
        protected int mStyleId;
        protected Dialog mDialog;
        protected CharSequence mTitle, mPositiveText, mNegativeText, mNeutralText;
        protected int mContentViewId;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        public Builder neutralAction(CharSequence text) {
            mNeutralText = text;
            return this;
        }

        public Builder contentView(int layoutId) {
            mContentViewId = layoutId;
            return this;
        }

        /**
         * Each call builds a new dialog, which getDialog then returns.
         */
        public Dialog build(Context context) {
            // The order matters: title and buttons are set before onBuildDone, and the layout is
            // inflated before it, so subclasses can find the content views there.
            mDialog = onBuild(context, mStyleId);
            mDialog.title(mTitle)
                    .positiveAction(mPositiveText)
                    .negativeAction(mNegativeText)
                    .neutralAction(mNeutralText);
            // A zero id keeps whatever onBuild put into the container, such as a picker.
            if (mContentViewId != 0) {
                mDialog.contentView(mContentViewId);
            }
            onBuildDone(mDialog);
            return mDialog;
        }

        /**
         * Null until build has run; after several builds it is the newest dialog.
         */
        public Dialog getDialog() {
            return mDialog;
        }

        protected Dialog onBuild(Context context, int styleId) {
            return new Dialog(context, styleId);
        }

        protected void onBuildDone(Dialog dialog) {
        }
    }
}

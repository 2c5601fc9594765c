/*
 * SwitchCompat with the usual three constructors and its own listener type.
 * setOnCheckedChangeListener wraps the given listener in a CompoundButton listener that forwards
 * the new checked state with this Switch as the source.
 */
package com.norritec.mymaterial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch whose listener receives this Switch itself rather than a CompoundButton.
 */
public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean checked);
    }

    /**
     * Replaces any listener set before; it fires for user toggles and for setChecked calls that
     * change the state.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // The superclass stores the wrapper, so a later call here, or through the inherited
        // CompoundButton overload, replaces it.
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch.this is passed instead of buttonView, so receivers get the Switch type
                // without a cast.
                listener.onCheckedChanged(Switch.this, isChecked);
            }
        });
    }
}

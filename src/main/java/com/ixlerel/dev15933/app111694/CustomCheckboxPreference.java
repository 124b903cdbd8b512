/*
 * A check-box preference that, after the usual binding, takes its title view out of single-line
 * mode.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends android.support.v7.preference.CheckBoxPreference {
    /**
     * Each constructor passes straight to CheckBoxPreference, so this preference can be declared
     * in preference XML like the stock one.
     */
    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // A layout with no android.R.id.title view is left unchanged.
        if(titleView == null) {
            return;
        }
        // let long titles wrap instead of being cut off
        titleView.setSingleLine(false);
    }
}

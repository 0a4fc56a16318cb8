/*
 * A Preference whose widget area shows the right_caret_widget layout. Both constructors set it, so
 * instances built in code and inflated from XML look the same.
 */
package com.amazon.firepowersettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class RightCaretPreference extends Preference {

    public RightCaretPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.right_caret_widget);
    }

    public RightCaretPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.right_caret_widget);
    }
}

package com.amazon.firepowersettings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * SmartSuspendPreference is a SwitchPreference used in the PowerManagement screen
 * whose texts are shown on multiple lines.
 */
public class SmartSuspendPreference extends SwitchPreference {
    private static final String TAG = LogUtils.getTag(SmartSuspendPreference.class);

    public SmartSuspendPreference(Context context) {
        super(context);
    }

    public SmartSuspendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Texts are unwrapped after the base binding, so the base binding cannot reset them to single
     * line.
     */
    @Override
    protected void onBindView(View view) {
        LogUtils.logd(TAG, " Inside onBindView");
        super.onBindView(view);
        makeMultiline(view);
    }

    /**
     * Disables single line mode and ellipsizing for every TextView
     * in the given view hierarchy so that texts can wrap.
     * @param view root of the hierarchy
     */
    private void makeMultiline(View view) {
        // Recurses into every child. Only leaf TextViews change, and groups themselves are left
        // untouched.
        LogUtils.logd(TAG, " Inside makeMultiline");
        if (view instanceof ViewGroup) {
            ViewGroup grp = (ViewGroup) view;
            for (int i = 0; i < grp.getChildCount(); ++i) {
                makeMultiline(grp.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView t = (TextView) view;
            t.setSingleLine(false);
            t.setEllipsize(null);
        }
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        // A SwitchPreference passes a Boolean here. Returning the base result keeps a listener's
        // veto of the change.
        LogUtils.logd(TAG, " Inside callChangeListener with Value  :-  " + newValue);
        return super.callChangeListener(newValue);
    }
}

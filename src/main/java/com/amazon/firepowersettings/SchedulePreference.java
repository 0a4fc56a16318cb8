package com.amazon.firepowersettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * SchedulePreference will be used to display the Preference on the WifiSchedulerFragment
 * It will set up the button and will handle the accessibility as well
 * extended from the CheckBoxPreference
 */

public class SchedulePreference extends CheckBoxPreference implements View.OnClickListener {

    private AmazonToggleButton mOnButton;
    private SharedPreferences mPreferences;
    private static final String TAG = LogUtils.getTag(SchedulePreference.class);
    //Whether the toggle button can take focus
    private boolean mCanButtonsFocus = false;
    private Context mContext;


    /**
     * Constructor to create a SchedulePreference in code.
     *
     * @param context Context the preference is created in.
     */
    public SchedulePreference(Context context) {
        super(context);
        this.mContext = context;
        setWidgetLayoutResource(R.layout.schedule_layout);
    }

    /**
     * Constructor to create a SchedulePreference in XML.
     *
     * @param context Context the preference is created in.
     * @param attrs   Attributes from the XML layout
     */
    public SchedulePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setWidgetLayoutResource(R.layout.schedule_layout);
    }

    /**
     * Binds the toggle button from the saved schedule state and builds the accessibility
     * description for the title.
     */
    @Override
    /**
     *AmazonToggleButton is set up here, its width is set
     * to fit the longer of its texts
     *
     */
    protected void onBindView(final View view) {
        LogUtils.logd(TAG, " Inside onBindView");
        mOnButton = view.findViewById(R.id.togglebutton);

        TextView titleText = view.findViewById(android.R.id.title);

        //Reading the saved schedule state from the preference file
        mPreferences = mContext.getSharedPreferences(mContext.getString(R.string.activity_name), Context.MODE_PRIVATE);
        // With no saved state, the schedule counts as on.
        boolean isChecked = mPreferences.getBoolean(mContext.getString(R.string.schedule_state), true);

        // A saved true shows the auto text on an unchecked button, and false shows the manual text
        // on a checked one. Each branch sets only the text it displays.
        if (isChecked) {
            LogUtils.logd(TAG, " Inside isChecked value  :- " + isChecked);
            mOnButton.setTextOff(mContext.getString(R.string.toggle_auto));
            mOnButton.setChecked(false);
        } else {
            LogUtils.logd(TAG, " Inside isChecked value :-  " + isChecked);
            mOnButton.setTextOn(mContext.getString(R.string.toggle_manual));
            mOnButton.setChecked(true);
        }
        // Measured after the text above is set, so the width fits the longer of the texts shown.
        mOnButton.setWidth(mOnButton.getMaxWidth());

        mOnButton.setOnClickListener(this);
        // mCanButtonsFocus is always false, so the button never takes focus and focus stays on the
        // preference row.
        mOnButton.setFocusable(mCanButtonsFocus);

        // The wrap settings are applied after the base binding so that they act on the views as
        // bound.
        super.onBindView(view);
        makeMultiline(view);
        //Appending button text into the title of the preference for Accessibility
        String buttonText;
        if (isChecked) {
            buttonText = mContext.getString(R.string.accessibility_toggle_state, mContext.getString(R.string.toggle_auto));
        } else {
            buttonText = mContext.getString(R.string.accessibility_toggle_state, mContext.getString(R.string.toggle_manual));
        }
        // The state text is appended to the title so a screen reader announces both together.
        titleText.setContentDescription(titleText.getText() + buttonText);
    }

    /**
     * Disables single line mode and ellipsizing for every TextView
     * in the given view hierarchy so that texts can wrap.
     *
     * @param view root of the hierarchy
     */
    private void makeMultiline(View view) {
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

    /**
     * A click on the button is forwarded to the preference click, which toggles the checkbox
     * state.
     */
    @Override
    public void onClick(View v) {
        LogUtils.logd(TAG, " Inside onClick");
        super.onClick();
    }
}

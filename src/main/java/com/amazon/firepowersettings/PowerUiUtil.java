package com.amazon.firepowersettings;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Util class for the PowerManagement UI.
 */
public class PowerUiUtil {

    private static final String TAG = LogUtils.getTag(PowerUiUtil.class);

    /**
     * Using reflection, getMinuteNumberPicker will return the minute NumberPicker
     * of a specific TimePicker; the resource class and field names
     * are read from string resources
     *
     * @param context   from where it is called
     * @param timePicker  whose minute picker is returned
     * @return NumberPicker
     */
    public static NumberPicker getMinuteNumberPicker(Context context, TimePicker timePicker) {
        // Returns null on any of the three reflection failures caught below, so callers must
        // handle null. getInt(null) reads the field statically, so it must be a static int.
        LogUtils.logd(TAG, " Inside getMinuteNumberPicker :-");
        NumberPicker minuteSpinner = null;

        try {
            Class<?> classForid = Class.forName(context.getString(R.string.resource_id));
            Field field = classForid.getField(context.getString(R.string.minute));
            minuteSpinner = timePicker.findViewById(field.getInt(null));
        } catch (ClassNotFoundException e) {
            LogUtils.loge(TAG, " Inside getMinuteNumberPicker Exception Received while accessing resource Id class", e);
        } catch (NoSuchFieldException e) {
            LogUtils.loge(TAG, " Inside getMinuteNumberPicker No field with the name minute exists,thus raising exception", e);
        } catch (IllegalAccessException e) {
            LogUtils.loge(TAG, " Inside getMinuteNumberPicker Illegal to find the resouce ID, thus raising exception", e);
        }

        return minuteSpinner;
    }

    /**
     * setNumberPickerValues is used to allow User to input value only in
     * steps of 15 minutes
     *
     * @param minuteSpinner minute picker to restrict
     */
    public static void setNumberPickerValues(NumberPicker minuteSpinner) {
        // The picker value is an index from 0 to 3, not minutes. Index 2 shows "30", so the
        // minutes are index × 15. The four displayed strings must match the range max − min + 1 =
        // 4.
        LogUtils.logd(TAG, " Inside setNumberPickerValues :-");
        List<String> displayedValues = new ArrayList<>();
        minuteSpinner.setMinValue(0);
        minuteSpinner.setMaxValue(3);

        // Produces "00", "15", "30" and "45".
        for (int minuteDigit = 0; minuteDigit < 60; minuteDigit = minuteDigit + 15) {
            displayedValues.add(String.format("%02d", minuteDigit));
        }

        minuteSpinner.setWrapSelectorWheel(true);
        minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[]{}));
        ((EditText) minuteSpinner.findViewById(Resources.getSystem().getIdentifier(
                "numberpicker_input", "id", "android"))).setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Takes user one level up in the Ui stack by popping
     * the fragment back stack, if it is not empty.
     *
     * @param fm FragmentManager
     */
    public static void startParentFragment(FragmentManager fm) {
        // popBackStack is asynchronous and removes only one entry. An empty stack leaves
        // everything unchanged.
        int fragCount = fm.getBackStackEntryCount();
        LogUtils.logd(TAG, "Number of fragments :- " + fragCount);
        if (fragCount > 0) {
            LogUtils.logd(TAG, "Popping from backstack");
            fm.popBackStack();
        }
    }

}

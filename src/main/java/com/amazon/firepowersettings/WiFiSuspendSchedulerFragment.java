/*
 * Lets the user pick a start time, an end time and a repeat option, and saves them in private
 * shared preferences. onCreateView fills the repeat list from two parallel resource arrays and
 * wires the two buttons. onStart opens the preferences, loads either the saved times or the 10 PM
 * / 8 AM defaults into the pickers, and checks the saved repeat entry. Times are kept as minutes
 * since midnight in static fields shared by every instance. Schedule stores the times and Cancel
 * does not; both call an optional static listener and then return to the parent fragment.
 */
package com.amazon.firepowersettings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This fragment contains the from and to timer dialog for power settings
 * schduling to reduce power
 *
 */

public class WiFiSuspendSchedulerFragment extends Fragment implements
        OnItemClickListener {
    private static final String TAG = LogUtils.getTag(WiFiSuspendSchedulerFragment.class);

    private final int MINUTES_IN_HOUR = 60;
    private final int DEFAULT_SCHEDULER_START_HOUR = 22;
    private final int DEFAULT_SCHEDULER_END_HOUR = 8;
    /**
     * These are the default hours in minutes since midnight: 22 * 60 = 1320 and 8 * 60 = 480. They
     * are used only when a saved selection exists but a time key is missing.
     */
    private final int DEFAULT_SCHEDULER_START_MINUTES = 1320;
    private final int DEFAULT_SCHEDULER_END_MINUTES = 480;

    private ListView mListView;
    private StandardizedAdapter mAdapter;
    private List<StandardizedNameValuePair> mStandardizedList;
    /**
     * These are static, so a listener set from outside is shared by all instances. Each is called
     * before the parent fragment is started again.
     */
    public static OnClickListener scheduleListener;
    public static OnClickListener cancelListener;

    private StandardizedNameValuePair mSelectedItem;
    private TimePicker mFromTimePicker;
    private TimePicker mToTimePicker;
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Minutes since midnight, shared by all instances. The schedule handler, onStart and the
     * static setters all write them.
     */
    private static int mFromTimeAsInt;
    private static int mToTimeAsInt;

    private View.OnClickListener mCancelHandler = new View.OnClickListener() {
        public void onClick(View v) {
            LogUtils.logd(TAG, " Inside onCLick Cancel Handler.");
            if (null != cancelListener) {
                cancelListener.onClick(v);
            }
            // Start the parent fragment
            PowerUiUtil.startParentFragment(getFragmentManager());
        }
    };

    private View.OnClickListener mScheduleHandler = new View.OnClickListener() {
        public void onClick(View v) {
            LogUtils.logd(TAG, " Inside onCLick Schedule Handler.");
            // Minute pickers step in quarter hours
            int minute_multiplier = MINUTES_IN_HOUR / (MINUTES_IN_HOUR / 15);

            // minute_multiplier works out to 60 / (60 / 15) = 15, so the picker's minute value is
            // read as a quarter-hour index and not as real minutes.
            int currentFromMinute = mFromTimePicker.getCurrentMinute();
            currentFromMinute = currentFromMinute * minute_multiplier;

            int currentToMinute = mToTimePicker.getCurrentMinute();
            currentToMinute = currentToMinute * minute_multiplier;

            // Example: hour 22 with minute index 3 gives 22 * 60 + 45 = 1365.
            mFromTimeAsInt = (mFromTimePicker.getCurrentHour() * MINUTES_IN_HOUR)
                    + currentFromMinute;

            mToTimeAsInt = (mToTimePicker.getCurrentHour() * MINUTES_IN_HOUR) + currentToMinute;

            // Store the selected from and to times
            Editor editor = mPreferences.edit();
            // The saved values are what onStart reads back on the next visit. apply updates the
            // in-memory preferences at once and writes them to disk later.
            editor.putInt(mContext.getString(R.string.preference_from), mFromTimeAsInt);
            editor.putInt(mContext.getString(R.string.preference_to), mToTimeAsInt);
            editor.apply();

            // This runs after apply, so a listener that reads these preferences sees the new
            // times.
            if (null != scheduleListener) {
                scheduleListener.onClick(v);
            }
            // Start the parent fragment
            PowerUiUtil.startParentFragment(getFragmentManager());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, " Inside onCreate ");
        // Kept for onCreateView and onStart, which both run after onCreate.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logd(TAG, " Inside onActivityCreated ");
        getActivity().setTitle(getString(R.string.schedule));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logd(TAG, " Inside onCreateView ");
        View view = inflater.inflate(R.layout.timepicker_layout, container, false);

        mListView = view.findViewById(R.id.listview);
        // Single-choice mode lets setItemChecked show exactly one selected radio row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mStandardizedList = getScheduleRepeatList(mContext);
        LogUtils.logd(TAG, " Inside onCreate Creating StandardizedAdapter.");
        mAdapter = new StandardizedAdapter(mContext,
                android.R.layout.simple_list_item_single_choice, mStandardizedList);

        LogUtils.logd(TAG, " Inside onCreate Adapter is being set.");
        mListView.setAdapter(mAdapter);
        LogUtils.logd(TAG, " Inside onCreate Item Click Listener is being Set.");
        mListView.setOnItemClickListener(this);

        mFromTimePicker = view.findViewById(R.id.from_time);
        mToTimePicker = view.findViewById(R.id.to_time);

        NumberPicker minuteSpinnerFrom = PowerUiUtil.getMinuteNumberPicker(mContext, mFromTimePicker);
        NumberPicker minuteSpinnerTo = PowerUiUtil.getMinuteNumberPicker(mContext, mToTimePicker);
        // The pickers are customized only when a minute spinner is found for both of them.
        if (null != minuteSpinnerFrom && null != minuteSpinnerTo) {
            PowerUiUtil.setNumberPickerValues(minuteSpinnerFrom);
            PowerUiUtil.setNumberPickerValues(minuteSpinnerTo);
        }

        Button set_time = view.findViewById(R.id.schedule_time);
        Button cancel = view.findViewById(R.id.cancel);
        set_time.setOnClickListener(mScheduleHandler);
        cancel.setOnClickListener(mCancelHandler);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells accessibility services that the window content changed when this screen becomes
        // visible.
        getActivity().getWindow().getDecorView()
                .sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        LogUtils.logd(TAG, " Inside onStart ");

        // mPreferences is first assigned here. onItemClick, the schedule handler and
        // highlightDefaultRepeatValue all depend on onStart having run before they do.
        mPreferences = mContext.getSharedPreferences(mContext.getString(R.string.activity_name),
                Context.MODE_PRIVATE);
        boolean isTimeValueSelected = mPreferences.getBoolean(
                mContext.getString(R.string.timevalue_selected), false);

        // This only switches to 24-hour display; it never sets 12-hour mode explicitly.
        if (DateFormat.is24HourFormat(mContext)) {
            mFromTimePicker.setIs24HourView(true);
            mToTimePicker.setIs24HourView(true);
        }

        if (isTimeValueSelected) {
            mFromTimeAsInt = mPreferences.getInt(mContext.getString(R.string.preference_from),
                    DEFAULT_SCHEDULER_START_MINUTES);
            LogUtils.logd(TAG, " Inside onStart From Time :-  " + mFromTimeAsInt);

            mToTimeAsInt = mPreferences.getInt(mContext.getString(R.string.preference_to),
                    DEFAULT_SCHEDULER_END_MINUTES);
            LogUtils.logd(TAG, " Inside onStart To Time :- " + mToTimeAsInt);

            // This reverses the schedule handler's encoding. For 1365: 1365 / 60 = 22 gives the
            // hour, and (1365 % 60) / 15 = 3 gives the index. Minutes that are not a multiple of
            // 15 round down, so 1330 gives index 0.
            mFromTimePicker.setCurrentHour(mFromTimeAsInt / MINUTES_IN_HOUR);
            int fromMinuteVal = (mFromTimeAsInt % MINUTES_IN_HOUR) / 15;
            mFromTimePicker.setCurrentMinute(fromMinuteVal);

            mToTimePicker.setCurrentHour(mToTimeAsInt / MINUTES_IN_HOUR);
            int toMinuteVal = (mToTimeAsInt % MINUTES_IN_HOUR) / 15;
            mToTimePicker.setCurrentMinute(toMinuteVal);
        } else {

            // Set the default 'Scheduler Start/End time as 10PM/8AM
            Calendar defaultStartTime = Calendar.getInstance(TimeZone.getDefault());
            // Only the hour and minute of each Calendar are read; the date part is ignored. This
            // branch leaves the static time fields unchanged.
            defaultStartTime.set(Calendar.HOUR_OF_DAY, DEFAULT_SCHEDULER_START_HOUR);
            defaultStartTime.set(Calendar.MINUTE, 0);

            Calendar defaultEndTime = Calendar.getInstance(TimeZone.getDefault());
            defaultEndTime.set(Calendar.HOUR_OF_DAY, DEFAULT_SCHEDULER_END_HOUR);
            defaultEndTime.set(Calendar.MINUTE, 0);

            mFromTimePicker.setCurrentHour(defaultStartTime.get(Calendar.HOUR_OF_DAY));
            mFromTimePicker.setCurrentMinute(defaultStartTime.get(Calendar.MINUTE));
            mToTimePicker.setCurrentHour(defaultEndTime.get(Calendar.HOUR_OF_DAY));
            mToTimePicker.setCurrentMinute(defaultEndTime.get(Calendar.MINUTE));
        }

        // Runs after mPreferences is assigned above, which it needs.
        highlightDefaultRepeatValue();
    }

    /**
     * Pairs each label with the value at the same index. The values array must be at least as long
     * as the labels array, or an ArrayIndexOutOfBoundsException is thrown; extra values are
     * ignored.
     */
    public static List<StandardizedNameValuePair> getScheduleRepeatList(Context context) {
        LogUtils.logd(TAG, " Inside getScheduleRepeatList ");
        int labelsResource = R.array.standardized_labels;
        int valuesResource = R.array.standardized_values;
        List<StandardizedNameValuePair> mStandardizedList = new ArrayList<StandardizedNameValuePair>();

        String[] entries = context.getResources().getStringArray(labelsResource);
        int[] values = context.getResources().getIntArray(valuesResource);
        for (int i = 0; i < entries.length; i++) {
            LogUtils.logd(TAG, " Inside getScheduleRepeatList with entries length :- Index :- Values " +
                            entries.length + " " + entries[i] + " " + values[i]);
            mStandardizedList.add(new StandardizedNameValuePair(entries[i], values[i]));
        }
        return mStandardizedList;
    }

    private void highlightDefaultRepeatValue() {
        LogUtils.logd(TAG, " Inside highlightDefaultRepeatValue ");
        // highLightValue stays 0 when nothing is saved or no name matches, so the first row is
        // checked. index is only logged.
        int highLightValue = 0;
        int index = 0;

        boolean isTimeValueSelected = mPreferences.getBoolean(
                mContext.getString(R.string.timevalue_selected), false);
        if (isTimeValueSelected) {
            // If the key is missing, the everyday label is the fallback value.
            String repeatValue = mPreferences.getString(mContext.getString(R.string.preference_repeat),
                    mContext.getString(R.string.everyday));

            for (StandardizedNameValuePair repeatPair : mStandardizedList) {
                LogUtils.logd(TAG, " Inside highlightDefaultRepeatValue String repeatPair getStandardizedName value " + repeatPair.getStandardizedName());
                LogUtils.logd(TAG, " Inside highlightDefaultRepeatValue String repeatValue :- " + repeatValue);

                // The repeat choice is matched and stored by its display label, not by its integer
                // value.
                if (repeatPair.getStandardizedName().equals(repeatValue)) {
                    highLightValue = index;
                    break;
                }
                index = index + 1;
            }
        } else {
            // With no saved selection, the everyday label is stored as the repeat value, while row
            // 0 is the one checked below.
            Editor editor = mPreferences.edit();
            editor.putString(mContext.getString(R.string.preference_repeat), mContext.getString(R.string.everyday));
            editor.apply();
        }

        LogUtils.logd(TAG, " Inside highlightDefaultRepeatValue Index Value " + index);
        // setSelection scrolls to the row and setItemChecked marks it. getItem(0) needs the list
        // to have at least one entry.
        mListView.setSelection(highLightValue);
        mListView.setItemChecked(highLightValue, true);
        mSelectedItem = mAdapter.getItem(highLightValue);
    }

    /**
     * Changes the shared start time without writing preferences. onStart overwrites it when a
     * saved selection exists.
     */
    protected static void setStartTimeAsInt(int startTime) {
        LogUtils.logd(TAG, " Inside setStartTimeAsInt ");
        mFromTimeAsInt = startTime;
    }

    protected static void setEndTimeAsInt(int endTime) {
        LogUtils.logd(TAG, " Inside setEndTimeAsInt ");
        mToTimeAsInt = endTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.logd(TAG, "  Inside onItemClick :-  " + position);
        // The repeat choice is saved as soon as a row is tapped, so Cancel does not undo it.
        mSelectedItem = mAdapter.getItem(position);
        // Store the value of mSelectedItem
        Editor editor = mPreferences.edit();
        editor.putString(mContext.getString(R.string.preference_repeat),
                mSelectedItem.getStandardizedName());
        editor.apply();
        mListView.setItemChecked(position, true);
    }

    /**
     * Keeps its own reference to the list passed in, so getView reads the same list the fragment
     * holds.
     */
    private class StandardizedAdapter extends ArrayAdapter<StandardizedNameValuePair> {
        private List<StandardizedNameValuePair> mItems;
        Context mContext;

        public StandardizedAdapter(Context context, int textViewResourceId,
                List<StandardizedNameValuePair> objects) {
            super(context, textViewResourceId, objects);
            LogUtils.logd(TAG, " Inside StandardizedAdapter ");
            mItems = objects;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LogUtils.logd(TAG, " Inside getView:-  " + position);
            // A recycled row is reused; otherwise a single-choice row is inflated with no parent.
            if (null == view) {
                LogUtils.logd(TAG, " View is null:-  ");
                view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_list_item_single_choice, null, false);
            }
            StandardizedNameValuePair pairValue = mItems.get(position);
            // A null item leaves a recycled row showing its previous text.
            if (null != pairValue) {
                TextView text = view.findViewById(android.R.id.text1);
                if (null != text) {
                    LogUtils.logd(TAG, " Inside StandardizedAdapter with Item name :- " + pairValue.getStandardizedName());
                    text.setText(pairValue.getStandardizedName());
                }
            }
            return view;
        }
    }
}

/*
 * Runs a settings screen that turns the Smart Suspend system service on or off, switches its
 * schedule between learned and fixed, and sends fixed suspend windows to it. It also has two rows
 * that open the platform display and wireless settings. onAttach keeps the host activity as the
 * callback that opens the time picker. onCreate inflates the preferences, binds the service and
 * puts the Set Time and Cancel handlers into static fields of WiFiSuspendSchedulerFragment.
 * onStart then reads the service back through initialiseFirePower. A private SharedPreferences
 * file mirrors the service state; the listeners read the old value from it, invert it, store it
 * and then call the service, timing the writes and counting every failed call through
 * MetricsManager.
 */
package com.amazon.firepowersettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.amazon.android.service.smartsuspend.ISmartSuspendManager;
import com.amazon.android.service.smartsuspend.UsagePeriod;

import java.util.Date;

public class PowerManagementFragment extends PreferenceFragment {
    private static final String TAG = LogUtils.getTag(PowerManagementFragment.class);
    /**
     * Host activity cast in onAttach; it stays null when the activity does not implement the
     * interface, and showScheduleFragment then opens nothing.
     */
    PowerManagementFragmentListener activityCallback;

    /**
     * Implemented by the host activity to bring up the time picker screen for a fixed schedule.
     */
    public interface PowerManagementFragmentListener {
        void showWiFiScheduleFragment();
    }

    private SmartSuspendPreference mSmartSuspendMode;
    private SchedulePreference mSmartSuspendSchedule;
    private RightCaretPreference mDisplaySettings;
    private RightCaretPreference mWirelessSettings;
    /**
     * Row showing the chosen fixed suspend window; it is added to and removed from
     * mSmartSuspendScheduleCategory as the schedule mode changes.
     */
    private RightCaretPreference mScheduleTime;
    private PreferenceCategory mSmartSuspendScheduleCategory;
    /**
     * Private preference file whose keys mirror the service state;
     * setInitialValuesInSharedPreference shows the full set of six keys.
     */
    private SharedPreferences mPreferences;

    private final int MINUTES_IN_HOUR                     = 60;
    private final int DEFAULT_SCHEDULER_START_HOUR        = 22;
    private final int DEFAULT_SCHEDULER_END_HOUR          = 8;
    /**
     * Minutes since midnight: 22 * 60 = 1320 and 8 * 60 = 480, the same 22:00 to 08:00 window as
     * the hour constants.
     */
    private final int DEFAULT_SCHEDULER_START_MINUTES     = 1320;
    private final int DEFAULT_SCHEDULER_END_MINUTES       = 480;
    /**
     * Length used by resetUsagePeriod for each active period, 7 * 1440 = 10080 minutes.
     */
    private final int DEFAULT_TOTAL_MINUTES               = 10080;
    private final int START_MINUTE                        = 0;
    /**
     * Noon in minutes; getMinuteslength sorts start and end times by which side of it they fall
     * on.
     */
    private final int HALF_DAY_MINUTES                    = 720;
    private final int FULL_DAY_MINUTES                    = 1440;
    /**
     * Schedule type codes exchanged with the service; setScheduleType sends LEARN for true and
     * FIXED for false.
     */
    private final int SCHEDULE_TYPE_FIXED                 = 0;
    private final int SCHEDULE_TYPE_LEARN                 = 1;
    /**
     * UsagePeriod type codes; countSuspendScheduleLength counts only PERIOD_SUSPEND entries.
     */
    private final int PERIOD_SUSPEND                      = 0;
    private final int PERIOD_ACTIVE                       = 1;
    /**
     * Number of days written for each repeat choice; setRepeatValue also accepts one more than
     * each when reading periods back.
     */
    private final int EVERYDAY_VALUE                      = 7;
    private final int WEEKDAY_VALUE                       = 5;
    private final int WEEKEND_VALUE                       = 2;
    /**
     * Day indexes passed as UsagePeriod.day; writes cover mStartDay up to mStartDay + mValLength -
     * 1.
     */
    private final int SUN                                 = 0;
    private final int MON                                 = 1;
    private final int SAT                                 = 6;
    /**
     * Keys of preferences inflated from R.xml.fire_power_settings and looked up in onCreate.
     */
    private final String KEY_SMART_SUSPEND_MODE           = "suspend_mode";
    private final String KEY_SMART_SUSPEND_SCHEDULE       = "suspend_schedule";
    private final String KEY_DISPLAY_SETTINGS_PARENT      = "display_settings";
    private final String KEY_WIRELESS_SETTINGS_PARENT     = "wireless_settings";
    private final String KEY_DISPLAY_SETTINGS             = "display";
    private final String KEY_WIRELESS_SETTINGS            = "wireless";
    private final String KEY_CANCEL_SCHEDULE              = "cancel_schedule";
    private final String KEY_PARENT_FRAGMENT_CATEGORY     = "smart_suspend";
    private final String KEY_DYNAMIC_PREFERENCE           = "smart_suspend_time";
    /**
     * Package that the display and wireless intents are limited to.
     */
    private final String KEY_SETTINGS_PACKAGE             = "com.android.settings";

    /**
     * Start and end of the fixed window in minutes since midnight; equal values mean a whole-day
     * suspend.
     */
    private int mFromTimeAsInt       = DEFAULT_SCHEDULER_START_MINUTES;
    private int mToTimeAsInt         = DEFAULT_SCHEDULER_END_MINUTES;
    /**
     * Suspend length written per day, filled by getMinuteslength; mValLength is the day count and
     * mStartDay the first day index, both set by setStartDayAndLength.
     */
    private int mMinutesLength;
    private int mValLength;
    private String mRepeatValue;
    private int mStartDay;
    /**
     * Values read from the service in initialiseFirePower and then written to mPreferences;
     * mScheduleState true means learned scheduling.
     */
    private boolean mSmartSuspendState = true;
    private boolean mScheduleState = true;
    private boolean mIsTimeValueSelected = false;
    /**
     * Keeps its last value if getScheduleType fails, so a failed first read counts as 0, the fixed
     * type.
     */
    private int mInitialScheduledType;
    private ISmartSuspendManager mSmartSuspendmanagerService = null;
    private UsagePeriod[] mPreviousUsagePeriod = new UsagePeriod[0];
    private MetricsManager mMetricsManagerInstance;

    // SmartSuspend Mode event listener.
    private Preference.OnPreferenceChangeListener mSmartSuspendModeListener =
            new Preference.OnPreferenceChangeListener() {

        // Runs before the switch stores its new value. The stored smartsuspend_state is read as
        // the old value and inverted. Returning false when the service is missing rejects the
        // change.
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            LogUtils.logd(TAG, " Inside mSmartSuspendModeListener");

            // Ensure that the service is valid.
            if (mSmartSuspendmanagerService == null) {
                LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager "
                    + "is null. So returning");
                return false;
            }

            // Get the status of Smart Suspend Mode from the SharedPreference.
            // Its inverse is used when enabling/disabling Smart Suspend Mode.
            boolean isSmartSuspendState = mPreferences.getBoolean(
                    getString(R.string.smartsuspend_state), true);

            // Get the status of Set Time in FUT from the SharedPreference .
            boolean isTimeValueSelected = mPreferences.getBoolean(
                    getString(R.string.timevalue_selected), false);
            SharedPreferences.Editor editor = mPreferences.edit();
            // The schedule switch is usable only while Smart Suspend will be on after this change.
            mSmartSuspendSchedule.setEnabled(!isSmartSuspendState);
            // Turning Smart Suspend off hides the fixed window row and puts the service back on
            // learned scheduling, stored as schedule_state true.
            if (isSmartSuspendState) {

                if (isTimeValueSelected) {
                    mSmartSuspendScheduleCategory.removePreference(mScheduleTime);
                }
                setScheduleType(isSmartSuspendState);
                editor.putBoolean(getString(R.string.schedule_state),
                        isSmartSuspendState);

            }
            editor.putBoolean(getString(R.string.smartsuspend_state),
                    !isSmartSuspendState);
            // Stored before the service call, so the preference file holds the new state even if
            // setEnabled throws.
            editor.apply();

            // Counted for every accepted toggle, before the service is called.
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendModeCount");

            // Elapsed nanoseconds are recorded under a success or a failure name, depending on
            // whether setEnabled throws.
            long startTime = System.nanoTime();

            try {
                LogUtils.logd(TAG, " Inside mSmartSuspendModeListener ");
                mSmartSuspendmanagerService.setEnabled(!isSmartSuspendState);

                long smartSuspendModeTimeInterval = System.nanoTime() - startTime;

                mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                    "SmartSuspendModeTimeTaken", smartSuspendModeTimeInterval);
            }
            catch (RemoteException e) {
                LogUtils.loge(TAG, " Inside mSmartSuspendModeListener Remote Exception Received "
                    + "while enabling Smart Suspend", e);

                mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                    "SmartSuspendApiFailureCount");

                long smartSuspendModeTimeInterval = System.nanoTime() - startTime;

                mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                    "SmartSuspendModeTimeTakenFailure", smartSuspendModeTimeInterval);
            }
            // Returns true even after a RemoteException, so the switch moves whether or not the
            // service call went through.
            return true;
        }
    };

    // Smart Suspend Schedule event listener.
    private Preference.OnPreferenceChangeListener mSmartSuspendScheduleListener =
            new Preference.OnPreferenceChangeListener() {

        // Reads the old schedule_state (true means learned), the stored window and the repeat
        // label, then picks one of three cases. When the old mode is fixed and no window was ever
        // chosen, nothing is changed.
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            LogUtils.logd(TAG, " Inside mSmartSuspendScheduleListener");

            // Get the status of SmartSuspend Schedule from the SharedPreference.
            boolean isScheduleState = mPreferences.getBoolean(
                    getString(R.string.schedule_state), true);

            // Get the status of Set Time in FUT from the SharedPreference .
            boolean isTimeValueSelected = mPreferences.getBoolean(
                    getString(R.string.timevalue_selected), false);
            mFromTimeAsInt = mPreferences.getInt(getString(R.string.preference_from),
                    DEFAULT_SCHEDULER_START_MINUTES);
            mToTimeAsInt = mPreferences.getInt(getString(R.string.preference_to),
                    DEFAULT_SCHEDULER_END_MINUTES);
            mRepeatValue = mPreferences.getString(getString(R.string.preference_repeat),
                    getString(R.string.everyday));
            // Refreshed here because the learned-to-fixed branch below sends periods built from
            // mStartDay, mValLength and mMinutesLength.
            setStartDayAndLength();
            mMinutesLength = getMinuteslength();
            // When a window exists, its row is enabled only if the old mode was learned, that is,
            // when switching to fixed.
            if (isTimeValueSelected) {
                mScheduleTime.setEnabled(isScheduleState);
            }
            SharedPreferences.Editor editor = mPreferences.edit();

            // If Scheduling is Disabled and Set Time in FUT has been selected.
            if (!isScheduleState && isTimeValueSelected) {
                LogUtils.logd(TAG, " Inside mSmartSuspendScheduleListener Setting the value"
                    + " of selected schedule to zero.");

                // The old state is false here, so this sends LEARN and stores schedule_state true.
                setScheduleType(!isScheduleState);

                editor.putBoolean(getString(R.string.schedule_state),
                        !isScheduleState);
                editor.apply();
                mSmartSuspendScheduleCategory.removePreference(mScheduleTime);
            }
            // If Scheduling is Enabled and Set Time in FUT has not been selected.
            else if (isScheduleState && !isTimeValueSelected) {
                showScheduleFragment(DEFAULT_SCHEDULER_START_MINUTES,
                    DEFAULT_SCHEDULER_END_MINUTES);
            }
            // If Scheduling is Enabled and Set Time in FUT has been selected.
            else if (isScheduleState && isTimeValueSelected) {
                // The old state is true here, so this sends FIXED and stores schedule_state false.
                setScheduleType(!isScheduleState);
                editor.putBoolean(getString(R.string.schedule_state),
                        !isScheduleState);
                editor.apply();
                // This resends the saved period for the repeat days, a whole day when the times
                // are equal, without first resetting the other days to active.
                if (mFromTimeAsInt == mToTimeAsInt) {
                    setUsagePeriodFor24Hours();
                }
                else {
                    setUsagePeriodForSelectedPeriod();
                }
                mRepeatValue = mPreferences.getString(getString(R.string.preference_repeat),
                        getString(R.string.everyday));
                mSmartSuspendScheduleCategory.addPreference(mScheduleTime);
                mScheduleTime.setTitle(getResources().getString(R.string.schedule_title_format,
                        getString(R.string.schedule_title)));
                mScheduleTime.setSummary(getResources().getString(R.string.schedule_time_format,
                        getScheduleTime(true), getScheduleTime(false), mRepeatValue));
            }

            return true;
        }
    };

    // Fixed Schedule Time event listener.
    private Preference.OnPreferenceClickListener mScheduleTimeListener =
            new Preference.OnPreferenceClickListener() {

        // Opens the picker prefilled with the stored window, or with 22:00 to 08:00 when none is
        // stored.
        public boolean onPreferenceClick(Preference preference) {
            LogUtils.logd(TAG, " Inside mScheduleTimeListener");
            mFromTimeAsInt = mPreferences.getInt(getString(R.string.preference_from),
                    DEFAULT_SCHEDULER_START_MINUTES);
            mToTimeAsInt = mPreferences.getInt(getString(R.string.preference_to),
                    DEFAULT_SCHEDULER_END_MINUTES);
            showScheduleFragment(mFromTimeAsInt, mToTimeAsInt);
            return true;
        }
    };

    // Display settings event listener.
    private Preference.OnPreferenceClickListener mDisplaySettingsListener =
            new Preference.OnPreferenceClickListener() {

        // Opens the platform display settings in a new task. A missing activity is only logged,
        // and the click still counts as handled.
        public boolean onPreferenceClick(Preference preference) {
            LogUtils.logd(TAG, " Inside mDisplaySettingsListener");
            Intent brightnessIntent = new Intent("android.settings.DISPLAY_SETTINGS");
            brightnessIntent.setPackage(KEY_SETTINGS_PACKAGE);
            brightnessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            brightnessIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(brightnessIntent);
            } catch(ActivityNotFoundException e) {
               LogUtils.loge(TAG, "Display Settings Activity Not found", e);
            }

            return true;
        }
    };

    // Wireless settings event listener.
    private Preference.OnPreferenceClickListener mWirelessSettingsListener =
            new Preference.OnPreferenceClickListener() {

        // Same as the display row, but for the wireless settings screen.
        public boolean onPreferenceClick(Preference preference) {
            LogUtils.logd(TAG, " Inside mWirelessSettingsListener");
            Intent wirelessIntent = new Intent("android.settings.WIRELESS_SETTINGS");
            wirelessIntent.setPackage(KEY_SETTINGS_PACKAGE);
            wirelessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wirelessIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(wirelessIntent);
            } catch(ActivityNotFoundException e) {
               LogUtils.loge(TAG, "Wireless Settings Activity Not found", e);
            }

            return true;
        }
    };

    /**
     * Puts the handler into a static field of WiFiSuspendSchedulerFragment, so the picker calls
     * back into this instance; onCreate installs it each time the fragment is created.
     */
    private void setTimeButtonClicked() {
        // Handles the Set Time button of the schedule screen.

        WiFiSuspendSchedulerFragment.scheduleListener = new View.OnClickListener() {
            // The order matters. The mode and flag are stored first, then the window is read back
            // from mPreferences. Every day is then reset to active, and only after that are the
            // suspend periods sent, so days left out of the new repeat choice stay active.
            public void onClick(View v) {
                LogUtils.logd(TAG, " Inside scheduleListener");

                // Get the status of SmartSuspend Schedule from the SharedPreference.
                boolean isScheduleState = mPreferences.getBoolean(
                        getString(R.string.schedule_state), true);

                // Get the status of the Set Time in Future from the SharedPreference.
                boolean isTimeValueSelected = mPreferences.getBoolean(
                        getString(R.string.timevalue_selected), false);
                LogUtils.logd(TAG, " Inside scheduleListener isScheduleState:- "
                    + " isTimeValueSelected:- " + isScheduleState + " " + isTimeValueSelected);
                SharedPreferences.Editor editor = mPreferences.edit();
                // If Scheduling is Enabled and Set Time in FUT has not been selected.
                if (isScheduleState && !isTimeValueSelected) {
                    setScheduleType(!isScheduleState);
                    editor.putBoolean(getString(R.string.schedule_state), !isScheduleState);
                }
                // Marks that a window exists; the other handlers use this flag to decide whether
                // to show or hide the row.
                editor.putBoolean(getString(R.string.timevalue_selected), true);
                editor.apply();

                mFromTimeAsInt = mPreferences.getInt(getString(R.string.preference_from),
                        DEFAULT_SCHEDULER_START_MINUTES);
                mToTimeAsInt = mPreferences.getInt(getString(R.string.preference_to),
                        DEFAULT_SCHEDULER_END_MINUTES);
                mRepeatValue = mPreferences.getString(getString(R.string.preference_repeat),
                        getString(R.string.everyday));

                // Example: from 1320 and to 480 with the weekdays label gives days 1 to 5, each
                // with 600 suspend minutes starting at 1320.
                setStartDayAndLength();
                mMinutesLength = getMinuteslength();

                resetUsagePeriod();

                // Equal start and end mean a whole day, because getMinuteslength would return 0
                // for them.
                if (mFromTimeAsInt == mToTimeAsInt) {
                    setUsagePeriodFor24Hours();
                }
                else {
                    setUsagePeriodForSelectedPeriod();
                }

                addScheduledPreference();
            }
        };
    }

    /**
     * Installs the picker's Cancel handler. It acts only when no window was ever chosen, undoing
     * the learned-to-fixed switch started from the schedule switch.
     */
    private void setCancelButtonClicked() {
        WiFiSuspendSchedulerFragment.cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                LogUtils.logd(TAG, " Inside cancelListener");
                boolean isTimeValueSelected = mPreferences.getBoolean(
                        getString(R.string.timevalue_selected), false);
                LogUtils.logd(TAG, " Inside cancelListener:- " + isTimeValueSelected);

                if (!isTimeValueSelected) {
                    // isTimeValueSelected is false here, so setScheduleType receives true and the
                    // service returns to learned scheduling.
                    resetSchedulePreference();
                    setScheduleType(!isTimeValueSelected);
                }
            }
        };
    }

    /**
     * Stores the times through the picker's static setters before asking the host activity to show
     * it; with no callback, the setters still run but nothing opens.
     */
    private void showScheduleFragment(int fromTime, int toTime) {
        LogUtils.logd(TAG, " Inside showScheduleFragment");

        WiFiSuspendSchedulerFragment.setStartTimeAsInt(fromTime);
        WiFiSuspendSchedulerFragment.setEndTimeAsInt(toTime);

        if(activityCallback != null) {
            activityCallback.showWiFiScheduleFragment();
        }
    }

    /**
     * Looks up each preference by key and attaches its listener, gets the service from
     * ServiceManager and opens the private preference file. The listeners and onStart read
     * mPreferences only after this method has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, " Inside onCreate");

        mMetricsManagerInstance = new MetricsManager(getActivity().getApplicationContext());
        mRepeatValue = getString(R.string.everyday);
        addPreferencesFromResource(R.xml.fire_power_settings);
        mSmartSuspendMode = (SmartSuspendPreference) findPreference(KEY_SMART_SUSPEND_MODE);
        mSmartSuspendMode.setOnPreferenceChangeListener(mSmartSuspendModeListener);
        mSmartSuspendSchedule = (SchedulePreference) findPreference(KEY_SMART_SUSPEND_SCHEDULE);
        mSmartSuspendSchedule.setOnPreferenceChangeListener(mSmartSuspendScheduleListener);
        mDisplaySettings = (RightCaretPreference) findPreference(KEY_DISPLAY_SETTINGS);
        mDisplaySettings.setOnPreferenceClickListener(mDisplaySettingsListener);
        // Without a light sensor, the display row uses a summary that leaves out automatic
        // brightness.
        if(!isAutoBrightnessAvailable()) {
            mDisplaySettings.setSummary(getString(R.string.display_category_summary_no_auto));
        }
        mWirelessSettings = (RightCaretPreference) findPreference(KEY_WIRELESS_SETTINGS);
        mWirelessSettings.setOnPreferenceClickListener(mWirelessSettingsListener);
        mScheduleTime = (RightCaretPreference) findPreference(KEY_DYNAMIC_PREFERENCE);
        mScheduleTime.setOnPreferenceClickListener(mScheduleTimeListener);
        IBinder bindObj = ServiceManager.getService(
                getString(R.string.smartsuspend_service));
        // asInterface on a null binder gives null, and every method here that calls the service
        // checks for that first.
        mSmartSuspendmanagerService = ISmartSuspendManager.Stub.asInterface(bindObj);
        mPreferences = getActivity().getSharedPreferences(
                getString(R.string.activity_name), Context.MODE_PRIVATE);
        mSmartSuspendScheduleCategory = (PreferenceCategory)
                findPreference(KEY_PARENT_FRAGMENT_CATEGORY);
        setTimeButtonClicked();
        setCancelButtonClicked();

    }

    /**
     * Rereads the service state on every start before setting the Smart Suspend switch. If the
     * service is missing, the switch shows the field's last value, which is true at first.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logd(TAG, "Inside onStart");
        getActivity().getWindow().getDecorView().sendAccessibilityEvent(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        initialiseFirePower();

        mSmartSuspendMode.setChecked(mSmartSuspendState);

    }

    /**
     * A host that does not implement PowerManagementFragmentListener is logged and leaves
     * activityCallback null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (PowerManagementFragmentListener) activity;
        } catch (ClassCastException e) {
            LogUtils.loge(TAG, " Activity doesnot match");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.logd(TAG, " Inside onActivityCreated ");
        getActivity().setTitle(getString(R.string.app_name));
    }

    /**
     * Formats the stored start or end minute in the user's 12 or 24 hour style; only the hour and
     * minute of the Date matter. Example: 1320 gives hour 22, minute 0, shown as 22:00 or in a
     * 10:00 PM style.
     */
    private String getScheduleTime(boolean isStart) {
        LogUtils.logd(TAG, " Inside getScheduleTime");
        int timeVal;
        if (isStart) {
            timeVal = mPreferences.getInt(getString(R.string.preference_from),
                DEFAULT_SCHEDULER_START_MINUTES);
        }
        else {
            timeVal = mPreferences.getInt(getString(R.string.preference_to),
                DEFAULT_SCHEDULER_END_MINUTES);
        }

        Date uDate = new Date(0, 0, 0, timeVal / MINUTES_IN_HOUR, timeVal % MINUTES_IN_HOUR);

        return DateFormat.getTimeFormat(getActivity()).format(uDate);
    }

    /**
     * Returns the suspend length from the stored start to the stored end, wrapping past midnight,
     * and also updates mFromTimeAsInt and mToTimeAsInt. The noon split comes down to two results:
     * an end at or after the start gives end minus start, and otherwise 1440 minus start plus end.
     * Examples: 1320 to 480 gives 600, 480 to 1320 gives 840, 600 to 300 gives 1140, and equal
     * times give 0.
     */
    private int getMinuteslength() {
        LogUtils.logd(TAG, " Inside getMinuteslength");
        int duration = 0;
        mFromTimeAsInt = mPreferences.getInt(getString(R.string.preference_from),
            DEFAULT_SCHEDULER_START_MINUTES);
        mToTimeAsInt = mPreferences.getInt(getString(R.string.preference_to),
            DEFAULT_SCHEDULER_END_MINUTES);

        if ((mFromTimeAsInt <= HALF_DAY_MINUTES && mToTimeAsInt <=  HALF_DAY_MINUTES)
                || (mFromTimeAsInt > HALF_DAY_MINUTES && mToTimeAsInt > HALF_DAY_MINUTES)) {
            if (mFromTimeAsInt <= mToTimeAsInt) {
                duration = mToTimeAsInt - mFromTimeAsInt;
            }
            else {
                duration = FULL_DAY_MINUTES - mFromTimeAsInt + mToTimeAsInt;
            }
        }
        else if (mFromTimeAsInt <= HALF_DAY_MINUTES && mToTimeAsInt > HALF_DAY_MINUTES) {
            duration = mToTimeAsInt - mFromTimeAsInt;
        }
        else if (mFromTimeAsInt > HALF_DAY_MINUTES && mToTimeAsInt <=  HALF_DAY_MINUTES) {
            duration = FULL_DAY_MINUTES - mFromTimeAsInt + mToTimeAsInt;
        }

        return duration;
    }

    /**
     * Reads the enabled state, schedule type and all usage periods from the service, rebuilds the
     * window and repeat label from them, writes the results to mPreferences and updates the rows.
     * It returns before touching anything if the service is missing, and each failed read keeps
     * the field's previous value.
     */
    private void initialiseFirePower() {
        LogUtils.logd(TAG, "Inside initialiseFirePower");

        boolean actualScheduleType;
        // Ensure that the service is valid.
        if (mSmartSuspendmanagerService == null) {
            LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager "
                + "is null. So returning");
            return;
        }

        try {
            mSmartSuspendState = mSmartSuspendmanagerService.getEnabled();
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, "Inside mSmartSuspendModeHandler Remote Exception Received "
                + "while getting Smart Suspend State", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");
        }

        try {
            mInitialScheduledType = mSmartSuspendmanagerService.getScheduleType();
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, "Inside mSmartSuspendModeHandler Remote Exception Received "
                + "while getting Schedule Type", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");
        }

        // Any type other than fixed is treated as learned.
        if (mInitialScheduledType == SCHEDULE_TYPE_FIXED) {
            actualScheduleType = false;
        }
        else {
            actualScheduleType = true;
        }

        // The service is set to fixed while the periods are read, then set back to fixed or
        // learned according to the type read above, so each start records two mode metrics.
        setScheduleType(false);
        try {
            mPreviousUsagePeriod = mSmartSuspendmanagerService.getAllPeriods();
            LogUtils.logd(TAG, "Inside getAllPeriods length "
                        + mPreviousUsagePeriod.length);
            for (int len = 0; len < mPreviousUsagePeriod.length; len++) {
                LogUtils.logd(TAG, "Inside initialiseFirePower getAllPeriods "
                    + "mPreviousUsagePeriod[inc].day "
                    + " mPreviousUsagePeriod[inc].min_offset "
                    + " mPreviousUsagePeriod[inc].length" + mPreviousUsagePeriod[len].day
                        + " " + mPreviousUsagePeriod[len].min_offset + " "
                        + mPreviousUsagePeriod[len].length + " "
                        + mPreviousUsagePeriod[len].type);
            }
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, "FirePowerSettings:- Inside mSmartSuspendModeHandler "
                + "Remote Exception Received while getting Usage Period Values", e);
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");
        }

        setScheduleType(actualScheduleType);

        // mPreviousUsagePeriod is only assigned when getAllPeriods succeeds; before that it is empty.
        int periodLength = mPreviousUsagePeriod.length;
        int duration = 0;

        // Any suspend period means a window was set before; the count also picks the repeat label.
        int suspendPeriodLength = countSuspendScheduleLength();
        LogUtils.logd(TAG, "suspendPeriodLength length " + suspendPeriodLength);
        if (suspendPeriodLength != 0) {
            mIsTimeValueSelected = true;
        }
        else {
            mIsTimeValueSelected = false;
        }
        // Example: 5 or 6 suspend periods give the weekdays label, and the window is read from day
        // 1.
        int startDay = setRepeatValue(suspendPeriodLength);

        // The window comes from the suspend period on startDay. If several match, the last one
        // wins; if none does, duration stays 0 and the end equals the start.
        for (int len = 0; len < periodLength; len++) {

            if (mPreviousUsagePeriod[len].type == PERIOD_SUSPEND
                    && mPreviousUsagePeriod[len].day == startDay) {
                mFromTimeAsInt = mPreviousUsagePeriod[len].min_offset;
                duration = mPreviousUsagePeriod[len].length;
            }
        }
        // Example: start 1320 with length 600 gives 1920, which wraps to 480.
        mToTimeAsInt = getToTimeInMinutes(mFromTimeAsInt, duration);

        // A whole-day window stored earlier overrides the values just derived.
        handle24HourTimePeriod();

        LogUtils.logd(TAG, "Inside getFromTimeInMinutes: getFromTimeInMinutes : "
            + mFromTimeAsInt + " " + mToTimeAsInt);

        // Learned mode hides the window row; fixed mode leaves it for the check below.
        if (mInitialScheduledType == SCHEDULE_TYPE_FIXED) {
            mScheduleState = false;
        }
        else {
            mScheduleState = true;
            mSmartSuspendScheduleCategory.removePreference(mScheduleTime);
        }
        setInitialValuesInSharedPreference();
        // The schedule switch follows the Smart Suspend state, as the mode listener does on each
        // toggle.
        mSmartSuspendSchedule.setEnabled(mSmartSuspendState);
        // The row is shown with its summary only when Smart Suspend is on, the mode is fixed and a
        // window exists.
        if (mSmartSuspendState && !mScheduleState && mIsTimeValueSelected) {
            addScheduledPreference();
        }
    }

    /**
     * Counts suspend entries among the periods last read from the service; the count is 0 when
     * none have been read.
     */
    int countSuspendScheduleLength() {
        LogUtils.logd(TAG, "Inside countSuspendScheduleLength ");
        int suspendPeriodLength = 0;

        for (int len = 0; len < mPreviousUsagePeriod.length; len++) {

            if (mPreviousUsagePeriod[len].type == PERIOD_SUSPEND) {
                suspendPeriodLength++;
            }
        }

        return suspendPeriodLength;
    }

    /**
     * Adds the length to the start and wraps by whole days into 0 to 1439 for non-negative inputs;
     * a length of 1440 returns the start itself.
     */
    private int getToTimeInMinutes(int startTime, int lengthMinutes) {
        LogUtils.logd(TAG, "Inside getToTimeInMinutes startTime lengthMinutes "
            + startTime + " " + lengthMinutes);

        int minutesToLength = startTime + lengthMinutes;

        while (minutesToLength >= FULL_DAY_MINUTES) {
            minutesToLength -= FULL_DAY_MINUTES;
        }
        LogUtils.logd(TAG, "Inside getToTimeInMinutes " + minutesToLength);
        return minutesToLength;
    }

    /**
     * Maps the repeat label to a first day and a day count: everyday gives days 0 to 6 and
     * weekdays gives days 1 to 5. A label that matches none keeps the previous values; these start
     * at 0, so no periods are written.
     */
    private void setStartDayAndLength() {
        LogUtils.logd(TAG, " Inside setStartDayAndLength");

        if (mRepeatValue.equals(getString(R.string.everyday))) {
            mStartDay = SUN;
            mValLength = EVERYDAY_VALUE;
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "RepeatValueEverydayCount");
        } else if (mRepeatValue.equals(getString(R.string.weekdays))) {
            mStartDay = MON;
            mValLength = WEEKDAY_VALUE;
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "RepeatValueWeekdayCount");
        } else if (mRepeatValue.equals(getString(R.string.weekends_only))) {
            mStartDay = SAT;
            mValLength = WEEKEND_VALUE;
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "RepeatValueWeekendCount");
        }
    }

    /**
     * Sends one suspend period of 1440 minutes for each repeat day, each starting at
     * mFromTimeAsInt. Each metric holds the time since the first call, not since the previous one.
     * A RemoteException stops the loop, so later days are not sent.
     */
    private void setUsagePeriodFor24Hours() {
        LogUtils.logd(TAG, " Inside setUsagePeriodFor24Hours");

        // Ensure that the service is valid.
        if (mSmartSuspendmanagerService == null) {
            LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager "
                + "is null. So returning");
            return;
        }

        long startTime = System.nanoTime();

        try {

            for (int inc = 0; inc < mValLength; inc++) {
                int actualDay = mStartDay + inc;
                UsagePeriod usageValue = new UsagePeriod(PERIOD_SUSPEND, actualDay,
                        mFromTimeAsInt, FULL_DAY_MINUTES);

                mSmartSuspendmanagerService.setPeriod(usageValue);

                long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;
                mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                    "SmartSuspendPeriodTimeTaken", smartSuspendPeriodTimeInterval);
            }
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, " Inside resetUsagePeriod Remote Exception Received "
                + "while getting Usage Period Values", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");

            long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;
            mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                "SmartSuspendPeriodTimeTakenFailure", smartSuspendPeriodTimeInterval);
        }
    }

    /**
     * Puts the window row back into the category and fills its summary from the stored start and
     * end and the current mRepeatValue.
     */
    private void addScheduledPreference() {
        LogUtils.logd(TAG, " Inside addPreference");
        mSmartSuspendScheduleCategory.addPreference(mScheduleTime);
        mScheduleTime.setTitle(getString(R.string.schedule_title_format,
                getString(R.string.schedule_title)));

        mScheduleTime.setSummary(getString(R.string.schedule_time_format,
                getScheduleTime(true), getScheduleTime(false), mRepeatValue));
    }

    /**
     * Called only from the Cancel handler: it stores learned mode as the schedule state, then
     * removes the schedule switch and adds it back to its category.
     */
    private void resetSchedulePreference() {
        LogUtils.logd(TAG, " Inside resetSchedulePreference");
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(getString(R.string.schedule_state), true);
        editor.apply();
        mSmartSuspendScheduleCategory.removePreference(mSmartSuspendSchedule);
        mSmartSuspendScheduleCategory.addPreference(mSmartSuspendSchedule);
    }

    /**
     * Marks all seven days, 0 to 6, as active from minute 0 for 10080 minutes, so the suspend
     * periods sent next start from an all-active week. A failure stops the loop at the failing
     * day.
     */
    private void resetUsagePeriod() {
        LogUtils.logd(TAG, " Inside resetUsagePeriod");

        // Ensure that the service is valid.
        if (mSmartSuspendmanagerService == null) {
            LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager"
                + " is null. So returning");
            return;
        }

        long startTime = System.nanoTime();

        try {
            for (int inc = SUN; inc < EVERYDAY_VALUE; inc++) {

                UsagePeriod usageValue = new UsagePeriod(PERIOD_ACTIVE,
                        inc, START_MINUTE, DEFAULT_TOTAL_MINUTES);
                mSmartSuspendmanagerService.setPeriod(usageValue);

                long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;
                mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                    "SmartSuspendPeriodTimeTaken", smartSuspendPeriodTimeInterval);
            }
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, " Inside resetUsagePeriod Remote Exception Received "
                + "while getting Usage Period Values", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");

            long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;
            mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                "SmartSuspendPeriodTimeTakenFailure", smartSuspendPeriodTimeInterval);
        }
    }

    /**
     * Sends one suspend period for each repeat day, using mMinutesLength. Callers must run
     * setStartDayAndLength and getMinuteslength first, as the Set Time handler and the schedule
     * switch do. Equal start and end give a length of 0, which is why those callers use
     * setUsagePeriodFor24Hours in that case.
     */
    private void setUsagePeriodForSelectedPeriod() {
        LogUtils.logd(TAG, " Inside setUsagePeriodForSelectedPeriod");

        // Ensure that the service is valid.
        if (mSmartSuspendmanagerService == null) {
            LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager "
                + "is null. So returning");
            return;
        }

        long startTime = System.nanoTime();

        try {

            for (int inc = 0; inc < mValLength; inc++) {
                int actualDay = mStartDay + inc;
                UsagePeriod usageValue = new UsagePeriod(PERIOD_SUSPEND,
                        actualDay, mFromTimeAsInt, mMinutesLength);
                mSmartSuspendmanagerService.setPeriod(usageValue);

                long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;

                mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                    "SmartSuspendPeriodTimeTaken", smartSuspendPeriodTimeInterval);

                LogUtils.logd(TAG, " Inside setUsagePeriod Usage Period Value Set actual_day"
                    + " mFromTimeAsInt mMinutesLength" + actualDay + "  "
                    + mFromTimeAsInt + "  " + mMinutesLength);
            }
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, " Inside setUsagePeriod Remote Exception Received "
                + "while setting Usage Period Value", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");

            long smartSuspendPeriodTimeInterval = System.nanoTime() - startTime;
            mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                "SmartSuspendPeriodTimeTakenFailure", smartSuspendPeriodTimeInterval);
        }
    }

    /**
     * Sends LEARN for true and FIXED for false, counts it as an automatic or manual choice and
     * times the call.
     */
    private void setScheduleType(boolean val) {
        LogUtils.logd(TAG, " Inside setScheduleType");

        // Ensure that the service is valid.
        if (mSmartSuspendmanagerService == null) {
            LogUtils.loge(TAG, " mSmartSuspendmanagerService fetched from SmartSuspendManager "
                + "is null. So returning");
            return;
        }

        if (val) {
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendAutomaticCount");
        } else {
            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendManualCount");
        }

        long startTime = System.nanoTime();

        try {
            mSmartSuspendmanagerService.setScheduleType(
                val ? SCHEDULE_TYPE_LEARN : SCHEDULE_TYPE_FIXED);

            long smartSuspendTypeTimeInterval = System.nanoTime() - startTime;
            mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                "SmartSuspendTypeTimeTaken", smartSuspendTypeTimeInterval);
        }
        catch (RemoteException e) {
            LogUtils.loge(TAG, " Inside mSmartSuspendModeListener Remote Exception Received "
                + "while setting Schedule Type", e);

            mMetricsManagerInstance.recordCounterMetric("PowerManagementFragment",
                "SmartSuspendApiFailureCount");

            long smartSuspendTypeTimeInterval = System.nanoTime() - startTime;
            mMetricsManagerInstance.recordDiscreteValueMetric("PowerManagementFragment",
                "SmartSuspendTypeTimeTakenFailure", smartSuspendTypeTimeInterval);
        }
    }

    /**
     * Chooses the repeat label from the number of suspend periods, accepting one extra period for
     * each choice. It returns the day whose period holds the window: 1 for everyday and weekdays,
     * 0 for weekends. Any other count, including 0, leaves mRepeatValue unchanged and returns 0.
     */
    private int setRepeatValue(int suspendPeriodLength) {
        LogUtils.logd(TAG, " Inside setRepeatValue");
        int startDay = SUN;
        if (suspendPeriodLength == EVERYDAY_VALUE || suspendPeriodLength == EVERYDAY_VALUE + 1) {
            mRepeatValue = getString(R.string.everyday);
            startDay = MON;
        }
        else if (suspendPeriodLength == WEEKDAY_VALUE || suspendPeriodLength == WEEKDAY_VALUE + 1) {
            mRepeatValue = getString(R.string.weekdays);
            startDay = MON;
        }
        else if (suspendPeriodLength == WEEKEND_VALUE || suspendPeriodLength == WEEKEND_VALUE + 1) {
            mRepeatValue = getString(R.string.weekends_only);
            startDay = SUN;
        }
        return startDay;
    }

    /**
     * Only when the preference file records a chosen window with equal start and end are the
     * derived start, end, repeat label and selection flag replaced by the stored ones; otherwise
     * the derived values stand.
     */
    private void handle24HourTimePeriod() {
        LogUtils.logd(TAG, " Inside handle24HourTimePeriod");
        int fromTimeSharedPreference = mPreferences.getInt(
                getString(R.string.preference_from), DEFAULT_SCHEDULER_START_MINUTES);
        int toTimeSharedPreference = mPreferences.getInt(
                getString(R.string.preference_to), DEFAULT_SCHEDULER_END_MINUTES);
        String repeatValSharedPreference = mPreferences.getString(
                getString(R.string.preference_repeat), getString(R.string.everyday));
        boolean isTimeValueSelectedSharedPreference = mPreferences.getBoolean(
                getString(R.string.timevalue_selected), false);

        if (isTimeValueSelectedSharedPreference && fromTimeSharedPreference == toTimeSharedPreference) {
            mIsTimeValueSelected = isTimeValueSelectedSharedPreference;
            mFromTimeAsInt = fromTimeSharedPreference;
            mToTimeAsInt = toTimeSharedPreference;
            mRepeatValue = repeatValSharedPreference;
        }
    }

    /**
     * Writes all six mirrored keys together with apply, which saves to disk in the background
     * while later reads through mPreferences see the new values at once.
     */
    private void setInitialValuesInSharedPreference() {
        LogUtils.logd(TAG, " Inside setInitialValuesInSharedPreference");
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(getString(R.string.smartsuspend_state),
                mSmartSuspendState);
        editor.putBoolean(getString(R.string.schedule_state),
                mScheduleState);
        editor.putBoolean(getString(R.string.timevalue_selected),
                mIsTimeValueSelected);
        editor.putInt(getString(R.string.preference_from),
                mFromTimeAsInt);
        editor.putInt(getString(R.string.preference_to),
                mToTimeAsInt);
        editor.putString(getString(R.string.preference_repeat),
                mRepeatValue);
        editor.apply();
    }

    /**
     * True only when the device reports a light sensor; a null package manager counts as no
     * sensor.
     */
    public boolean isAutoBrightnessAvailable() {
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager == null) return false;
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
    }
}

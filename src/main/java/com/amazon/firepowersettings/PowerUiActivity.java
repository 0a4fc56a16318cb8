/*
 * Shows the power management fragment on creation and swaps to the Wi-Fi schedule fragment when
 * that fragment's listener asks. Each swap is timed with System.nanoTime, and the elapsed
 * nanoseconds go through a MetricsManager built in onCreate, which must run before
 * showWiFiScheduleFragment uses it.
 */
package com.amazon.firepowersettings;

import android.os.Bundle;

/**
 * Activity hosting the power management fragments; it records
 * how long each fragment transaction takes to be committed.
 */

public class PowerUiActivity extends PowerBaseActivity implements PowerManagementFragment.PowerManagementFragmentListener {

    private static final String TAG = LogUtils.getTag(PowerUiActivity.class);

    private MetricsManager mMetricsManagerInstance = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, " Inside onCreate : -Starting the fragment.");

        mMetricsManagerInstance = new MetricsManager(this.getApplicationContext());

        // commit() only schedules the transaction, so this span covers building and queueing it,
        // not drawing the fragment.
        long beforeTime = System.nanoTime();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PowerManagementFragment()).commit();
        long afterTime = System.nanoTime();

        // Elapsed nanoseconds are sent as a double, so 1.2 ms is recorded as 1200000.
        mMetricsManagerInstance.recordDiscreteValueMetric("PowerUiActivity", "PowerManagementUiDisplay", afterTime - beforeTime);

        mMetricsManagerInstance.recordCounterMetric("PowerUiActivity", "PowerManagementScreenCount");
    }

    /**
     * This function will switch the fragment to
     * WifiSchedulefragment
     */
    @Override
    public void showWiFiScheduleFragment() {
        LogUtils.logd(TAG, " Inside showWiFiScheduleFragment : -Starting the WifiSchedulefragment.");

        long beforeTime = System.nanoTime();

        // It is added to the back stack so the base activity's up navigation pops back here. The
        // first fragment is not added, so up from it opens system Settings.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new WiFiSuspendSchedulerFragment()).
                addToBackStack(null).commit();

        long afterTime = System.nanoTime();
        mMetricsManagerInstance.recordDiscreteValueMetric("PowerUiActivity", "ScheduleManagementUiDisplay", afterTime - beforeTime);
    }
}

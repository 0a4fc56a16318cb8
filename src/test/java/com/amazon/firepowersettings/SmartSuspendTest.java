/*
 * Starts the screen against a service preloaded with an enabled flag, a schedule type and per-day
 * periods. It checks how the screen restores from that state and how the switch and the schedule
 * row change it. It also checks that the screen still opens when the service is unavailable or
 * fails.
 */
package com.amazon.firepowersettings;

import static com.amazon.firepowersettings.PowerUiStart.clickPreference;
import static com.amazon.firepowersettings.PowerUiStart.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;
import com.amazon.android.service.smartsuspend.UsagePeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SmartSuspendTest {

    private final SmartSuspendManagerService service = new SmartSuspendManagerService();

    /**
     * Each period suspends from 1380 (23:00) for 480 minutes (to 7:00); the service takes days
     * modulo 7, so firstDay 6 with 2 days covers days 6 and 0.
     */
    private void holdFixedSchedule(int firstDay, int days) {
        service.setScheduleType(0);
        for (int day = firstDay; day < firstDay + days; day++) {
            service.setPeriod(new UsagePeriod(0, day, 1380, 480));
        }
    }

    private Activity start() {
        PowerUiStart.registerService(service);
        return Robolectric.buildActivity(PowerUiActivity.class).setup().get();
    }

    @Test
    public void smartSuspendOffReturnsScheduleToAutoAndOnEnablesIt() throws Exception {
        holdFixedSchedule(1, 5);
        Activity activity = start();
        assertTrue(describe(activity).contains("Schedule\nManual\nSuspend time\n"));

        clickPreference(activity, "suspend_mode");
        assertFalse(service.getEnabled());
        assertEquals(1, service.getScheduleType());
        // The read defaults to true, so getting false proves a false value was written.
        assertFalse(activity.getSharedPreferences("PowerUiActivity", Context.MODE_PRIVATE)
                .getBoolean("smartsuspend_state", true));
        assertTrue(describe(activity).contains(
                "[switch off]\nSchedule (disabled)\nAuto (disabled)\nDisplay\n"));

        clickPreference(activity, "suspend_mode");
        assertTrue(service.getEnabled());
        assertTrue(describe(activity).contains("[switch on]\nSchedule\nAuto\nDisplay\n"));
    }

    @Test
    public void withoutServiceScreenOpensAndSwitchRefusesChange() {
        // With the service marked unavailable, the click changes nothing and the switch stays on.
        ShadowServiceManager.setServiceAvailability("smartsuspend", false);
        Activity activity = Robolectric.buildActivity(PowerUiActivity.class).setup().get();
        clickPreference(activity, "suspend_mode");
        assertTrue(describe(activity).contains("[switch on]\nSchedule\nAuto\n"));
    }

    @Test
    public void manualAndAutoSwitchOnceTimeIsSet() throws Exception {
        holdFixedSchedule(1, 5);
        Activity activity = start();

        clickPreference(activity, "suspend_schedule");
        // From a fixed schedule, a click on the schedule row switches to Auto.
        assertEquals(1, service.getScheduleType());
        assertTrue(describe(activity).contains("Schedule\nAuto\nDisplay\n"));

        for (int day = 0; day < 7; day++) {
            // Overwrites every day with a whole-week type 1 period, so the fixed times sent on the
            // next click cannot come from the service's periods.
            service.setPeriod(new UsagePeriod(1, day, 0, 10080));
        }
        clickPreference(activity, "suspend_schedule");
        assertEquals(0, service.getScheduleType());
        UsagePeriod[] periods = service.getAllPeriods();
        // Days 1 to 5 get back 23:00 for 480 minutes, the schedule the activity read at start.
        for (int day = 1; day <= 5; day++) {
            assertEquals(0, periods[day].type);
            assertEquals(1380, periods[day].min_offset);
            assertEquals(480, periods[day].length);
        }
        assertTrue(describe(activity).contains(
                "Schedule\nManual\nSuspend time\n11:00 PM - 7:00 AM, Weekdays\nDisplay\n"));
        assertEquals("Schedule, Manual", PowerUiStart.titleDescription(activity, "suspend_schedule"));

        for (int day = 1; day <= 5; day++) {
            // A length of 1440 is a whole day; after a restart, two clicks go to Auto and back to
            // Manual, resending it unchanged, and the summary shows equal start and end times.
            service.setPeriod(new UsagePeriod(0, day, 1380, 1440));
        }
        activity = start();
        clickPreference(activity, "suspend_schedule");
        clickPreference(activity, "suspend_schedule");
        assertEquals(1440, service.getAllPeriods()[1].length);
        assertTrue(describe(activity).contains("11:00 PM - 11:00 PM, Weekdays\n"));
    }

    @Test
    public void restoresFixedScheduleFromServicePeriods() {
        holdFixedSchedule(1, 5);
        assertTrue(describe(start()).contains(
                "[switch on]\nSchedule\nManual\nSuspend time\n11:00 PM - 7:00 AM, Weekdays\nDisplay\n"));
    }

    @Test
    public void restoreReadsRepeatFromCountOfSuspendDays() {
        holdFixedSchedule(6, 2);
        assertTrue(describe(start()).contains("11:00 PM - 7:00 AM, Weekends only\n"));
        // Covers all seven days, overwriting the two already held.
        holdFixedSchedule(0, 7);
        assertTrue(describe(start()).contains("11:00 PM - 7:00 AM, Everyday\n"));
    }

    @Test
    public void restoresLearnTypeAndDisabledService() throws Exception {
        holdFixedSchedule(1, 5);
        // Type 1 wins over the held periods: the screen shows Auto even though fixed periods
        // exist.
        service.setScheduleType(1);
        assertTrue(describe(start()).contains("[switch on]\nSchedule\nAuto\nDisplay\n"));

        service.setEnabled(false);
        assertTrue(describe(start()).contains("[switch off]\nSchedule (disabled)\nAuto (disabled)\n"));
    }

    @Test
    public void screenOpensWhenServiceFailsToGivePeriods() {
        // A service whose period query throws; the screen still builds and falls back to Auto.
        PowerUiStart.registerService(new SmartSuspendManagerService() {
            @Override
            public UsagePeriod[] getAllPeriods() throws RemoteException {
                throw new RemoteException();
            }
        });
        Activity activity = Robolectric.buildActivity(PowerUiActivity.class).setup().get();
        assertTrue(describe(activity).contains("[switch on]\nSchedule\nAuto\nDisplay\n"));
    }
}

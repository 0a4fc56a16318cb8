/*
 * Drives the schedule screen as a user would: it sets both time pickers and the repeat list, then
 * presses Set or Cancel. It checks the times saved in preferences as minutes after midnight and
 * the type and per-day periods sent to the service. It also checks the summary rows on the main
 * screen and what the screen shows when reopened.
 */
package com.amazon.firepowersettings;

import static com.amazon.firepowersettings.PowerUiStart.clickPreference;
import static com.amazon.firepowersettings.PowerUiStart.describe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;
import com.amazon.android.service.smartsuspend.UsagePeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {

    /**
     * Kept per test so assertions can read back what the activity sent.
     */
    private final SmartSuspendManagerService service = new SmartSuspendManagerService();
    private Activity activity;

    @Before
    public void start() {
        PowerUiStart.registerService(service);
        activity = Robolectric.buildActivity(PowerUiActivity.class).setup().get();
    }

    private TimePicker picker(int id) {
        return activity.findViewById(id);
    }

    private static NumberPicker minutePicker(TimePicker picker) {
        // The minute spinner inside a TimePicker has no public accessor, so it is found by the
        // platform's internal id "minute".
        return picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
    }

    /** Sets a picker's hour and quarter-hour index, as the user does on its spinners. */
    private void pick(int id, int hour, int quarter) {
        picker(id).setHour(hour);
        // Setting the spinner's value directly means index 2 for half past, not 30.
        minutePicker(picker(id)).setValue(quarter);
    }

    private String shownTime(int id) {
        return picker(id).getHour() + ":" + minutePicker(picker(id)).getValue();
    }

    private ListView repeatList() {
        return activity.findViewById(R.id.listview);
    }

    private void chooseRepeat(int position) {
        ListView list = repeatList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("PowerUiActivity", Context.MODE_PRIVATE);
    }

    private void setTime(int fromHour, int fromQuarter, int toHour, int toQuarter, int repeat) {
        pick(R.id.from_time, fromHour, fromQuarter);
        pick(R.id.to_time, toHour, toQuarter);
        chooseRepeat(repeat);
        press(R.id.schedule_time);
    }

    @Test
    public void manualWithNoTimeSetOpensScheduleScreenWithDefaults() {
        clickPreference(activity, "suspend_schedule");

        assertTrue(describe(activity).startsWith("Up\nSchedule\n"));
        // With nothing saved yet, the defaults are 22:00 to 8:00 with repeat row 0 checked.
        assertEquals("22:0", shownTime(R.id.from_time));
        assertEquals("8:0", shownTime(R.id.to_time));
        assertEquals(0, repeatList().getCheckedItemPosition());
    }

    @Test
    public void setTimeStoresTimesAndSendsSuspendPeriodsPerRepeatDay() throws Exception {
        clickPreference(activity, "suspend_schedule");
        // Hour 23 plus quarter 1 is 23:15, saved as 23 * 60 + 15 = 1395; hour 6 plus quarter 3 is
        // 6:45, saved as 405; repeat row 1 is Weekdays.
        setTime(23, 1, 6, 3, 1);

        assertEquals(1395, preferences().getInt("preference_from", 0));
        assertEquals(405, preferences().getInt("preference_to", 0));
        assertEquals("Weekdays", preferences().getString("preference_repeat", null));
        // Type 0 is the fixed schedule, while 1 is the learn type shown as Auto.
        assertEquals(0, service.getScheduleType());
        UsagePeriod[] periods = service.getAllPeriods();
        for (int day = 0; day < 7; day++) {
            boolean weekday = day >= 1 && day <= 5;
            // Days 1 to 5 get type 0 periods starting at 1395 and lasting 1440 - 1395 + 405 = 450
            // minutes across midnight; days 0 and 6 get type 1 periods covering the whole week, 7
            // * 1440 = 10080 minutes.
            assertEquals(weekday ? 0 : 1, periods[day].type);
            assertEquals(weekday ? 1395 : 0, periods[day].min_offset);
            assertEquals(weekday ? 450 : 10080, periods[day].length);
        }
        assertTrue(describe(activity).contains(
                "Schedule\nManual\nSuspend time\n11:15 PM - 6:45 AM, Weekdays\nDisplay\n"));
    }

    @Test
    public void suspendLengthWrapsPastMidnightAndEqualTimesMeanWholeDay() throws Exception {
        // Each row is from hour, to hour and expected length; when the end is not after the start
        // the length wraps past midnight, e.g. 23 to 22 gives (22 - 23) * 60 + 1440 = 1380, and
        // equal hours give a full 1440.
        int[][] fromToLength = {
                {22, 8, 600}, {8, 22, 840}, {1, 3, 120}, {23, 22, 1380}, {3, 1, 1320}, {14, 14, 1440}};
        clickPreference(activity, "suspend_schedule");
        for (int[] row : fromToLength) {
            setTime(row[0], 0, row[1], 0, 0);
            // Repeat row 0 suspends day 0 as well, so the first period carries the length.
            assertEquals(row[2], service.getAllPeriods()[0].length);
            // Reopens the schedule screen through the fixed time row, ready for the next row's
            // Set.
            clickPreference(activity, "smart_suspend_time");
        }
    }

    @Test
    public void cancelWithNoTimeSetReturnsToAutoAndLaterKeepsFixedSchedule() throws Exception {
        clickPreference(activity, "suspend_schedule");
        // Cancel before any time is saved drops back to the learn type.
        press(R.id.cancel);
        assertEquals(1, service.getScheduleType());
        assertTrue(describe(activity).contains("Schedule\nAuto\nDisplay\n"));

        clickPreference(activity, "suspend_schedule");
        setTime(23, 0, 7, 0, 2);
        clickPreference(activity, "smart_suspend_time");
        // An edit cancelled after a schedule is saved is discarded: the 1:00 pick is not applied
        // and the type stays fixed.
        pick(R.id.from_time, 1, 0);
        press(R.id.cancel);
        assertEquals(0, service.getScheduleType());
        assertTrue(describe(activity).contains("Manual\nSuspend time\n11:00 PM - 7:00 AM, Weekends only\n"));
    }

    @Test
    public void fixedTimeRowOpensScheduleScreenWithSavedChoices() {
        clickPreference(activity, "suspend_schedule");
        setTime(23, 1, 6, 3, 1);
        clickPreference(activity, "smart_suspend_time");

        assertEquals("23:1", shownTime(R.id.from_time));
        assertEquals("6:3", shownTime(R.id.to_time));
        assertEquals(1, repeatList().getCheckedItemPosition());
    }

    @Test
    public void minutePickersStepInQuarterHoursAndRoundStoredMinutesDown() {
        clickPreference(activity, "suspend_schedule");
        NumberPicker minutes = minutePicker(picker(R.id.from_time));
        assertArrayEquals(new String[] {"00", "15", "30", "45"}, minutes.getDisplayedValues());
        assertEquals(3, minutes.getMaxValue());

        // 22:45 saves as 1365 and 8:30 as 510.
        setTime(22, 3, 8, 2, 0);
        assertEquals(1365, preferences().getInt("preference_from", 0));
        assertEquals(510, preferences().getInt("preference_to", 0));

        // 1370 is 22:50, off the quarter grid; reopening shows index 3 because 50 / 15 rounds down
        // to 3.
        preferences().edit().putInt("preference_from", 1370).apply();
        clickPreference(activity, "smart_suspend_time");
        assertEquals("22:3", shownTime(R.id.from_time));
    }
}

/*
 * Starts the power settings screen against a freshly registered smart suspend service and checks
 * the rows it shows, using the text dump. Robolectric's record of started intents shows which
 * system settings screens the rows open. It also checks that Up first pops the schedule screen and
 * only then opens system settings.
 */
package com.amazon.firepowersettings;

import static com.amazon.firepowersettings.PowerUiStart.clickPreference;
import static com.amazon.firepowersettings.PowerUiStart.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerUiActivityTest {

    @Test
    public void opensPowerSettingsScreenFromServiceState() {
        PowerUiActivity activity = start();

        // With no light sensor feature declared, the display summary says automatic brightness is
        // missing; a new service starts enabled in the learn type, hence the switch on and Auto.
        assertEquals("Up\nPower Settings\n"
                + "Smart Suspend\nSmart Suspend\nTurns wireless off while the device is not in use\n[switch on]\n"
                + "Schedule\nAuto\n"
                + "Display\nDisplay settings\n"
                + "Brightness and sleep. This device has no light sensor for automatic brightness\n"
                + "Wireless\nWireless settings\n", describe(activity));
        assertEquals("Schedule, Auto", PowerUiStart.titleDescription(activity, "suspend_schedule"));
    }

    private static PowerUiActivity start() {
        PowerUiStart.registerService(new SmartSuspendManagerService());
        return Robolectric.buildActivity(PowerUiActivity.class).setup().get();
    }

    /**
     * Takes the next intent the activity started; the package check pins it to the system Settings
     * app rather than any app that handles the action.
     */
    private static void assertStartedSettings(Activity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals("com.android.settings", intent.getPackage());
    }

    @Test
    public void displayRowOpensDisplaySettingsAndSaysWhenLightSensorIsThere() {
        // Declared before the activity starts, so the screen is built seeing the sensor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        PowerUiActivity activity = start();
        assertTrue(describe(activity).contains("Display settings\nBrightness, automatic brightness and sleep\n"));

        clickPreference(activity, "display");
        assertStartedSettings(activity, "android.settings.DISPLAY_SETTINGS");
    }

    @Test
    public void wirelessRowOpensWirelessSettings() {
        PowerUiActivity activity = start();
        clickPreference(activity, "wireless");
        assertStartedSettings(activity, "android.settings.WIRELESS_SETTINGS");
    }

    @Test
    public void upGoesBackFromScheduleScreenAndOpensSystemSettingsFromMainScreen() {
        PowerUiActivity activity = start();
        // The header adds its up button as its first child, ahead of the title.
        View up = ((ViewGroup) activity.findViewById(R.id.header)).getChildAt(0);
        clickPreference(activity, "suspend_schedule");
        // Opening the schedule screen pushes exactly one back stack entry.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        up.performClick();
        // Idling the main looper lets the posted pop run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(describe(activity).startsWith("Up\nPower Settings\nSmart Suspend\n"));
        // Going back from the schedule screen must not start any activity; only Up on the main
        // screen opens system settings.
        assertNull(shadowOf(activity).getNextStartedActivity());

        up.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

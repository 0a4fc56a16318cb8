package com.amazon.firepowersettings;

import static org.junit.Assert.assertEquals;

import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerUiActivityTest {

    @Test
    public void opensPowerSettingsScreenFromServiceState() {
        PowerUiStart.registerService(new SmartSuspendManagerService());
        PowerUiActivity activity = Robolectric.buildActivity(PowerUiActivity.class).setup().get();

        assertEquals("Up\nPower Settings\n"
                + "Smart Suspend\nSmart Suspend\nTurns wireless off while the device is not in use\n[switch on]\n"
                + "Schedule\nAuto\n"
                + "Display\nDisplay settings\n"
                + "Brightness and sleep. This device has no light sensor for automatic brightness\n"
                + "Wireless\nWireless settings\n", PowerUiStart.describe(activity));
    }
}

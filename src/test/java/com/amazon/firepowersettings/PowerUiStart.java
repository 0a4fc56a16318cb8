package com.amazon.firepowersettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.android.service.smartsuspend.ISmartSuspendManager;
import com.amazon.android.service.smartsuspend.SmartSuspendManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The start: registers the smart suspend service stand-in as the device would, runs
 * PowerUiActivity and prints what its window shows. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerUiStart {

    /**
     * Registers the service under the name the app looks it up by.
     */
    static void registerService(ISmartSuspendManager service) {
        ShadowServiceManager.addBinderService(
                RuntimeEnvironment.getApplication().getString(R.string.smartsuspend_service),
                ISmartSuspendManager.class, service);
    }

    /**
     * Lists each shown text of the window, every row of a list included, with each switch's state.
     */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Switch) {
            out.append("[switch ").append(((Switch) view).isChecked() ? "on" : "off")
                    .append(view.isEnabled() ? "" : ", disabled").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText())
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                describe(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static ListView preferenceList(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the row of the preference with this key on the shown preference screen.
     */
    static void clickPreference(Activity activity, String key) {
        ListView list = preferenceList(activity);
        int i = position(list, key);
        if (i >= 0) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The content description that the row of the preference with this key gives its title.
     */
    static CharSequence titleDescription(Activity activity, String key) {
        ListView list = preferenceList(activity);
        return list.getAdapter().getView(position(list, key), null, list)
                .findViewById(android.R.id.title).getContentDescription();
    }

    @Test
    public void start() {
        registerService(new SmartSuspendManagerService());
        Activity activity = Robolectric.buildActivity(PowerUiActivity.class).setup().get();
        System.out.println(describe(activity));
    }
}

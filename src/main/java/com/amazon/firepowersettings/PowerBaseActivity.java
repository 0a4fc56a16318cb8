package com.amazon.firepowersettings;

import amazon.widget.HeaderActionBar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;

/**
 * PowerbaseActivity which will extend the PreferenceActivity
 * this activity will set up the title bar for setting UI
 * It is extended from PreferenceActivity as PreferenceActivity
 * is extended from Activity, so that other preference fragment can
 * extend this activity and override PreferenceActivity callbacks.
 */

public class PowerBaseActivity extends PreferenceActivity {

    private HeaderActionBar mHeaderView;
    private static final String TAG = LogUtils.getTag(PowerBaseActivity.class);

    /**
     * Listener for the navigation and action clicks of the header action bar.
     */
    private HeaderActionBar.OnHeaderActionBarClickListener mUpNavigationListener = new HeaderActionBar.OnHeaderActionBarClickListener() {
        @Override
        public void onActionClick(MenuItem item) {
            LogUtils.logd(TAG, " Inside onActionClick ");
        }

        // With entries on the fragment back stack, up navigation pops one level. Otherwise it
        // leaves for the system settings screen. A missing settings activity is only logged, and
        // the user stays here.
        @Override
        public void onNavigationClick(HeaderActionBar.NavigationSetting ns) {
            LogUtils.logd(TAG, " Inside onNavigationClick");
            int fragCount = getFragmentManager().getBackStackEntryCount();

            if (fragCount > 0) {
                LogUtils.logd(TAG," Fragment count is greater than zero");
                PowerUiUtil.startParentFragment(getFragmentManager());
            } else {
                LogUtils.logd(TAG," Fragment count is zero");
                try {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    LogUtils.loge(TAG, "Settings Activity Not found", e);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this has to come before
        // super.onCreate and the preference layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, " Inside onCreate");
        // Installs the custom title layout. The header looked up next lives in that layout, so the
        // lookup must follow this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);
        mHeaderView.setOnHeaderActionBarClickListener(mUpNavigationListener);
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Routes to the String overload so that the header bar shows the title too.
        setTitle(title.toString());
    }

    /**
     * This method is used to set the title for the header view
     * @param title of String type
     */
    protected void setTitle(final String title) {
        // The window title is always set. The header gets the title only when it is non-empty and
        // the header already exists, which is not yet the case before onCreate.
        super.setTitle(title);
        if (!TextUtils.isEmpty(title)) {
            if (mHeaderView != null) {
                mHeaderView.setTitle(title);
            } else {
                LogUtils.loge(TAG, "Header view not found while setting title");
            }
        } else {
            LogUtils.loge(TAG, "Title is empty");
        }
    }
}

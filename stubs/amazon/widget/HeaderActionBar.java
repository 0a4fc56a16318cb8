/*
 * Stand-in for the device's header bar view: a row with an up button, shown for
 * NavigationSetting.UP, and the title given to setTitle.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderActionBar extends LinearLayout {

    public enum NavigationSetting {
        UP
    }

    public interface OnHeaderActionBarClickListener {
        void onActionClick(MenuItem item);

        void onNavigationClick(NavigationSetting ns);
    }

    private final Button mUpButton;
    private final TextView mTitle;
    private NavigationSetting mNavigationSetting;
    private OnHeaderActionBarClickListener mListener;

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mUpButton = new Button(context);
        mUpButton.setText("Up");
        // The title bar is low: the button takes no minimum height, so its word shows inside it.
        mUpButton.setMinHeight(0);
        mUpButton.setMinimumHeight(0);
        mUpButton.setPadding(8, 0, 8, 0);
        mUpButton.setVisibility(GONE);
        mUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNavigationClick(mNavigationSetting);
                }
            }
        });
        mTitle = new TextView(context);
        addView(mUpButton);
        addView(mTitle);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setNavigationSetting(NavigationSetting ns) {
        mNavigationSetting = ns;
        mUpButton.setVisibility(ns == NavigationSetting.UP ? VISIBLE : GONE);
    }

    public void setOnHeaderActionBarClickListener(OnHeaderActionBarClickListener listener) {
        mListener = listener;
    }
}

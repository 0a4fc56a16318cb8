package com.amazon.firepowersettings;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * AmazonToggleButton is a ToggleButton whose width fits
 * the longer of its on and off texts.
 */
public class AmazonToggleButton extends ToggleButton {
    private static final String TAG = LogUtils.getTag(AmazonToggleButton.class);

    /**
     * Constructor to create a AmazonToggleButton in code.
     *
     * @param context Context the button is created in.
     */
    public AmazonToggleButton(Context context) {
        super(context);
    }

    /**
     * Constructor to create a AmazonToggleButton in XML.
     *
     * @param context Context the button is created in.
     * @param attrs   Attributes from the XML layout
     */
    public AmazonToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor to create a AmazonToggleButton in XML.
     *
     * @param context  Context the button is created in.
     * @param attrs    Attributes from the XML layout
     * @param defStyle Default style attribute
     */
    public AmazonToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    /**
     *This method will return the maximum value of the button width
     * so that text displayed first time will never gets truncated
     *
     */
    public int getMaxWidth() {
        LogUtils.logd(TAG, " Inside getMaxWidth");
        CharSequence longerText;
        // Compares character counts, not rendered widths, so a shorter text in wider glyphs can
        // still be the wider one. On a tie the off text is measured.
        if (getTextOn().length() > getTextOff().length()) {
            longerText = getTextOn();
        } else {
            longerText = getTextOff();
        }
        Rect bounds = new Rect();
        Paint textPaint = this.getPaint();
        textPaint.getTextBounds(longerText.toString(), 0, longerText.length(), bounds);
        // Width is the measured text plus both horizontal paddings plus a buffer from resources.
        // For example, 120 px of text, 16 px padding on each side and a buffer of 10 gives 162.
        return bounds.width() + getPaddingLeft() + getPaddingRight() + getResources()
                .getInteger(R.integer.btn_auto_manual_buffer);

    }
}

package com.amazon.firepowersettings;

/**
* Simple pair of a standardized name and an integer value.
*/
class StandardizedNameValuePair {

    /**
     * TAG is the tag used for logging
     */
    private static final String TAG = LogUtils.getTag(StandardizedNameValuePair.class);

    /**
     * mStandardizedValue will store the value of the pair
     */
    private int mStandardizedValue;

    /**
     * mStandardizedName will store the name of the pair
     */
    private String mStandardizedName;

    /**
     * Constructor which will set the default values
     */
    public StandardizedNameValuePair () {
        // After this constructor the name is null, so getStandardizedName can return null. The
        // value cannot be read back, since there is no getter for it.
        mStandardizedValue = 0;
        mStandardizedName = null;
    }

    /**
     * Constructor which will set the name and the value
     *
     * @param name  standardized name
     * @param value standardized value
     */
    public StandardizedNameValuePair (String name, int value) {
        LogUtils.logd(TAG, " Inside StandardizedNameValuePair Constructor");
        mStandardizedName = name;
        mStandardizedValue = value;
    }

    /**
     * Returns the standardized name
     * @return the standardized name
     */
    public String getStandardizedName () {
        LogUtils.logd(TAG, " Inside getStandardizedName");
        return this.mStandardizedName;
    }

}

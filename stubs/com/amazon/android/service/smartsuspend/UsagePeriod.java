/*
 * Stand-in for the device's smart suspend service: one period of a day of the week.
 */
package com.amazon.android.service.smartsuspend;

public class UsagePeriod {

    public int type;
    public int day;
    public int min_offset;
    public int length;

    public UsagePeriod(int type, int day, int min_offset, int length) {
        this.type = type;
        this.day = day;
        this.min_offset = min_offset;
        this.length = length;
    }
}

/*
 * Stand-in for the device's smart suspend system service. It starts enabled, in the learn type,
 * with no periods; it keeps the flag and type it is given, and one period per day of the week
 * (days taken modulo 7), a new period for a day replacing the old one.
 */
package com.amazon.android.service.smartsuspend;

import android.os.RemoteException;

import java.util.TreeMap;

public class SmartSuspendManagerService extends ISmartSuspendManager.Stub {

    private static final int DAYS_IN_WEEK = 7;

    private boolean mEnabled = true;
    private int mScheduleType = 1;
    private final TreeMap<Integer, UsagePeriod> mPeriods = new TreeMap<>();

    @Override
    public synchronized boolean getEnabled() {
        return mEnabled;
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public synchronized int getScheduleType() {
        return mScheduleType;
    }

    @Override
    public synchronized void setScheduleType(int type) {
        mScheduleType = type;
    }

    @Override
    public synchronized void setPeriod(UsagePeriod period) {
        int day = Math.floorMod(period.day, DAYS_IN_WEEK);
        mPeriods.put(day, new UsagePeriod(period.type, day, period.min_offset, period.length));
    }

    @Override
    public synchronized UsagePeriod[] getAllPeriods() throws RemoteException {
        return mPeriods.values().toArray(new UsagePeriod[0]);
    }
}

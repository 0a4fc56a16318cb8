/*
 * Stand-in for the device's smart suspend service interface, written in the shape of an AIDL
 * interface. Only local binders are supported: there is no proxy for a remote one.
 */
package com.amazon.android.service.smartsuspend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartSuspendManager extends IInterface {

    boolean getEnabled() throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    int getScheduleType() throws RemoteException;

    void setScheduleType(int type) throws RemoteException;

    void setPeriod(UsagePeriod period) throws RemoteException;

    UsagePeriod[] getAllPeriods() throws RemoteException;

    abstract class Stub extends Binder implements ISmartSuspendManager {

        private static final String DESCRIPTOR = ISmartSuspendManager.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the binder's local interface for this descriptor, or null.
         */
        public static ISmartSuspendManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISmartSuspendManager) {
                return (ISmartSuspendManager) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for com.elvator.phoneapp.ISpeakService, the AIDL interface of the companion
 * screen-reader app (com.elvator.phoneapp.tv), which is not part of this project. It holds only the
 * members this project calls: the client side (Stub.asInterface and its proxy) that turns each call
 * into a Binder transaction to the companion's service.
 * isEvaluationVersion is not asked of the companion here: this stand-in always answers true
 * (evaluation), so the trial check in SoftKeyboard stays in force.
 */
package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakService extends IInterface {

    boolean isEvaluationVersion() throws RemoteException;

    /** Speaks text; queueMode 0 interrupts what is being spoken, 1 queues behind it. */
    void speak(String text, int queueMode) throws RemoteException;

    void stop() throws RemoteException;

    /** The companion's sound-effect service (see PhoneService), or null. */
    IBinder getPhoneService() throws RemoteException;

    class Stub {
        static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

        public static ISpeakService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements ISpeakService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEvaluationVersion() {
                return true;
            }

            @Override
            public void speak(String text, int queueMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeInt(queueMode);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getPhoneService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

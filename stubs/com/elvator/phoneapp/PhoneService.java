/*
 * Stand-in for com.elvator.phoneapp.PhoneService, the AIDL interface of the companion
 * screen-reader app's sound-effect service (the companion is not part of this project). Only the
 * member this project calls, with the client side that sends it to the companion as a Binder
 * transaction. Speaker.getPhoneService() hands it out while the companion is bound.
 */
package com.elvator.phoneapp;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhoneService extends IInterface {

    /** Plays the companion's sound effect number id at the given volume and rate. */
    void playSoundEffect(int id, float volume, float rate, boolean loop) throws RemoteException;

    class Stub {
        static final String DESCRIPTOR = "com.elvator.phoneapp.PhoneService";

        public static PhoneService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements PhoneService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void playSoundEffect(int id, float volume, float rate, boolean loop) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(volume);
                    data.writeFloat(rate);
                    data.writeInt(loop ? 1 : 0);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

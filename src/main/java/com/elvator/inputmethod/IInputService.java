/*
 * Declares a one-call Binder interface that carries a typed character and its key code across
 * processes, plus the server-side stub that unpacks those calls. A subclass of InputServiceStub
 * implements commitChar, and the constructor registers it under the descriptor string that both
 * interface checks use.
 */
package com.elvator.inputmethod;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInputService extends IInterface
{
	void commitChar(char keyChar, int keyCode);
	
	public abstract static class InputServiceStub extends Binder implements IInputService
	{
		public InputServiceStub()
		{
			attachInterface(this, "com.elvator.inputmethod.IInputService");
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch(code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("com.elvator.inputmethod.IInputService");
					return true;
				}
				case FIRST_CALL_TRANSACTION:
				{
					data.enforceInterface("com.elvator.inputmethod.IInputService");
					// The caller must write the interface token, then the character as an int,
					// then the key code, because the reads follow that order.
					char keyChar = (char)data.readInt();
					int keyCode = data.readInt();
					commitChar(keyChar, keyCode);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}

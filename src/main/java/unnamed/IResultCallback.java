/*
 * A Binder IPC interface that carries an int code and an optional Bundle from one process to
 * another. The caller gets an IResultCallback from asInterface: a Proxy writes each call into a
 * Parcel, and the receiving Stub's onTransact reads it back and calls deliverResult. Both sides
 * must use the same descriptor string and the same field order.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultCallback extends IInterface {

    abstract class Stub extends Binder implements IResultCallback {

        public static class Proxy implements IResultCallback {

            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // unnamed.IResultCallback
            public void deliverResult(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    // The token must match the descriptor that onTransact checks with
                    // enforceInterface, or the receiver rejects the call.
                    obtain.writeInterfaceToken("q7");
                    obtain.writeInt(i);
                    // A 1/0 presence flag comes before the bundle, so the receiver can turn a null
                    // bundle back into null.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 1 selects deliverResult in onTransact. Flag 1 makes the call one-way,
                    // so no reply parcel is passed and the caller does not wait.
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public Stub() {
            attachInterface(this, "q7");
        }

        public static IResultCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("q7");
            // A caller in the same process gets the local Stub directly with no parceling;
            // otherwise calls go through a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IResultCallback)) ? new Proxy(iBinder) : (IResultCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // This is the standard Binder interface-query transaction, and it is answered with
                // the descriptor.
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString("q7");
                return true;
            }
            parcel.enforceInterface("q7");
            // Java evaluates arguments left to right, so the reads match the write order: the int,
            // then the flag, then the bundle.
            deliverResult(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
        }
    }

    void deliverResult(int i, Bundle bundle) throws RemoteException;
}

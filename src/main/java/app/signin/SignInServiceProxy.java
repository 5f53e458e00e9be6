/*
 * Client proxy for the sign-in service named in the constructor. signIn writes the zai, then the
 * callbacks as a binder, into a new parcel and sends it as transaction 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zai;

import binder.ParcelCodec;

public final class SignInServiceProxy extends binder.ServiceProxy {

    public SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(zai zai, SignInCallbacks callbacks) throws RemoteException {
        Parcel parcel = newParcel();
        ParcelCodec.writeParcelable(parcel, zai);
        ParcelCodec.writeBinder(parcel, callbacks);
        transact(12, parcel);
    }

}

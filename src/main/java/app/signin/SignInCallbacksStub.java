/*
 * Receives incoming binder transactions for the sign-in callbacks interface named in the
 * constructor. dispatch reads each known code's arguments off the incoming parcel in their fixed
 * order, and only code 8 passes its argument on, to onResult. Every known code then writes a
 * no-exception reply and returns true, while unknown codes return false without a reply.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends binder.Stub implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public final boolean dispatch(int code, Parcel in, Parcel out, int flags) {
        switch (code) {
            case 3:
                ConnectionResult connectionResult = binder.ParcelCodec.readParcelable(in, ConnectionResult.CREATOR);
                zaa authResult = binder.ParcelCodec.readParcelable(in, zaa.CREATOR);
                break;

            case 4:
            // Codes 4 and 6 carry the same single Status argument.
            case 6:
                Status status = binder.ParcelCodec.readParcelable(in, Status.CREATOR);
                break;

            case 7:
                Status status2 = binder.ParcelCodec.readParcelable(in, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = binder.ParcelCodec.readParcelable(in, GoogleSignInAccount.CREATOR);
                break;

            case 8:
                // Reads the zak and hands it to the subclass's onResult before the reply is
                // written.
                onResult(binder.ParcelCodec.readParcelable(in, zak.CREATOR));
                break;

            case 9:
                zag response = binder.ParcelCodec.readParcelable(in, zag.CREATOR);
                break;

            default:
                return false;
        }
        out.writeNoException();
        return true;
    }


}

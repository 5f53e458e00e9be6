// Stand-in for Play services' GoogleSignInAccount; the project reads it from a remote call and drops it.
package com.google.android.gms.auth.api.signin;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class GoogleSignInAccount extends AbstractSafeParcelable {

    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR =
            new Empty<>(GoogleSignInAccount::new, GoogleSignInAccount[]::new);
}

// Stand-in for Play services' resolve-account request (renamed zat), part of a sign-in request.
package com.google.android.gms.common.internal;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class zat extends AbstractSafeParcelable {

    public static final Parcelable.Creator<zat> CREATOR = new Empty<>(zat::new, zat[]::new);
}

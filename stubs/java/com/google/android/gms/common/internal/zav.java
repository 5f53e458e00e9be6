// Stand-in for Play services' resolve-account response (renamed zav), part of a sign-in response.
package com.google.android.gms.common.internal;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class zav extends AbstractSafeParcelable {

    public static final Parcelable.Creator<zav> CREATOR = new Empty<>(zav::new, zav[]::new);
}

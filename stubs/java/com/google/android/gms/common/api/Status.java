// Stand-in for Play services' Status; the project reads it from a remote call and drops it.
package com.google.android.gms.common.api;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class Status extends AbstractSafeParcelable {

    public static final Parcelable.Creator<Status> CREATOR = new Empty<>(Status::new, Status[]::new);
}

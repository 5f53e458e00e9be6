// Stand-in for Play services' sign-in request (renamed zai); app.signin.ResolveCreator reads it.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.zat;

import app.signin.ResolveCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class zai extends AbstractSafeParcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zai> CREATOR = new ResolveCreator();

    public final int version;
    public final zat request;

    public zai(int version, zat request) {
        this.version = version;
        this.request = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeParcelable(parcel, 2, request, flags);
        ParcelWriter.finish(parcel, start);
    }
}

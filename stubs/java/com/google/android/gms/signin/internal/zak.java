// Stand-in for Play services' sign-in response (renamed zak); app.signin.ConnectionCreator reads it.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.zav;

import app.signin.ConnectionCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class zak extends AbstractSafeParcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zak> CREATOR = new ConnectionCreator();

    public final int version;
    public final ConnectionResult connectionResult;
    public final zav response;

    public zak(int version, ConnectionResult connectionResult, zav response) {
        this.version = version;
        this.connectionResult = connectionResult;
        this.response = response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeParcelable(parcel, 2, connectionResult, flags);
        ParcelWriter.writeParcelable(parcel, 3, response, flags);
        ParcelWriter.finish(parcel, start);
    }
}

// Stand-in for Play services' auth-account result (renamed zaa); app.signin.ResultCreator reads it.
package com.google.android.gms.signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import app.signin.ResultCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class zaa extends AbstractSafeParcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zaa> CREATOR = new ResultCreator();

    public final int version;
    public final int resultCode;
    public final Intent intent;

    public zaa(int version, int resultCode, Intent intent) {
        this.version = version;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeInt(parcel, 2, resultCode);
        ParcelWriter.writeParcelable(parcel, 3, intent, flags);
        ParcelWriter.finish(parcel, start);
    }
}

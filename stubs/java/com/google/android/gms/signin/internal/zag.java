// Stand-in for Play services' granted-scopes response (renamed zag); app.signin.ListCreator reads it.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;

import app.signin.ListCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class zag extends AbstractSafeParcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zag> CREATOR = new ListCreator();

    public final ArrayList<String> scopes;
    public final String token;

    public zag(ArrayList<String> scopes, String token) {
        this.scopes = scopes;
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeStringList(parcel, 1, scopes);
        ParcelWriter.writeString(parcel, 2, token);
        ParcelWriter.finish(parcel, start);
    }
}

/*
 * Rebuilds a zai from a parcel. Field 1 is the int version and field 2 a zat read through its
 * CREATOR; other ids are skipped. Missing fields leave version at 0 and request null.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zai;

import parcel.ParcelReader;

public final class ResolveCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        zat request = null;
        // Reads field by field until the end position from the object header, so field order
        // doesn't matter.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipField(parcel, header);
                } else {
                    request = ParcelReader.readParcelable(parcel, header, zat.CREATOR);
                }
            } else {
                version = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zai(version, request);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zai[size];
    }
}

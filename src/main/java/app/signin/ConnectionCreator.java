/*
 * Rebuilds a zak from a parcel. The object header gives the end position, and each field header is
 * then read in turn: field 1 is the int version, field 2 a ConnectionResult and field 3 a zav, in
 * any order. Unknown ids are skipped, so extra fields are tolerated, and absent fields keep 0 or
 * null.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import parcel.ParcelReader;

public final class ConnectionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        ConnectionResult connectionResult = null;
        zav response = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        response = ParcelReader.readParcelable(parcel, header, zav.CREATOR);
                    }
                } else {
                    connectionResult = ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                }
            } else {
                version = ParcelReader.readInt(parcel, header);
            }
        }
        // Checks that the read position landed on the object's end before building the result.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zak(version, connectionResult, response);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zak[size];
    }
}

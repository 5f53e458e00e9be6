/*
 * Rebuilds a zaa from a parcel. Field 1 is the int version, field 2 the int result code and field
 * 3 an Intent; other ids are skipped. The constructor takes version, result code, then intent,
 * which matches the field-id order.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zaa;

import parcel.ParcelReader;

public final class ResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int version = 0;
        Intent intent = null;
        int resultCode = 0;
        // Loops until the end from the object header, so fields may arrive in any order; absent
        // ints stay 0 and the intent stays null.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        intent = ParcelReader.readParcelable(parcel, header, Intent.CREATOR);
                    }
                } else {
                    resultCode = ParcelReader.readInt(parcel, header);
                }
            } else {
                version = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zaa(version, resultCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}

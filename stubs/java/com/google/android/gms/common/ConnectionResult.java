// Stand-in for Play services' ConnectionResult: the status code of a connection attempt and the
// pending intent that may resolve it (fields 2 and 3 of its parcel).
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;

public class ConnectionResult extends AbstractSafeParcelable {

    public static final int SUCCESS = 0;

    public final int statusCode;
    public final PendingIntent resolution;

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER);
        ParcelWriter.writeInt(parcel, 2, statusCode);
        ParcelWriter.writeParcelable(parcel, 3, resolution, flags);
        ParcelWriter.finish(parcel, start);
    }

    public static final Parcelable.Creator<ConnectionResult> CREATOR = new Parcelable.Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            int statusCode = 0;
            PendingIntent resolution = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readHeader(parcel);
                int fieldId = ParcelReader.getFieldId(header);
                if (fieldId == 2) {
                    statusCode = ParcelReader.readInt(parcel, header);
                } else if (fieldId == 3) {
                    resolution = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.ensureAtEnd(parcel, end);
            return new ConnectionResult(statusCode, resolution);
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}

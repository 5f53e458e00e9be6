// Stand-in for Play services' AbstractSafeParcelable: base of the parcelable stand-ins. It writes an
// object with no fields; Empty reads such an object back, skipping any fields, as a new instance.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.IntFunction;
import java.util.function.Supplier;

import parcel.ParcelReader;
import parcel.ParcelWriter;

public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWriter.finish(parcel, ParcelWriter.begin(parcel, ParcelReader.OBJECT_HEADER));
    }

    public static final class Empty<T> implements Parcelable.Creator<T> {
        public final Supplier<T> factory;
        public final IntFunction<T[]> arrays;

        public Empty(Supplier<T> factory, IntFunction<T[]> arrays) {
            this.factory = factory;
            this.arrays = arrays;
        }

        @Override
        public T createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelReader.readObjectHeader(parcel));
            return factory.get();
        }

        @Override
        public T[] newArray(int size) {
            return arrays.apply(size);
        }
    }
}

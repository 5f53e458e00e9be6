// Stand-in for Play services' SafeParcelWriter (renamed here): writes the format that ParcelReader
// reads, for the writeToParcel methods of the Play services stand-ins.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.function.BiConsumer;

public final class ParcelWriter {

    /** Starts a field (or, with ParcelReader.OBJECT_HEADER, the object) whose size is set by finish. */
    public static int begin(Parcel parcel, int fieldId) {
        parcel.writeInt(0xFFFF0000 | fieldId);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        parcel.writeInt((4 << 16) | fieldId);
        parcel.writeInt(value);
    }

    /** Writes a field with write, and nothing when value is null. */
    private static <T> void writeField(Parcel parcel, int fieldId, T value, BiConsumer<Parcel, T> write) {
        if (value != null) {
            int start = begin(parcel, fieldId);
            write.accept(parcel, value);
            finish(parcel, start);
        }
    }

    public static void writeString(Parcel parcel, int fieldId, String value) {
        writeField(parcel, fieldId, value, Parcel::writeString);
    }

    public static void writeStringList(Parcel parcel, int fieldId, List<String> value) {
        writeField(parcel, fieldId, value, Parcel::writeStringList);
    }

    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable value, int flags) {
        writeField(parcel, fieldId, value, (out, field) -> field.writeToParcel(out, flags));
    }
}

// Stand-in for androidx.collection's array helpers (renamed here), used by SparseObjectArray.
package app.collect;

import java.util.Arrays;

public final class ArrayUtils {

    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /** A capacity of at least need ints whose byte size is a power of two less 12 (allocator overhead). */
    public static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /** Index of key among the first size sorted values, or ~(its insertion point) (= -(point) - 1). */
    public static int binarySearch(int[] array, int size, int key) {
        return Arrays.binarySearch(array, 0, size, key);
    }
}

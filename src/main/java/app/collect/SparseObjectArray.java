/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so lookups use a binary
 * search over the first size entries. put appends directly when the key is above the current
 * largest key and otherwise falls back to insert, which shifts the tail or reuses a TOMBSTONE
 * slot. Index-based readers (keyAt, valueAt, size, indexOfValue) first run gc when the garbage
 * flag is set, because TOMBSTONE slots would otherwise shift positions. The keys, values and size
 * fields are shared state that every method assumes stay consistent: keys[0..size) ascending, with
 * values aligned index for index.
 */
package app.collect;

/**
 * Maps int keys to objects, keeping the keys sorted in a plain array.
 */
public class SparseObjectArray<E> implements Cloneable {

    /**
     * When true, gc runs before any index-based read and before the arrays grow, so reclaimed
     * TOMBSTONE slots can make room instead of forcing a larger allocation.
     */
    public boolean garbage = false;
    public int[] keys;
    public Object[] values;
    public int size;

    /**
     * A value slot holding this sentinel counts as absent: getOrDefault returns the default, gc
     * drops the entry, and insert may reuse the slot for a new key without shifting.
     */
    public static final Object TOMBSTONE = new Object();

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray(int initialCapacity) {
        // A zero capacity shares the empty arrays from ArrayUtils; the first put then takes the
        // growth path in put or insert.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }

    public void put(int key, E value) {
        int i = this.size;
        // Appending is only valid when the new key exceeds the last stored key; for example, with
        // keys [3, 7], put(9) appends, while put(5) or put(7) goes to insert to keep the order and
        // replace duplicates.
        if ((i != 0) && (key <= this.keys[(i - 1)])) {
            insert(key, value);
            return;
        }
        if ((this.garbage) && (this.size >= this.keys.length)) {
            gc();
        }
        i = this.size;
        // Growth copies both arrays into new ones sized by idealIntArraySize(size + 1), keeping
        // keys and values the same length.
        if (i >= this.keys.length) {
            int j = ArrayUtils.idealIntArraySize(i + 1);
            int[] newKeys = new int[j];
            Object[] newValues = new Object[j];
            System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, newValues, 0, this.values.length);
            this.keys = newKeys;
            this.values = newValues;
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.size = (i + 1);
    }

    public void clear() {
        int i = this.size;
        Object[] values = this.values;
        // Values are nulled so the array no longer references the objects; keys are left as they
        // are because size alone bounds the live range.
        for (int j = 0; j < i; j++) {
            values[j] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SparseObjectArray<E> clone() {
        try {
            SparseObjectArray sparseobjectarray = (SparseObjectArray) super.clone();
            // The object copy from super.clone would share the arrays, so both are cloned to let
            // the copy change independently; the stored value objects themselves stay shared.
            sparseobjectarray.keys = this.keys.clone();
            sparseobjectarray.values = this.values.clone();
            return sparseobjectarray;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    // compacts the arrays, dropping entries marked with TOMBSTONE
    public final void gc() {
        int i = this.size;
        int j = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        // Two-index compaction: k reads every slot and j is the next write position, so keys
        // [1,2,3] with values [a,TOMBSTONE,c] become keys [1,3], values [a,c], and size 2.
        for (int k = 0; k < i; k++) {
            Object value = values[k];
            if (value != TOMBSTONE) {
                if (k != j) {
                    keys[j] = keys[k];
                    values[j] = value;
                    // The moved-from slot is cleared so the array past the new size holds no
                    // references.
                    values[k] = null;
                }
                j++;
            }
        }
        this.garbage = false;
        this.size = j;
    }

    @SuppressWarnings("unchecked")
    public E get(int key) {
        return getOrDefault(key, null);
    }

    @SuppressWarnings("unchecked")
    public E getOrDefault(int key, E defaultValue) {
        // Searches only the first size keys; a negative result means the key is absent and is
        // treated like a TOMBSTONE hit.
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            Object value = this.values[i];
            if (value != TOMBSTONE) {
                return (E) value;
            }
        }
        return defaultValue;
    }

    public int indexOfValue(E value) {
        if (this.garbage) {
            gc();
        }
        // Values are compared by identity (==), not equals, and the returned index is only
        // meaningful after the compaction above.
        for (int i = 0; i < this.size; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public void insert(int key, E value) {
        // A miss returns the bitwise complement of the insertion point, e.g. keys [2,5,9] and key
        // 6 give -3, so ~i is 2.
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            int j = ~i;
            int count = this.size;
            // If the insertion point lands on a TOMBSTONE, the slot is overwritten in the else
            // branch with no shift, since the order still holds there.
            if ((j >= count) || (this.values[j] != TOMBSTONE)) {
                if ((this.garbage) && (count >= this.keys.length)) {
                    gc();
                    // gc moves entries down, so the insertion point must be searched again against
                    // the compacted keys.
                    j = ~ArrayUtils.binarySearch(this.keys, this.size, key);
                }
                count = this.size;
                if (count >= this.keys.length) {
                    count++;
                    int k = ArrayUtils.idealIntArraySize(count);
                    int[] newKeys = new int[k];
                    Object[] newValues = new Object[k];
                    System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                    System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                    this.keys = newKeys;
                    this.values = newValues;
                }
                count = this.size;
                // Shifts keys and values from j to the end right by one to open slot j; nothing
                // moves when j equals size.
                if (count - j != 0) {
                    System.arraycopy(this.keys, j, this.keys, j + 1, count - j);
                    System.arraycopy(this.values, j, this.values, j + 1, this.size - j);
                }
                this.keys[j] = key;
                this.values[j] = value;
                this.size += 1;
            } else {
                this.keys[j] = key;
                this.values[j] = value;
            }
        }
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // Calling size() compacts first, so the loop below reads the post-gc size field.
        if (size() <= 0) {
            return "{}";
        }
        // Reserves about 28 characters per entry to limit StringBuilder regrowth.
        StringBuilder builder = new StringBuilder(this.size * 28);
        builder.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            int j = keyAt(i);
            builder.append(j);
            builder.append('=');
            Object value = valueAt(i);
            // A map that contains itself prints a placeholder instead of recursing into its own
            // toString.
            if (value != this) {
                builder.append(value);
            } else {
                builder.append("(this Map)");
            }
        }
        builder.append('}');
        return builder.toString();
    }
}

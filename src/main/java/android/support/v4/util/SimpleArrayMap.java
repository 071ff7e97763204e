/*
 * Stores an untyped map in two parallel arrays. Every lookup binary-searches the sorted hashes
 * through ContainerHelpers and then compares keys, so get, put and remove cost a logarithmic
 * search, and inserts and removals add an array shift. put grows the storage and removeAt shrinks
 * it. These two, clear and ensureCapacity take arrays of capacity 4 or 8 from static pools, or
 * return them there; every instance shares those pools under one class lock. Indexes passed to
 * keyAt, valueAt, setValueAt and removeAt must stay below size.
 */
package android.support.v4.util;

import java.util.Map;

/**
 * Array map: keys are kept ordered by hash in hashes, and key/value pairs are interleaved in
 * array, with entry i's key at slot 2i and its value at slot 2i+1. Only the first size entries are
 * in use.
 */
public class SimpleArrayMap {
    /**
     * Static pools of freed arrays for capacities 4 (baseCache) and 8 (twiceBaseCache). Each
     * pooled array links to the next through slot 0 and holds its hashes array in slot 1. Each
     * pool keeps at most 10.
     */
    static Object[] baseCache;
    /**
     * Counts the arrays now linked in baseCache. It is read and changed only under the
     * ArrayPoolLock class lock, and freeArrays caps it at 10.
     */
    static int baseCacheSize;
    static Object[] twiceBaseCache;
    static int twiceBaseCacheSize;
    /**
     * Ascending key hashes, one per entry. Its length is the capacity, and the binary search
     * relies on the first size values staying sorted.
     */
    int[] hashes;
    /**
     * Twice as long as hashes. Slots past 2*size are kept null by removeAt and by pooling, so they
     * hold no stale references.
     */
    Object[] array;
    int size;

    /**
     * Returns the entry index of a non-null key, or a negative value whose complement is the
     * insertion point. Keys with equal hashes form one contiguous run, so a hash hit with a
     * different key scans the run in both directions.
     */
    int indexOf(Object obj, int hash) {
        int index;
        int N = this.size;
        // An empty map reports -1, the complement of 0, so a put into it inserts at entry 0
        // without searching.
        if (N == 0) {
            index = -1;
        } else {
            index = ContainerHelpers.binarySearch(this.hashes, N, hash);
            // A miss from the search, or a hit whose key already matches, is returned as it is.
            // Only a hash hit with a different key needs the scans below.
            if (index >= 0 && !obj.equals(this.array[index << 1])) {
                int end;
                // end is left one past the run of equal hashes, which the miss result below uses
                // as the insertion point.
                for (end = index + 1; end < N && this.hashes[end] == hash; end++) {
                    if (obj.equals(this.array[end << 1])) {
                        return end;
                    }
                }
                // index is reused for the backward walk, and its value after this loop is not
                // used.
                for (index--; index >= 0 && this.hashes[index] == hash; index--) {
                    if (obj.equals(this.array[index << 1])) {
                        return index;
                    }
                }
                // The complement of end places a new key after every key that shares its hash.
                return ~end;
            }
        }
        return index;
    }

    /**
     * Same search for the null key, which is always stored with hash 0.
     */
    int indexOfNull() {
        int index;
        int N = this.size;
        if (N == 0) {
            index = -1;
        } else {
            index = ContainerHelpers.binarySearch(this.hashes, N, 0);
            // Null keys are compared with == because equals cannot be called on null. Non-null
            // keys whose hash is 0 share this run.
            if (index >= 0 && this.array[index << 1] != null) {
                int end;
                for (end = index + 1; end < N && this.hashes[end] == 0; end++) {
                    if (this.array[end << 1] == null) {
                        return end;
                    }
                }
                for (index--; index >= 0 && this.hashes[index] == 0; index--) {
                    if (this.array[index << 1] == null) {
                        return index;
                    }
                }
                return ~end;
            }
        }
        return index;
    }

    /**
     * Only capacities 4 and 8 are taken from the pools. Slots 0 and 1 of a pooled array are
     * cleared because they held the pool link and the hashes array. Any other capacity is
     * allocated fresh.
     */
    private void allocArrays(int size) {
        Object[] array;
        if (size == 8) {
            // The pools are static and shared by all maps, so taking the head, the hashes array
            // and the counter must happen together under the one class lock.
            synchronized (ArrayPoolLock.class) {
                if (twiceBaseCache != null) {
                    array = twiceBaseCache;
                    this.array = array;
                    twiceBaseCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    // Both slots are cleared before the map uses the array, so the pool link and
                    // the hashes array are not taken as entry 0's key or value.
                    array[1] = null;
                    array[0] = null;
                    twiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayPoolLock.class) {
                if (baseCache != null) {
                    array = baseCache;
                    this.array = array;
                    baseCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    baseCacheSize--;
                    return;
                }
            }
        }
        // Reached for any other capacity, and also when the matching pool is empty.
        this.hashes = new int[size];
        this.array = new Object[(size << 1)];
    }

    /**
     * The array is pooled only while its pool holds fewer than 10. Slots 2 through 2*size-1 are
     * nulled so a pooled array keeps no keys or values, and slots 0 and 1 are overwritten with the
     * link and hashes.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        int i;
        // Pooling goes by capacity, hashes.length, not by size. Size only bounds how many slots
        // need clearing.
        if (hashes.length == 8) {
            synchronized (ArrayPoolLock.class) {
                if (twiceBaseCacheSize < 10) {
                    array[0] = twiceBaseCache;
                    array[1] = hashes;
                    // For size 3 this clears slots 5 down to 2. Slots 0 and 1 were just
                    // overwritten above.
                    for (i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    twiceBaseCache = array;
                    twiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayPoolLock.class) {
                if (baseCacheSize < 10) {
                    array[0] = baseCache;
                    array[1] = hashes;
                    for (i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    baseCache = array;
                    baseCacheSize++;
                }
            }
        }
    }

    /**
     * An empty map uses the shared empty arrays, and the first put allocates real storage.
     */
    public SimpleArrayMap() {
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.size = 0;
    }

    /**
     * Capacity 4 or 8 may reuse a pooled pair of arrays. A negative capacity makes the array
     * allocation throw NegativeArraySizeException.
     */
    public SimpleArrayMap(int capacity) {
        if (capacity == 0) {
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            allocArrays(capacity);
        }
        this.size = 0;
    }

    public void clear() {
        // With size 0 nothing happens, so arrays from the capacity constructor or from
        // ensureCapacity stay allocated.
        if (this.size != 0) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    /**
     * Only the size entries in use are copied, and the old arrays are offered back to the pools.
     */
    public void ensureCapacity(int minimumCapacity) {
        // Never shrinks: a request at or below the current capacity does nothing.
        if (this.hashes.length < minimumCapacity) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(minimumCapacity);
            if (this.size > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oarray, 0, this.array, 0, this.size << 1);
            }
            // Freeing must come after the copy, because pooling overwrites and clears slots of the
            // old array.
            freeArrays(ohashes, oarray, this.size);
        }
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    public int indexOf(Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    /**
     * Scans only the value slots (odd indexes) and converts the slot to an entry index. For
     * example, slot 5 is entry 2. Returns -1 when the value is absent.
     */
    int indexOfValue(Object value) {
        int i = 1;
        int N = this.size * 2;
        Object[] array = this.array;
        int i2;
        if (value == null) {
            i2 = 1;
            while (i2 < N) {
                if (array[i2] == null) {
                    return i2 >> 1;
                }
                i2 += 2;
            }
        } else {
            while (i < N) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
                i += 2;
            }
        }
        return -1;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public Object get(Object key) {
        int index = indexOf(key);
        // Returns null both for a missing key and for a key mapped to null. containsKey tells the
        // two apart.
        return index >= 0 ? this.array[(index << 1) + 1] : null;
    }

    public Object keyAt(int index) {
        // index must be in 0 to size-1. Only the array's own bounds are checked, not size.
        return this.array[index << 1];
    }

    public Object valueAt(int index) {
        return this.array[(index << 1) + 1];
    }

    public Object setValueAt(int index, Object object) {
        // Turns the entry index into its value slot. For example, entry 3 is slot 7.
        int n = (index << 1) + 1;
        Object old = this.array[n];
        this.array[n] = object;
        return old;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * An existing key has its value replaced and the old value returned. A new key is inserted at
     * the complement of the search result, and the method returns null.
     */
    public Object put(Object key, Object value) {
        int index;
        int hash;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            // The hash is computed once and stored in hashes, so later searches compare stored
            // hashes and never call hashCode on stored keys.
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        Object old;
        if (index >= 0) {
            // An existing key keeps its position and its stored key object. Only the value slot
            // changes.
            index = (index << 1) + 1;
            old = this.array[index];
            this.array[index] = value;
            return old;
        }
        // Turns the negative miss back into the insertion point. For example, ~(-3) is 2.
        index = ~index;
        // Growth goes from below 4 to 4, from 4–7 to 8, and from 8 upward by half again. For
        // example, 8 becomes 12 and 12 becomes 18.
        if (this.size >= this.hashes.length) {
            int n = 4;
            if (this.size >= 8) {
                n = this.size + (this.size >> 1);
            } else if (this.size >= 4) {
                n = 8;
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(n);
            // Growth runs whenever size reaches capacity, so the old arrays are full here, and
            // copying their whole length moves every entry.
            if (this.hashes.length > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            // The old arrays go back to a pool only if their capacity was 4 or 8. The shared empty
            // arrays, of length 0, never do.
            freeArrays(ohashes, oarray, this.size);
        }
        // Shifts later hashes and pairs up by one entry to open the insertion slot.
        if (index < this.size) {
            // For size 5 and index 2, hashes 2 to 4 move to 3 to 5, and pair slots 4 to 9 move to
            // 6 to 11.
            System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
            System.arraycopy(this.array, index << 1, this.array, (index + 1) << 1, (this.size - index) << 1);
        }
        this.hashes[index] = hash;
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        this.size++;
        return null;
    }

    public Object remove(Object key) {
        int index = indexOf(key);
        // As with get, null is returned both for a missing key and for a removed null value.
        return index >= 0 ? removeAt(index) : null;
    }

    /**
     * Removing the only entry returns the arrays to the shared empty state. When capacity is over
     * 8 and fewer than a third of the slots are used, the arrays shrink. For example, capacity 30
     * with size 9 gives 9 + 4 = 13.
     */
    public Object removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        // With at most one entry, the removed one is entry 0, so the map goes back to the shared
        // empty arrays.
        if (this.size <= 1) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        } else if (this.hashes.length <= 8 || this.size >= this.hashes.length / 3) {
            this.size--;
            if (index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
            // Clears the vacated tail pair so it holds no reference.
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        } else {
            // The new capacity is worked out from the size before removal. Size 12 gives 12 + 6 =
            // 18, and any size up to 8 gives 8.
            int n = 8;
            if (this.size > 8) {
                n = this.size + (this.size >> 1);
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            // The old arrays are not passed to freeArrays, because with capacity over 8 they could
            // never be pooled.
            allocArrays(n);
            // size now counts the remaining entries. The head before index and the tail after it
            // are copied around the removed entry.
            this.size--;
            if (index > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, index);
                System.arraycopy(oarray, 0, this.array, 0, index << 1);
            }
            if (index < this.size) {
                System.arraycopy(ohashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oarray, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
        }
        return old;
    }

    public int size() {
        return this.size;
    }

    /**
     * Equal to any Map with the same mappings. A null value must also be present as a key in the
     * other map. A NullPointerException or ClassCastException from the other map counts as not
     * equal.
     */
    @Override
    public boolean equals(Object object) {
        // The identity check comes first, so a map equals itself without walking its entries.
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            Map<?, ?> map = (Map) object;
            // With equal sizes, finding every key of this map with an equal value in the other
            // leaves no room for extra keys there.
            if (size() != map.size()) {
                return false;
            }
            try {
                for (int i = 0; i < this.size; i++) {
                    Object key = keyAt(i);
                    Object mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        // get alone cannot tell a null value from an absent key, so containsKey
                        // confirms that the key exists.
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e2) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sum over entries of value hash XOR key hash. The null key contributes hash 0.
     */
    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int result = 0;
        int i = 0;
        int v = 1;
        int s = this.size;
        while (i < s) {
            Object value = array[v];
            // Using the stored hashes avoids calling hashCode on the keys again. The total follows
            // the java.util.Map definition, so equal maps here and in HashMap give the same code.
            result += (value == null ? 0 : value.hashCode()) ^ hashes[i];
            i++;
            v += 2;
        }
        return result;
    }

    @Override
    public String toString() {
        int i = 0;
        if (isEmpty()) {
            return "{}";
        }
        // Assumes about 28 characters per entry. Self references print as "(this Map)" so toString
        // does not recurse forever.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        while (i < this.size) {
            // The separator goes before every entry but the first.
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
            i++;
        }
        buffer.append('}');
        return buffer.toString();
    }
}

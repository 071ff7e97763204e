/*
 * Supplies the zero-length arrays that every empty SimpleArrayMap shares, and the lookup that
 * SimpleArrayMap uses to find a hash, or the point where it would be inserted, in an ascending
 * hash array.
 */
package android.support.v4.util;

/**
 * The shared empty arrays of an empty array map, and the binary search over its sorted hashes.
 */
class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns the index of hash among the first size hashes, or the complement of the index where
     * it would be inserted.
     */
    static int binarySearch(int[] hashes, int size, int hash) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (hashes[mid] < hash) {
                lo = mid + 1;
            } else if (hashes[mid] > hash) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // For hashes {2, 5, 9} and hash 6, lo stops at 2, so the result is ~2, which is -3.
        return ~lo;
    }
}

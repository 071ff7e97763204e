package android.support.v4.util;

/**
 * Its class object is the lock that guards the array pools of SimpleArrayMap.
 */
class ArrayPoolLock {
}

package android.support.v4.b;

/**
 * Its class object is the lock that guards the array pools of l.
 */
class a {
}

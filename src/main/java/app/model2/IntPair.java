/*
 * Mutable holder for two ints, both 0 until assigned.
 */
package app.model2;

public final class IntPair {
    public int primary;
    public int secondary;
}

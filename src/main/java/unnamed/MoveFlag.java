/*
 * A mutable boolean cell, shared by reference so that BubbleLongPressTask and its poster see each
 * other's writes.
 */
package unnamed;

public final class MoveFlag {
    public boolean value;
}

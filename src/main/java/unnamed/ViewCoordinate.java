/*
 * A mutable int holder, shared by reference between callbacks.
 */
package unnamed;

public final class ViewCoordinate {
    public int value;
}

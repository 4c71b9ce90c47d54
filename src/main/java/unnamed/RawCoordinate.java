/*
 * A mutable float holder, shared by reference so that several callbacks can update one value.
 */
package unnamed;

public final class RawCoordinate {
    public float value;
}

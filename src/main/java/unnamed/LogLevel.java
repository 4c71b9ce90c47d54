/*
 * Has one constant, so every value of this type is DEFAULT or null.
 */
package unnamed;

public enum LogLevel {
    DEFAULT
}

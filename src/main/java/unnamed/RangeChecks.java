/*
 * Lets end equal size, as an exclusive bound; end 5 with size 4 throws.
 */
package unnamed;

public final class RangeChecks {
    public static void checkEndIndex(int end, int size) {
        if (end > size) {
            throw new IndexOutOfBoundsException("end " + end + " > size " + size);
        }
    }
}

/*
 * Writes a message to the Android error log under the tag "mspl".
 */
package unnamed;

import android.util.Log;

public final class ErrorLogger {
    public static void report(String message) {
        Log.e("mspl", message);
    }
}

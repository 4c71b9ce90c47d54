/*
 * log writes at info level under the given tag; logException writes at warn level under "mspl"
 * with the stack trace.
 */
package unnamed;

import android.util.Log;

public final class SdkLogger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Throwable t) {
        Log.w("mspl", t);
    }
}

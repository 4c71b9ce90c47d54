/*
 * Writes entries to the info log as "category|key|value", for example "pay|step|start", and writes
 * exceptions at warn level as "category|key" with the stack trace.
 */
package unnamed;

import android.util.Log;

public final class TraceLogger {
    public static void record(PayContext payContext, String category, String key, String value) {
        Log.i("trace", category + "|" + key + "|" + value);
    }

    public static void recordException(PayContext payContext, String category, String key, Throwable t) {
        Log.w("trace", category + "|" + key, t);
    }
}

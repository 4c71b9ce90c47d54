/*
 * Holds one eagerly made instance whose context is assigned from outside. getUtdid reads the
 * "utdid" key of the private "pay_sdk" preferences and stores a new UUID there the first time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's process-wide state. The app sets context to its application context before its first
 * request.
 */
public final class SdkGlobal {
    private static final SdkGlobal INSTANCE = new SdkGlobal();

    public Context context;

    public static SdkGlobal getInstance() {
        return INSTANCE;
    }

    // This device's id, made once and kept in the app's preferences.
    public synchronized String getUtdid() {
        SharedPreferences prefs = context.getSharedPreferences("pay_sdk", Context.MODE_PRIVATE);
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            prefs.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }
}

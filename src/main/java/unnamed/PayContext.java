/*
 * Each instance gets a fresh random UUID as linkToken and records the current process id, both
 * fixed at construction.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

/**
 * One payment's context.
 */
public final class PayContext {
    public final Context context;
    public final String linkToken = UUID.randomUUID().toString();
    public final int pid = android.os.Process.myPid();

    public PayContext(Context context) {
        this.context = context;
    }
}

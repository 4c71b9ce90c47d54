/*
 * Builds a device string from Build; for example, release "13" and model "M1" give "Android 13;
 * M1".
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class DeviceInfo {
    // The device's OS release and model.
    public static String getUoi(PayContext payContext, Context context) {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}

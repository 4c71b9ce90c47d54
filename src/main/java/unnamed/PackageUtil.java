/*
 * getUfu returns this app's firstInstallTime as decimal text and throws NameNotFoundException if
 * the lookup of its own package fails. getUlk goes through SdkGlobal.context, so that must be set,
 * and it turns NameNotFoundException into false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtil {
    // When this app was first installed, in milliseconds.
    public static String getUfu(PayContext payContext, Context context) throws PackageManager.NameNotFoundException {
        return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
    }

    // Whether the given app is installed.
    public static boolean getUlk(String packageName) {
        try {
            SdkGlobal.getInstance().context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

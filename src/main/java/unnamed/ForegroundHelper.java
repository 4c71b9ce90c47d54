/*
 * Promotes the service with notification id 2001, the id the service tests expect. The
 * three-argument startForeground exists only from API 29.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * API 34+: foreground with the specialUse type that the manifest declares.
 */
public final class ForegroundHelper {
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(2001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}

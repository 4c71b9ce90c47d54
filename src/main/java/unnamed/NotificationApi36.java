/*
 * Holds the API 36 step of the notification setup.
 */
package unnamed;

import android.app.Notification;

public final class NotificationApi36 {
    // Promoted-ongoing stays at the platform default, so nothing is set.
    public static void applyPromotedOngoing(Notification.Builder builder) {
    }
}

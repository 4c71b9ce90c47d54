/*
 * Keeps one static channel with low importance, as the service test checks. create() returns null
 * until prepare() has run, and each prepare() call replaces the object.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The floating_bubble notification channel: prepare() builds it, create() hands it over.
 */
public final class NotificationChannels {
    private static NotificationChannel channel;

    public static void prepare() {
        channel = new NotificationChannel("floating_bubble", "悬浮窗", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel create() {
        return channel;
    }
}

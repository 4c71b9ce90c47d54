/*
 * Each method wraps one Notification.Builder call that needs API 26, so callers can apply them one
 * at a time. newBuilder binds the builder to the "floating_bubble" channel id, the same id
 * NotificationChannels builds, so that channel must be registered before the notification can
 * show.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

/**
 * API 26 notification fields, each set to its default.
 */
public final class NotificationApi26 {
    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, "floating_bubble");
    }

    public static void applyBadgeIconType(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void applySettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void applyShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void applyTimeout(Notification.Builder builder) {
        builder.setTimeoutAfter(0L);
    }

    public static void applyGroupAlertBehavior(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}

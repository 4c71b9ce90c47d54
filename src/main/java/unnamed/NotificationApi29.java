/*
 * Applies two API 29 builder settings: it allows system-generated contextual actions and sets the
 * bubble metadata to null.
 */
package unnamed;

import android.app.Notification;

public final class NotificationApi29 {
    public static void applyContextualActions(Notification.Builder builder) {
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    public static void applyBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}

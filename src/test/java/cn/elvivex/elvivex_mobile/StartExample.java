/*
 * Builds MainActivity under Robolectric, grants the overlay permission, and sends start on the
 * activity's floating channel through the engine's messenger, as the Dart side would. It then
 * builds the service the activity asked to start from the recorded intent, runs its create and
 * start command, and prints each window it added plus the foreground notification. All output goes
 * to standard out; nothing is asserted.
 */
package cn.elvivex.elvivex_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.Messenger;

/**
 * Starts the app as the host would and prints what is then on screen. Run by the README's start
 * command; the normal test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user grants the overlay permission; the Dart UI sends start.
        ShadowSettings.setCanDrawOverlays(true);
        Messenger.Reply reply = new Messenger.Reply();
        // The reply object collects the answer. If no handler is set on floatingChannelName, the
        // messenger answers not-implemented, value stays null, and this prints "start answered
        // null".
        activity.engine.executor.messenger.call(activity.floatingChannelName, "start", null, reply);
        System.out.println("start answered " + reply.value);
        // Robolectric records the intents the application started a service with. This returns the
        // next one, or null if start launched no service.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        // Flags 0 and start id 1 are passed to onStartCommand. create runs first, so onCreate has
        // set up the service before the command arrives.
        FloatingBubbleService service = Robolectric.buildService(FloatingBubbleService.class, intent).create().startCommand(0, 1).get();
        // The cast gives access to getViews, which lists the views added through this window
        // manager in the order they were added.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(service.windowManager)).getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println("window " + view.getClass().getSimpleName() + " at " + lp.x + "," + lp.y + " size " + lp.width + "x" + lp.height);
        }
        // This is null if the service never called startForeground, in which case the next line
        // throws a NullPointerException.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}

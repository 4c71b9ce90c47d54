/*
 * Robolectric tests that drive FloatingBubbleService through create, start commands, trim and
 * destroy, through touches on the bubble, and through calls on the panel channel. They check the
 * windows, layout params, the foreground notification and the activities started. start() grants
 * overlay permission before create(). Touches are dispatched straight to bubbleView as synthetic
 * MotionEvents, and the main looper is idled by hand so that the 400 ms long-press task fires only
 * when a test asks for it.
 */
package cn.elvivex.elvivex_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.BubbleConfig;
import unnamed.BubblePanelView;
import unnamed.Messenger;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleServiceTest {
    /**
     * The messenger records each send as this channel, a space and the method, as the tap test
     * expects.
     */
    private static final String PANEL = "cn.elvivex.elvivex_mobile/floating_panel";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatingBubbleService> controller;
    private FloatingBubbleService service;

    private void start() {
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildService(FloatingBubbleService.class).create();
        service = controller.get();
    }

    private List<View> windows() {
        // The shadow WindowManager's views are the windows currently added, in the order the
        // shadow reports them.
        return ((ShadowWindowManagerImpl) shadowOf(service.windowManager)).getViews();
    }

    private WindowManager.LayoutParams bubbleParams() {
        return (WindowManager.LayoutParams) service.bubbleView.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both zero and there is no meta state, so only the action
        // and the position matter.
        service.bubbleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Down and up at one spot with no looper idling in between, so the 400 ms task never fires and
     * the up counts as a tap.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
    }

    @Test
    public void createPostsNotificationAddsBubbleAndPrebuildsEngine() {
        start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("floating_bubble").getImportance());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("快语", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("悬浮窗快启运行中", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The bubble is 44 dp square and starts at the right edge, one third of the way down. At
        // density 2.0 on a 480 by 800 screen it is 88 px, x is 480 - 88 = 392 and y is 800 / 3 =
        // 266.
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        int size = (int) (dm.density * 44.0F);
        assertEquals(List.of(service.bubbleView), windows());
        assertEquals(size, bubbleParams().width);
        assertEquals(dm.widthPixels - size, bubbleParams().x);
        assertEquals(dm.heightPixels / 3, bubbleParams().y);
        // The panel engine is built at create and is already running its "overlayMain" entry point
        // before any tap.
        assertEquals("overlayMain", service.panelEngine.executor.running.functionName);
        assertTrue(FloatingBubbleService.isRunning);
    }

    @Test
    public void moveOfSixPixelsDragsAndCancelsLongPress() {
        start();
        int x = bubbleParams().x;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 5 px move leaves x unchanged, while 94 is 6 px left of the down point and moves the
        // bubble by exactly those 6 px.
        touch(MotionEvent.ACTION_MOVE, 105, 100);
        assertEquals(x, bubbleParams().x);
        touch(MotionEvent.ACTION_MOVE, 94, 100);
        assertEquals(x - 6, bubbleParams().x);
        // After a drag, idling past the 400 ms delay starts no activity, and the following up
        // opens no panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(app).getNextStartedActivity());
        touch(MotionEvent.ACTION_UP, 94, 100);
        assertNull(service.panelView);
    }

    @Test
    public void tapWithin5PixelsOpensPanelAndTapAgainClosesIt() {
        start();
        BubbleConfig engine = service.panelEngine;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Moves of 3 and 4 px stay within the limit, so the up still counts as a tap.
        touch(MotionEvent.ACTION_MOVE, 103, 104);
        touch(MotionEvent.ACTION_UP, 103, 104);
        BubblePanelView panel = service.panelView;
        // The panel gets the prebuilt engine rather than a new one, and in the window list the
        // bubble comes after the panel.
        assertSame(engine, panel.engine);
        assertEquals(List.of(panel, service.bubbleView), windows());
        assertEquals(2, engine.panelParams.current);
        // Showing the panel sends exactly one "shown" call on the panel channel.
        assertEquals(List.of(PANEL + " shown"), engine.executor.messenger.sent);

        // A second tap closes the panel: the window is removed and the panel's engine reference is
        // cleared, but the service keeps the same engine for reuse.
        tap();
        assertNull(service.panelView);
        assertNull(panel.engine);
        assertEquals(List.of(service.bubbleView), windows());
        assertSame(engine, service.panelEngine);
        assertNotEquals(2, engine.panelParams.current);
    }

    @Test
    public void lowRamDeviceBuildsPanelEngineOnFirstTap() {
        // On a low-RAM device no engine is prebuilt; the first tap builds one and gives it to the
        // panel.
        shadowOf(app.getSystemService(ActivityManager.class)).setIsLowRamDevice(true);
        start();
        assertNull(service.panelEngine);
        tap();
        assertNotNull(service.panelEngine);
        assertSame(service.panelEngine, service.panelView.engine);
    }

    @Test
    public void longPressOpensAppAndIsNoTap() {
        start();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // With no move, idling exactly the 400 ms delay fires the task: MainActivity starts in a
        // new task, and the bubble gets long-press haptic feedback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(service.bubbleView).lastHapticFeedbackPerformed());
        // The up after a long press opens no panel, because the task set the long-press flag.
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertNull(service.panelView);
    }

    @Test
    public void panelCloseCallClosesPanelAndOtherCallsAreNotImplemented() {
        start();
        tap();
        Messenger messenger = service.panelEngine.executor.messenger;
        // A Reply records whether an answer came and whether it was notImplemented.
        Messenger.Reply other = new Messenger.Reply();
        // An unknown method gets notImplemented and leaves the panel open.
        messenger.call(PANEL, "resize", null, other);
        assertTrue(other.notImplemented);
        assertNotNull(service.panelView);
        Messenger.Reply close = new Messenger.Reply();
        // "close" is answered with success, removes the panel and keeps the engine.
        messenger.call(PANEL, "close", null, close);
        assertTrue(close.answered && !close.notImplemented);
        assertNull(service.panelView);
        assertNotNull(service.panelEngine);
    }

    @Test
    public void configurationChangeMovesBubbleLeftAndResizesPanel() {
        start();
        tap();
        // The width is first set to a wrong value, so the asserts show that the change recomputed
        // it. The bubble goes to x 0 and y a third down, and the panel becomes the screen width
        // minus 24 dp by the screen height minus 96 dp; at density 2.0 on 480 by 800 that is 432
        // by 608.
        service.panelParams.width = 1;
        service.onConfigurationChanged(new Configuration());
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        assertEquals(0, bubbleParams().x);
        assertEquals(dm.heightPixels / 3, bubbleParams().y);
        assertEquals(dm.widthPixels - (int) (24.0F * dm.density), service.panelParams.width);
        assertEquals(dm.heightPixels - (int) (96.0F * dm.density), service.panelParams.height);
    }

    @Test
    public void trimFreesEngineOnlyAtLevel15WithNoPanel() {
        start();
        BubbleConfig engine = service.panelEngine;
        // Levels 10 and 5 never free the engine, and level 15 keeps it while the panel opened by
        // the first tap is showing.
        service.onTrimMemory(10);
        service.onTrimMemory(5);
        tap();
        service.onTrimMemory(15);
        assertSame(engine, service.panelEngine);
        // The second tap closes the panel, so level 15 now frees the engine and clears its running
        // entry point.
        tap();
        service.onTrimMemory(15);
        assertNull(service.panelEngine);
        assertNull(engine.executor.running);
    }

    @Test
    public void startCommandStopsServiceOnceOverlayPermissionIsRevoked() {
        start();
        // Each start command checks overlay permission again: while it is granted the service
        // keeps running, and once it is revoked the service stops itself.
        controller.startCommand(0, 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowSettings.setCanDrawOverlays(false);
        controller.startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyRemovesPanelEngineAndBubble() {
        start();
        tap();
        BubbleConfig engine = service.panelEngine;
        // Destroying with the panel open removes every window, frees the engine and clears the
        // static isRunning flag.
        controller.destroy();
        assertTrue(windows().isEmpty());
        assertNull(service.panelEngine);
        assertNull(engine.executor.running);
        assertFalse(FloatingBubbleService.isRunning);
    }

    @Test
    public void crashLogAppendsLinesAndKeepsLast32KbPast64Kb() throws Exception {
        start();
        File log = new File(service.getFilesDir(), "crash_log.txt");
        // Each call appends one line: "EVENT", one token without spaces, then the message.
        service.appendCrashLog("first");
        service.appendCrashLog("second");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches("EVENT \\S+ second"));

        // 70000 zero bytes push the file past 64 KiB, so after the next append the file is exactly
        // 32768 bytes and ends with the new line.
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(new byte[70000]);
        }
        service.appendCrashLog("third");
        assertEquals(32768, log.length());
        assertTrue(new String(Files.readAllBytes(log.toPath())).endsWith(" third\n"));
    }
}

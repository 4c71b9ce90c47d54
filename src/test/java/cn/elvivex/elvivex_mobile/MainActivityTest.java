/*
 * Robolectric tests of MainActivity's two method channels. The floating channel starts, stops and
 * reports the bubble service, and the pay channel sends an order through the gateway request code.
 * Calls go straight into the engine's messenger and are answered through Messenger.Reply, and the
 * pay tests point HttpClient.serverOverride at a local server from PayServerStandIn.
 */
package cn.elvivex.elvivex_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import unnamed.HttpClient;
import unnamed.Messenger;
import unnamed.PayServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetServer() {
        HttpClient.serverOverride = null;
    }

    private Messenger.Reply call(String channel, String method, Object args) {
        Messenger.Reply reply = new Messenger.Reply();
        activity.engine.executor.messenger.call(channel, method, args, reply);
        return reply;
    }

    /**
     * The pay answer arrives asynchronously, so the loop sleeps 20 ms and idles the main looper up
     * to 500 times, about 10 seconds. A reply that never comes is returned unanswered, so the
     * test's own asserts fail rather than this helper.
     */
    private Messenger.Reply pay(String order) throws InterruptedException {
        Messenger.Reply reply = call(activity.alipayChannelName, "pay", order);
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    public void launchRunsMainAndRegistersBothChannels() {
        // Launch runs the "main" entry point and registers a handler on both channels.
        assertEquals("main", activity.engine.executor.running.functionName);
        assertTrue(activity.engine.executor.messenger.hasHandler(activity.floatingChannelName));
        assertTrue(activity.engine.executor.messenger.hasHandler(activity.alipayChannelName));
    }

    @Test
    public void startWithoutOverlayPermissionOpensItsSettingsAndAnswersFalse() {
        // Without overlay permission, start answers false, opens the overlay-permission settings
        // for this package and starts no service.
        assertEquals(false, call(activity.floatingChannelName, "start", null).value);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:cn.elvivex.elvivex_mobile", intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startStopAndIsRunningDriveTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, call(activity.floatingChannelName, "start", null).value);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingBubbleService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is created by hand
        // from the started intent, after which isRunning reads true.
        ServiceController<FloatingBubbleService> service = Robolectric.buildService(FloatingBubbleService.class, started).create();
        assertEquals(true, call(activity.floatingChannelName, "isRunning", null).value);

        // stop asks the app to stop the service, but only destroying the controller clears
        // isRunning.
        call(activity.floatingChannelName, "stop", null);
        assertEquals(FloatingBubbleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(false, call(activity.floatingChannelName, "isRunning", null).value);
    }

    @Test
    public void payIsAnsweredUnpaidByTheGateway() throws Exception {
        try (PayServerStandIn server = new PayServerStandIn()) {
            HttpClient.serverOverride = server.url();
            Messenger.Reply reply = pay("order-42");
            // The reply must carry the unpaid status, the request must keep the /gateway.do path
            // after the override, and the body must contain the order text.
            assertTrue((String) reply.value, ((String) reply.value).contains("\"status\":\"unpaid\""));
            assertEquals("/gateway.do", server.received.get(0).path);
            assertTrue(server.received.get(0).body.contains("order-42"));
        }
    }

    @Test
    public void payWithNoReplyAnswersAnError() throws Exception {
        PayServerStandIn gone = new PayServerStandIn();
        // The server is closed before use, so the connection fails, HttpClient returns null and
        // the pay call answers error code "pay_failed".
        gone.close();
        HttpClient.serverOverride = gone.url();
        assertEquals("pay_failed", pay("order-42").errorCode);
    }
}

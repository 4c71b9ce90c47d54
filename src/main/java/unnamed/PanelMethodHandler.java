/*
 * Answers every call exactly once: success(null) for "close", and notImplemented for any other
 * method, including null.
 */
package unnamed;

import cn.elvivex.elvivex_mobile.FloatingBubbleService;

/**
 * Handles the floating_panel channel: "close" from the panel's Dart code closes the panel.
 */
public final class PanelMethodHandler implements Messenger.CallHandler {
    public final FloatingBubbleService service;

    public PanelMethodHandler(FloatingBubbleService service) {
        this.service = service;
    }

    @Override
    public void onCall(String method, Object args, Messenger.Result result) {
        if ("close".equals(method)) {
            // closePanel runs before the reply, so a caller that sees success already finds the
            // panel gone, as the service test checks.
            service.closePanel();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}

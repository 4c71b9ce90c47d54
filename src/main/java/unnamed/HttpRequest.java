/*
 * Each constructor leaves the fields of the other forms null, so setHandler and notifyEvent work
 * only on the channel form and throw a NullPointerException on the request form or on shared().
 */
package unnamed;

import java.util.HashMap;

/**
 * One class in three forms: a request that HttpClient sends (url, headers, body); a method
 * channel on an engine's messenger (messenger, channelName); and, through shared(), the process's
 * EngineLoader.
 */
public final class HttpRequest {
    private static HttpRequest shared;

    public final String url;
    public final HashMap headers;
    public final byte[] body;
    public final Messenger messenger;
    public final String channelName;
    public final EngineLoader loader;

    public HttpRequest(String url, HashMap headers, byte[] body) {
        this(url, headers, body, null, null, null);
    }

    public HttpRequest(Messenger messenger, String channelName) {
        this(null, null, null, messenger, channelName, null);
    }

    private HttpRequest(String url, HashMap headers, byte[] body, Messenger messenger, String channelName, EngineLoader loader) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.messenger = messenger;
        this.channelName = channelName;
        this.loader = loader;
    }

    /**
     * Synchronized so that concurrent first calls still create a single EngineLoader; every later
     * call returns that same instance.
     */
    public static synchronized HttpRequest shared() {
        if (shared == null) {
            shared = new HttpRequest(null, null, null, null, null, new EngineLoader());
        }
        return shared;
    }

    /**
     * Registers the handler on the messenger under channelName, so calls arriving on that name go
     * to it; PanelMethodHandler is one such handler.
     */
    public void setHandler(Messenger.CallHandler handler) {
        messenger.setHandler(channelName, handler);
    }

    // Sends a call to the Dart side of this channel.
    public void notifyEvent(String method, Object args, Messenger.Result callback) {
        messenger.send(channelName, method, args, callback);
    }
}

// Stand-in for the Flutter engine, which cannot be had here: an engine's messenger. It keeps
// channel name -> handler, delivers a call from the Dart side to its handler with a reply, and
// keeps what the platform sends to the Dart side so that it can be seen.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Messenger {
    public interface CallHandler {
        void onCall(String method, Object args, Result result);
    }

    public interface Result {
        void success(Object value);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    // What the Dart side receives as the answer to its call.
    public static final class Reply implements Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        public void success(Object value) {
            this.answered = true;
            this.value = value;
        }

        public void error(String code, String message, Object details) {
            this.answered = true;
            this.errorCode = code;
        }

        public void notImplemented() {
            this.answered = true;
            this.notImplemented = true;
        }
    }

    private final Map<String, CallHandler> handlers = new HashMap<>();
    // "channel method" for each call the platform sent to the Dart side.
    public final List<String> sent = new ArrayList<>();

    public void setHandler(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    // A call from the Dart side. A channel with no handler answers not-implemented.
    public void call(String channel, String method, Object args, Result result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onCall(method, args, result);
        }
    }

    // A call from the platform to the Dart side. No Dart code runs here, so nothing answers.
    public void send(String channel, String method, Object args, Result callback) {
        sent.add(channel + " " + method);
    }

    void clear() {
        handlers.clear();
    }
}

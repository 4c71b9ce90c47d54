// Stand-in for the Flutter engine, which cannot be had here: one engine. No Dart VM runs; it
// records the entry point it runs, and its messenger carries the channel calls.
package unnamed;

public final class BubbleConfig {
    public static final class Executor {
        public final Messenger messenger = new Messenger();
        // The entry point being run; null once the engine is destroyed.
        public EntryPoint running;
    }

    public final Executor executor = new Executor();
    public final PanelParams panelParams = new PanelParams();

    BubbleConfig(EntryPoint entryPoint) {
        executor.running = entryPoint;
    }

    public void destroy() {
        executor.running = null;
        executor.messenger.clear();
    }
}

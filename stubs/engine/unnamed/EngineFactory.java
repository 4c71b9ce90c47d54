// Stand-in for the Flutter engine, which cannot be had here: the group that makes engines.
package unnamed;

import android.content.Context;

public final class EngineFactory {
    public EngineFactory(Context context, String[] args) {
    }

    public BubbleConfig createEngine(EngineOptions options) {
        // Only the entry point is used. initialRoute in the options is ignored, whereas Flutter's
        // engine group would start the engine at that route.
        return new BubbleConfig(options.entryPoint);
    }
}

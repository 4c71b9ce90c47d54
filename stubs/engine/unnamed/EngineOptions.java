// Stand-in for the Flutter engine, which cannot be had here: the options an engine is made with.
package unnamed;

import android.content.Context;

public final class EngineOptions {
    public final Context context;
    public EntryPoint entryPoint;
    public String initialRoute;

    public EngineOptions(Context context) {
        this.context = context;
    }
}

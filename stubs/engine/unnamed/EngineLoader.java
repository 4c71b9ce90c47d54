// Stand-in for the Flutter engine, which cannot be had here: the loader of the app's Dart bundle.
package unnamed;

import android.content.Context;

public final class EngineLoader {
    public static final class AppInfo {
        public final String bundlePath;

        AppInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }

    private boolean started;
    // Null until ensureInitializationComplete has run.
    public AppInfo appInfo;

    public void startInitialization(Context context) {
        started = true;
    }

    public void ensureInitializationComplete(Context context, String[] args) {
        if (!started) {
            throw new IllegalStateException("startInitialization was not called");
        }
        if (appInfo == null) {
            appInfo = new AppInfo("flutter_assets");
        }
    }
}

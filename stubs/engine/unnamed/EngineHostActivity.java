// Stand-in for the Flutter engine, which cannot be had here: the activity that hosts the app's
// engine. It makes the engine (entry "main") in onCreate, shows it, hands it to the subclass
// through configureEngine, and destroys it in onDestroy.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class EngineHostActivity extends Activity {
    public BubbleConfig engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineLoader loader = HttpRequest.shared().loader;
        loader.startInitialization(getApplicationContext());
        loader.ensureInitializationComplete(getApplicationContext(), null);
        EngineOptions options = new EngineOptions(this);
        options.entryPoint = new EntryPoint(loader.appInfo.bundlePath, "main");
        // A fresh engine is made on every create, and onDestroy always destroys it. Flutter's
        // activity can instead reuse a cached engine and then leaves it alive.
        engine = new EngineFactory(this, null).createEngine(options);
        BubblePanelView view = new BubblePanelView(this);
        view.bind(engine);
        setContentView(view);
        configureEngine(engine);
    }

    // Called once the engine exists, before it runs any Dart code.
    public void configureEngine(BubbleConfig engine) {
    }

    @Override
    protected void onDestroy() {
        engine.destroy();
        super.onDestroy();
    }
}

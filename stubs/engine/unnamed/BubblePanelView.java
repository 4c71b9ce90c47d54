// Stand-in for the Flutter engine, which cannot be had here: the view that shows an engine. It
// renders nothing, only a plain visible placeholder panel.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public final class BubblePanelView extends View {
    // The engine this view is attached to, or null.
    public BubbleConfig engine;

    public BubblePanelView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(236, 239, 241));
    }

    public void bind(BubbleConfig engine) {
        this.engine = engine;
    }

    public void release() {
        this.engine = null;
    }

    public void destroy() {
        release();
    }
}

/*
 * Reads and writes two MoveFlag cells that it shares with the code that posts it. This is how a
 * drag made before the delay cancels the press, and how the later up learns that the press was
 * long.
 */
package unnamed;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import cn.elvivex.elvivex_mobile.FloatingBubbleService;
import cn.elvivex.elvivex_mobile.MainActivity;

/**
 * Posted 400 ms after a down on the bubble. Unless the bubble moved, it marks the press as long,
 * so the up is no tap, and opens the app. Variant 0, the only one, is this action.
 */
public final class BubbleLongPressTask implements Runnable {
    public final MoveFlag moved;
    public final MoveFlag longPressed;
    public final View view;
    public final FloatingBubbleService service;

    public BubbleLongPressTask(MoveFlag moved, MoveFlag longPressed, View view, FloatingBubbleService service, int variant) {
        this.moved = moved;
        this.longPressed = longPressed;
        this.view = view;
        this.service = service;
    }

    @Override
    public void run() {
        // After a drag, nothing changes, so the up is handled as the end of a drag.
        if (moved.value) {
            return;
        }
        longPressed.value = true;
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a Service context, which
        // has no task of its own.
        service.startActivity(new Intent(service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

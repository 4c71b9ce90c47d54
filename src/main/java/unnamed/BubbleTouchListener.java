/*
 * Turns touches on a floating overlay bubble into drag, tap and long-press behaviour. On press it
 * records the finger's raw screen position and the window's x/y, then schedules a long-press task
 * for 400 ms later. Movement beyond 5 pixels cancels that task and moves the window. A release
 * with no drag and no long press toggles a panel overlay. The mutable holder objects passed in
 * carry state between events and share the moved and long-press flags with the long-press task, so
 * move and up events rely on values stored by the preceding down.
 */
package unnamed;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.elvivex.elvivex_mobile.FloatingBubbleService;

public final class BubbleTouchListener implements View.OnTouchListener {
    /**
     * The position and flag holders are shared by reference. Writes here are seen by the
     * long-press task built on each down, and that task's writes are seen here.
     */
    public final RawCoordinate downRawX;
    public final RawCoordinate downRawY;
    public final ViewCoordinate startX;
    public final ViewCoordinate startY;
    public final WindowManager.LayoutParams layoutParams;
    public final MoveFlag moved;
    public final MoveFlag longPressed;
    public final FloatingBubbleService service;

    public BubbleTouchListener(RawCoordinate downRawX, RawCoordinate downRawY, ViewCoordinate startX, WindowManager.LayoutParams layoutParams, ViewCoordinate startY, MoveFlag moved, MoveFlag longPressed, FloatingBubbleService service) {
        this.downRawX = downRawX;
        this.downRawY = downRawY;
        this.startX = startX;
        this.layoutParams = layoutParams;
        this.startY = startY;
        this.moved = moved;
        this.longPressed = longPressed;
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every removeCallbacksAndMessages(null) below clears all pending work on the service's
        // main handler, which includes the scheduled long-press task.
        Handler handler = service.mainHandler;
        int action = event.getAction();
        // Every event is consumed.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        handler.removeCallbacksAndMessages(null);
                        return true;
                    }
                } else {
                    // The offset is measured from the press point in raw screen pixels, so it does
                    // not change as the window itself moves under the finger.
                    int dx = (int) (event.getRawX() - downRawX.value);
                    int dy = (int) (event.getRawY() - downRawY.value);
                    // The squared distance is compared with 25, which means more than 5 pixels.
                    // For example, dx=3 and dy=4 gives 25 and is not yet a drag, while dx=4 and
                    // dy=4 gives 32 and is. Once moved is set, every later move drags until the
                    // next down resets it.
                    if (moved.value || dx * dx + dy * dy > 25) {
                        moved.value = true;
                        handler.removeCallbacksAndMessages(null);
                        // The new position is the window's start position plus the finger offset.
                        // For example, a start x of 100 with dx=30 places the window at x=130.
                        layoutParams.x = startX.value + dx;
                        layoutParams.y = startY.value + dy;
                        try {
                            // A failed layout update is swallowed and the event is still consumed
                            // by the final return.
                            if (service.windowManager != null) {
                                service.windowManager.updateViewLayout(view, layoutParams);
                                return true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Any long press still pending is dropped on release.
                handler.removeCallbacksAndMessages(null);
                // A release counts as a tap only if it was neither a drag nor a completed long
                // press.
                if (!moved.value && !longPressed.value) {
                    if (service.panelView != null) {
                        service.closePanel();
                    } else if (Settings.canDrawOverlays(service)) {
                        // The panel is shown only if this call leaves panelEngine non-null and no
                        // panel has appeared in the meantime; otherwise the tap does nothing.
                        service.createPanelEngine(false);
                        BubbleConfig bubbleConfig = service.panelEngine;
                        if (bubbleConfig != null && service.panelView == null) {
                            DisplayMetrics metrics = service.getResources().getDisplayMetrics();
                            float density = metrics.density;
                            // The panel is the screen size minus 24 dp of width and 96 dp of
                            // height. For example, at density 2.0 on a 1080x2340 screen it is
                            // 1032x2148. With FLAG_NOT_TOUCH_MODAL, touches outside the panel go
                            // to the windows behind it.
                            WindowManager.LayoutParams panelParams = new WindowManager.LayoutParams(
                                    metrics.widthPixels - (int) (24.0f * density),
                                    metrics.heightPixels - (int) (96.0f * density),
                                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    PixelFormat.TRANSLUCENT);
                            panelParams.gravity = Gravity.CENTER;
                            panelParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                            final BubblePanelView panelView = new BubblePanelView(service);
                            panelView.bind(bubbleConfig);
                            PanelParams pp = bubbleConfig.panelParams;
                            pp.update(2, pp.current);
                            try {
                                if (service.windowManager != null) {
                                    // If windowManager is null, no view is added, yet the panel is
                                    // still recorded below as shown.
                                    service.windowManager.addView(panelView, panelParams);
                                }
                            } catch (Throwable t) {
                                Log.e("FloatingBubble", "panel addView failed", t);
                                // On failure the new view is destroyed and the service fields stay
                                // unset, so the next tap tries again.
                                panelView.destroy();
                                return true;
                            }
                            service.panelView = panelView;
                            service.panelParams = panelParams;
                            if (service.panelChannel != null) {
                                service.panelChannel.notifyEvent("shown", null, null);
                            }
                            // Re-add bubble view on top
                            View bubbleView = service.bubbleView;
                            if (bubbleView != null) {
                                // The bubble is added again with its own existing layout params,
                                // so it keeps its current position.
                                ViewGroup.LayoutParams bubbleLp = bubbleView.getLayoutParams();
                                if (bubbleLp != null) {
                                    try {
                                        if (service.windowManager != null) {
                                            service.windowManager.removeView(bubbleView);
                                        }
                                        if (service.windowManager != null) {
                                            service.windowManager.addView(bubbleView, bubbleLp);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        } else {
            // Each press resets the stored start point and both flags before a new long-press task
            // is scheduled.
            downRawX.value = event.getRawX();
            downRawY.value = event.getRawY();
            startX.value = layoutParams.x;
            startY.value = layoutParams.y;
            moved.value = false;
            longPressed.value = false;
            BubbleLongPressTask longPressTask = new BubbleLongPressTask(moved, longPressed, view, service, 0);
            handler.postDelayed(longPressTask, 400L);
            return true;
        }
        return true;
    }
}

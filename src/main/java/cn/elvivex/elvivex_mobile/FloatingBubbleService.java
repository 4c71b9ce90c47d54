/*
 * Runs a foreground service that puts the launcher icon in an overlay window as a bubble and keeps
 * one separate engine, started at the overlayMain entry point, ready for a panel window. onCreate
 * posts the ongoing notification, adds the bubble with a touch listener that receives this
 * service, and prebuilds the panel engine unless the device reports low RAM. The panel view, its
 * layout params, the engine and its method channel are shared fields. removePanelView drops only
 * the window, while destroyPanelEngine releases the engine, and onDestroy runs them in that order
 * before removing the bubble and container. Config changes move the bubble and resize an open
 * panel, and a critical memory trim frees the engine only while no panel is shown.
 */
package cn.elvivex.elvivex_mobile;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import unnamed.BubbleConfig;
import unnamed.BubblePanelView;
import unnamed.BubbleTouchListener;
import unnamed.EngineFactory;
import unnamed.EngineLoader;
import unnamed.EngineOptions;
import unnamed.EntryPoint;
import unnamed.Errors;
import unnamed.ForegroundHelper;
import unnamed.HttpRequest;
import unnamed.IoUtils;
import unnamed.MoveFlag;
import unnamed.NotificationApi26;
import unnamed.NotificationApi29;
import unnamed.NotificationApi36;
import unnamed.NotificationChannels;
import unnamed.PanelMethodHandler;
import unnamed.RangeChecks;
import unnamed.RawCoordinate;
import unnamed.ViewCoordinate;

public final class FloatingBubbleService extends Service {
   /**
    * Set true near the end of onCreate and false in onDestroy; MainActivity returns it for the
    * isRunning channel call.
    */
   public static boolean isRunning;
   public WindowManager windowManager;
   public ImageView bubbleView;
   public LinearLayout containerLayout;
   public BubblePanelView panelView;
   /**
    * Cleared together with panelView in removePanelView; onConfigurationChanged resizes the panel
    * through these params.
    */
   public WindowManager.LayoutParams panelParams;
   /**
    * Non-null while an engine is kept. createPanelEngine returns early while it is set, so at most
    * one engine exists at a time.
    */
   public BubbleConfig panelEngine;
   /**
    * Method channel on the engine's messenger, dispatching to PanelMethodHandler; set and nulled
    * together with panelEngine.
    */
   public HttpRequest panelChannel;
   /**
    * Used only in log lines. enginesCreated minus enginesDestroyed is 1 while panelEngine is set
    * and 0 otherwise, because each counter moves only when a field actually changes.
    */
   public int enginesCreated;
   public int enginesDestroyed;
   /**
    * onDestroy clears all of this handler's pending callbacks and messages before any teardown.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());

   // Appends a timestamped event line to crash_log.txt in app-private files.
   public final void appendCrashLog(String reason) {
      // Exceptions from writing or trimming are swallowed here, so a logging failure does not
      // reach the caller.
      try {
         String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
         File f = new File(getFilesDir(), "crash_log.txt");
         String line = "EVENT " + ts + " " + reason + "\n";
         // Opened in append mode so earlier events are kept.
         FileOutputStream out = new FileOutputStream(f, true);
         try {
            IoUtils.writeText(out, line, StandardCharsets.UTF_8);
         } catch (Throwable t) {
            // On a write failure the stream is closed with that failure attached, then the failure
            // is rethrown to the outer catch.
            IoUtils.closeFinally(out, t);
            throw t;
         }
         out.close();
         // Once the file grows past 64KB, keep only its last 32KB.
         if (f.length() <= 65536L) {
            return;
         }
         // Example: a 70000-byte file keeps bytes 37232 through 69999, which are the last 32768.
         byte[] data = IoUtils.readBytes(f);
         int tail = data.length - 32768;
         int end = data.length;
         RangeChecks.checkEndIndex(end, data.length);
         byte[] kept = Arrays.copyOfRange(data, tail, end);
         // Reopened without append, so the kept tail replaces the whole file.
         FileOutputStream trimmed = new FileOutputStream(f);
         try {
            trimmed.write(kept);
         } catch (Throwable t) {
            IoUtils.closeFinally(trimmed, t);
            throw t;
         }
         trimmed.close();
      } catch (Exception e) {
      }
   }

   // Tears down the panel engine and its channel, if any.
   public final void destroyPanelEngine(String reason) {
      BubbleConfig engine = this.panelEngine;
      if (engine == null) {
         return;
      } else {
         // Fields are cleared and counted before destroy() runs, so a throwing destroy still
         // leaves no engine recorded and lets createPanelEngine build a fresh one.
         this.panelEngine = null;
         this.panelChannel = null;
         this.enginesDestroyed++;
         Log.i("FloatingBubble", "panel engine destroyed #" + this.enginesDestroyed + " (" + reason + ")");

         try {
            engine.destroy();
         } catch (Exception e) {
         }

      }
   }

   /**
    * Does nothing while an engine exists. Loader initialization is started and then awaited before
    * the engine is built from the app bundle at overlayMain with no initial route. warmup only
    * changes the log line, and onCreate passes true. Any failure is logged and leaves panelEngine
    * null, so a later call can try again.
    */
   public final void createPanelEngine(boolean warmup) {
      if (this.panelEngine != null) {
         return;
      } else {
         try {
            EngineLoader loader = HttpRequest.shared().loader;
            loader.startInitialization(this.getApplicationContext());
            loader.ensureInitializationComplete(this.getApplicationContext(), null);
            EngineFactory engineFactory = new EngineFactory(this, null);
            EntryPoint entryPoint = new EntryPoint(loader.appInfo.bundlePath, "overlayMain");
            EngineOptions options = new EngineOptions(this);
            options.entryPoint = entryPoint;
            options.initialRoute = null;
            BubbleConfig flutterEngine = engineFactory.createEngine(options);
            HttpRequest overlayChannel = new HttpRequest(flutterEngine.executor.messenger, "cn.elvivex.elvivex_mobile/floating_panel");
            overlayChannel.setHandler(new PanelMethodHandler(this));
            this.panelChannel = overlayChannel;
            // Stored last, so panelEngine is set only when the whole setup got through, and the
            // channel already has its handler by then.
            this.panelEngine = flutterEngine;
            this.enginesCreated++;
            Log.i("FloatingBubble", "panel engine created #" + this.enginesCreated + " (prebuilt=" + warmup + ")");
         } catch (Throwable t) {
            Log.e("FloatingBubble", "panel engine create failed", t);
         }
      }
   }

   // Closes the panel on a tap while it is open; the engine stays for reuse and leaves the state
   // that opening set.
   public final void closePanel() {
      BubbleConfig engine = this.panelEngine;
      if (engine != null) {
         // Runs only while an engine is kept; it updates the engine's panelParams with 0 and their
         // current value before the window is removed.
         engine.panelParams.update(0, engine.panelParams.current);
      }
      this.removePanelView();
   }

   // Removes only the panel window view; the engine stays alive for reuse.
   public final void removePanelView() {
      BubblePanelView panel = this.panelView;
      if (panel == null) {
         return;
      }
      // Fields are cleared before removeView, so even when removal throws, the service no longer
      // points at the panel.
      this.panelView = null;
      this.panelParams = null;
      try {
         ViewManager wm = this.windowManager;
         if (wm != null) {
            wm.removeView(panel);
         }
      } catch (Exception e) {
      }
      // release runs whether or not removal succeeded.
      panel.release();
   }

   @Override
   public final IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      // Move the bubble to the left edge, a third of the way down the screen
      View bubble = this.bubbleView;
      if (bubble != null) {
         ViewGroup.LayoutParams current = bubble.getLayoutParams();
         WindowManager.LayoutParams lp = current instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) current : null;
         if (lp == null) {
            // Returning here ends the whole method, so the panel is not resized either when the
            // bubble lacks window layout params.
            return;
         }
         // Example: on a 2400-pixel-tall screen the bubble lands at x = 0, y = 800.
         lp.x = 0;
         DisplayMetrics dm = this.getResources().getDisplayMetrics();
         lp.y = dm.heightPixels / 3;

         try {
            ViewManager wm = this.windowManager;
            if (wm != null) {
               wm.updateViewLayout(bubble, lp);
            }
         } catch (Exception e) {
         }
      }

      // Resize the panel to the screen minus its margins
      View panel = this.panelView;
      if (panel != null) {
         WindowManager.LayoutParams lp = this.panelParams;
         if (lp != null) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            float density = dm.density;
            // Example: at density 2.75 on 1080x2400 pixels, width = 1080 - 66 = 1014 and height =
            // 2400 - 264 = 2136.
            lp.width = dm.widthPixels - (int) (24.0F * density);
            lp.height = dm.heightPixels - (int) (96.0F * density);

            try {
               ViewManager wm = this.windowManager;
               if (wm != null) {
                  wm.updateViewLayout(panel, lp);
               }
            } catch (Exception e) {
            }
         }
      }

   }

   @Override
   public final void onCreate() {
      super.onCreate();
      // Notification channels exist only from API 26, and the channel must be registered before a
      // notification that uses it is posted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
         NotificationChannels.prepare();
         mgr.createNotificationChannel(NotificationChannels.create());
      }

      // Ongoing foreground notification for the overlay service
      Intent launchIntent = new Intent(this, MainActivity.class);
      // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
      // FLAG_UPDATE_CURRENT refreshes an existing matching intent instead of creating a new one.
      PendingIntent pi = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      ArrayList actionList = new ArrayList<>();
      ArrayList personList = new ArrayList<>();
      ArrayList invisibleActionList = new ArrayList<>();
      Notification notification = new Notification();
      notification.when = System.currentTimeMillis();
      notification.audioStreamType = Notification.STREAM_DEFAULT;
      ArrayList peopleList = new ArrayList<>();
      notification.icon = R.mipmap.ic_launcher;
      // Title and text are clipped to 5120 characters before they reach the builder.
      CharSequence title = "快语".length() > 5120 ? "快语".subSequence(0, 5120) : "快语";
      CharSequence text = "悬浮窗快启运行中".length() > 5120 ? "悬浮窗快启运行中".subSequence(0, 5120) : "悬浮窗快启运行中";
      notification.flags |= Notification.FLAG_ONGOING_EVENT;
      Bundle extras = new Bundle();
      Notification.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder = NotificationApi26.newBuilder(this);
      } else {
         builder = new Notification.Builder(this);
      }

      builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(pi).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false);
      builder.setLargeIcon((Icon) null);
      builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
      // Only an empty action list takes the branch that builds and posts the notification and adds
      // the bubble; otherwise Errors.fail() runs and onCreate shows nothing.
      Iterator actionIterator = actionList.iterator();
      if (!actionIterator.hasNext()) {
         builder.setShowWhen(true);
         builder.setLocalOnly(false);
         builder.setGroup(null);
         builder.setSortKey(null);
         builder.setGroupSummary(false);
         builder.setCategory(null);
         builder.setColor(Notification.COLOR_DEFAULT);
         builder.setVisibility(Notification.VISIBILITY_PRIVATE);
         builder.setPublicVersion(null);
         builder.setSound(notification.sound, notification.audioAttributes);
         // Before API 28, converted and plain people entries are merged through an ArraySet, which
         // drops duplicates before they are added to the builder.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ArrayList converted = new ArrayList<>(personList.size());
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
               personIterator.next();
               Errors.fail();
               return;
            }
            int convertedSize = converted.size();
            int combinedSize = peopleList.size() + convertedSize;
            ArraySet combined = new ArraySet(combinedSize);
            combined.addAll(converted);
            combined.addAll(peopleList);
            peopleList = new ArrayList<>(combined);
         }

         if (!peopleList.isEmpty()) {
            Iterator peopleIterator = peopleList.iterator();

            while (peopleIterator.hasNext()) {
               String person = (String) peopleIterator.next();
               builder.addPerson(person);
            }
         }

         Bundle carExtras;
         if (invisibleActionList.size() > 0) {
            carExtras = new Bundle();
            Bundle extensions = carExtras.getBundle("android.car.EXTENSIONS");
            if (extensions == null) {
               extensions = new Bundle();
            }
            Bundle extensionsCopy = new Bundle(extensions);
            Bundle invisibleActions = new Bundle();
            if (invisibleActionList.size() > 0) {
               if (invisibleActionList.get(0) == null) {
                  throw null;
               }
               Errors.fail();
               return;
            }
            extensions.putBundle("invisible_actions", invisibleActions);
            extensionsCopy.putBundle("invisible_actions", invisibleActions);
            carExtras.putBundle("android.car.EXTENSIONS", extensions);
            extras.putBundle("android.car.EXTENSIONS", extensionsCopy);
         } else {
            carExtras = null;
         }

         builder.setExtras(carExtras);
         builder.setRemoteInputHistory((CharSequence[]) null);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi26.applyBadgeIconType(builder);
            NotificationApi26.applySettingsText(builder);
            NotificationApi26.applyShortcutId(builder);
            NotificationApi26.applyTimeout(builder);
            NotificationApi26.applyGroupAlertBehavior(builder);
            if (!TextUtils.isEmpty("floating_bubble")) {
               // From API 26 the channel governs alerts, so sound, defaults, lights and vibration
               // on the builder are cleared whenever the channel id is non-empty.
               builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator personIterator = personList.iterator();
            if (personIterator.hasNext()) {
               personIterator.next();
               Errors.fail();
               return;
            }
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationApi29.applyContextualActions(builder);
            NotificationApi29.applyBubbleMetadata(builder);
         }

         if (Build.VERSION.SDK_INT >= 36) {
            NotificationApi36.applyPromotedOngoing(builder);
         }

         Notification built = builder.build();

         // From API 34 foregrounding goes through ForegroundHelper; below that, the notification
         // is posted with id 2001.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundHelper.startForeground(this, built);
         } else {
            this.startForeground(2001, built);
         }

         this.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics dm = this.getResources().getDisplayMetrics();
         // The bubble is 44dp square. Example: at density 3.0 it is 132 pixels, and x = width -
         // 132 puts it flush with the right edge.
         int size = (int) (dm.density * 44.0F);
         int windowType;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
         } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
         }

         // FLAG_NOT_FOCUSABLE leaves key input with whatever window is underneath the overlay.
         WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
         // TOP | START makes x and y offsets from the top-left corner, which the repositioning in
         // onConfigurationChanged relies on.
         params.gravity = Gravity.TOP | Gravity.START;
         params.x = dm.widthPixels - size;
         params.y = dm.heightPixels / 3;
         ImageView bubble = new ImageView(this);
         bubble.setImageResource(R.mipmap.ic_launcher);
         // These holders are created once per service and shared with the listener, which also
         // receives params and this service.
         RawCoordinate downRawX = new RawCoordinate();
         RawCoordinate downRawY = new RawCoordinate();
         ViewCoordinate startX = new ViewCoordinate();
         ViewCoordinate startY = new ViewCoordinate();
         MoveFlag isDragging = new MoveFlag();
         MoveFlag isLongPressed = new MoveFlag();
         bubble.setOnTouchListener(new BubbleTouchListener(downRawX, downRawY, startX, params, startY, isDragging, isLongPressed, this));

         try {
            ViewManager wm = this.windowManager;
            if (wm != null) {
               wm.addView(bubble, params);
            }

            // bubbleView is recorded even when windowManager is null; if addView throws, stopSelf
            // is requested instead and the rest of onCreate still runs.
            this.bubbleView = bubble;
         } catch (Exception e) {
            this.stopSelf();
         }

         Object activityService = this.getSystemService(Context.ACTIVITY_SERVICE);
         ActivityManager activityManager;
         if (activityService instanceof ActivityManager) {
            activityManager = (ActivityManager) activityService;
         } else {
            activityManager = null;
         }

         // A missing ActivityManager counts as not low-RAM, so only devices that report low RAM
         // skip the prebuild.
         if (activityManager == null || !activityManager.isLowRamDevice()) {
            this.createPanelEngine(true);
         } else {
            Log.i("FloatingBubble", "low-ram device: panel engine will lazy-build on demand");
         }

         isRunning = true;
      } else {
         actionIterator.next();
         Errors.fail();
      }
   }

   @Override
   public final void onDestroy() {
      // Pending handler work is dropped first, so no posted task runs against views that are being
      // removed.
      this.mainHandler.removeCallbacksAndMessages(null);
      // Panel first, then engine, then bubble.
      this.removePanelView();
      this.destroyPanelEngine("service destroyed");

      View bubble = this.bubbleView;
      if (bubble != null) {
         try {
            ViewManager wm = this.windowManager;
            if (wm != null) {
               wm.removeView(bubble);
            }
         } catch (Exception e) {
         }
      }

      this.bubbleView = null;
      // containerLayout is removed the same way if it was set, with failures ignored.
      View container = this.containerLayout;
      if (container != null) {
         try {
            ViewManager wm = this.windowManager;
            if (wm != null) {
               wm.removeView(container);
            }
         } catch (Exception e) {
         }
      }

      this.containerLayout = null;
      isRunning = false;
      super.onDestroy();
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // Losing overlay permission stops the service; START_STICKY asks the system to recreate the
      // service if its process is killed.
      if (!Settings.canDrawOverlays(this)) {
         this.stopSelf();
      }

      return START_STICKY;
   }

   @Override
   public final void onTrimMemory(int level) {
      super.onTrimMemory(level);
      // The engine is freed only at RUNNING_CRITICAL and only when no panel is shown, so an open
      // panel keeps its engine. Other levels from RUNNING_LOW upward, including higher ones, only
      // log, and lower levels do nothing.
      if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
         if (this.panelView == null) {
            this.destroyPanelEngine("trim critical");
         }
      } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
         Log.i("FloatingBubble", "trim level=" + level + ": keep resident panel engine");
      }

   }
}
